/*
 * Shows a grid of advanced tools. initItems fills two parallel lists, labels and icons, which
 * GridAdapter pairs by index, and AdvancedItemClickListener handles taps on the grid.
 */
package com.evnonor.soft.twrpmanager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evnonor.soft.twrpmanager.utils.AdHelper;

import java.util.ArrayList;

public class AdvancedActivity extends Activity {
	
	private ArrayList labels;
	private ArrayList icons;
	private GridView gridView;
	private GridAdapter adapter;
	SharedPreferences prefs;
	
	/**
	 * Labels and icons are paired by index, so both lists must grow together; the grid gets one
	 * cell per entry, three here.
	 */
	public void initItems() {
		labels = new ArrayList();
		labels.add("FILE MANAGER");
		labels.add("INSTALL RECOVERY");
		labels.add("LIVE BACKUP");
		icons = new ArrayList();
		icons.add(R.drawable.blank);
		icons.add(R.drawable.blank);
		icons.add(R.drawable.blank);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initItems must run before the adapter is built, because the adapter is handed these
		// lists.
		initItems();
		AdHelper.attachAds(this, (ViewGroup) getWindow().getDecorView());
		
		setContentView(R.layout.grid_layout);
		
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		
		adapter = new GridAdapter(this, labels, icons);
        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdvancedItemClickListener(this));
	}
}
