/*
 * Feeds the old grid screens from two lists read at the same index. The title list gives the
 * count, the item and each cell's text, and the icon list gives each cell's image.
 */
package com.evnonor.soft.twrpmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Cells of the old grid screens: a title and an icon (a drawable id) at the same position of two
 * parallel lists.
 */
public class GridAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Raw lists: titles are shown through toString and icons are cast to Integer. The icon list
	 * must therefore hold drawable ids and be at least as long as the title list.
	 */
	private final List titles;
	private final List icons;

	public GridAdapter(Context context, List titles, List icons) {
		this.context = context;
		this.titles = titles;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
		((TextView) convertView.findViewById(R.id.gridText)).setText(titles.get(position).toString());
		((ImageView) convertView.findViewById(R.id.gridIcon)).setImageResource((Integer) icons.get(position));
		return convertView;
	}
}
