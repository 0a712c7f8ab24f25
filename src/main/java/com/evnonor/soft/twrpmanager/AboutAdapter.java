/*
 * Binds each developer entry to a row made from the layout id passed in, setting its picture, its
 * name and its handle with "@" put in front. A row view the list hands back is reused, so only a
 * new row is inflated.
 */
package com.evnonor.soft.twrpmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonor.soft.twrpmanager.utils.DeveloperEntry;

import java.util.List;

/**
 * Rows of the developer list, in the row layout it is given: picture, name and handle.
 */
public class AboutAdapter extends ArrayAdapter<DeveloperEntry> {

	/**
	 * Kept so that getView inflates the same layout that was passed to super.
	 */
	private final int layout;

	public AboutAdapter(Context context, int layout, List<DeveloperEntry> developers) {
		super(context, layout, developers);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		// Picture, name and handle are set on every call, because a reused row still shows the
		// previous entry's values.
		DeveloperEntry entry = getItem(position);
		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(entry.icon);
		((TextView) convertView.findViewById(R.id.name)).setText(entry.name);
		((TextView) convertView.findViewById(R.id.handle)).setText("@" + entry.handle);
		return convertView;
	}
}
