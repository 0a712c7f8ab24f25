package com.evnonor.soft.twrpmanager;

import android.view.View;
import android.widget.CheckBox;

/**
 * Factory reset ticks (or unticks) the data, cache and dalvik wipes together.
 */
public class FactoryResetClickListener implements View.OnClickListener {

	private final WipeActivity activity;
	private final CheckBox box;

	public FactoryResetClickListener(WipeActivity activity, CheckBox box) {
		this.activity = activity;
		this.box = box;
	}

	@Override
	public void onClick(View v) {
		// All three boxes follow the factory-reset box's new state, so unticking it also clears
		// wipes that were ticked on their own.
		activity.dataCheckBox.setChecked(box.isChecked());
		activity.cacheCheckBox.setChecked(box.isChecked());
		activity.dalvikCheckBox.setChecked(box.isChecked());
	}
}
