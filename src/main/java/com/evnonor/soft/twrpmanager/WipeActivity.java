/*
 * Wipe screen with checkboxes for data, cache and dalvik, confirmed by sliding a seek bar.
 * Releasing the bar at 90 or more queues one RecoveryUtils command per checked box and then
 * reboots into recovery; releasing lower snaps it back to 0. The factory-reset checkbox is handled
 * by its own listener, which receives this activity and that checkbox.
 */
package com.evnonor.soft.twrpmanager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class WipeActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

	private SeekBar seekBar;
	CheckBox dataCheckBox;
	CheckBox cacheCheckBox;
	CheckBox dalvikCheckBox;
	private SharedPreferences prefs;

	/**
	 * Re-runs the root check before leaving the screen.
	 */
	@Override
	public void onBackPressed() {
		com.evnonor.soft.twrpmanager.utils.RootUtils.checkRoot();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wipe_layout);
		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		seekBar.setOnSeekBarChangeListener(this);

		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

		// ADS
		if (!prefs.getBoolean("disableAds", false)) {
			AdView adView = (AdView) this.findViewById(R.id.adView);
			adView.loadAd(new AdRequest());
		}

		com.evnonor.soft.twrpmanager.utils.RecoveryUtils.createRecoveryDir();
		com.evnonor.soft.twrpmanager.utils.RootUtils.checkRoot();

		dataCheckBox = (CheckBox) findViewById(R.id.chk_wipedata);
		cacheCheckBox = (CheckBox) findViewById(R.id.chk_wipecache);
		dalvikCheckBox = (CheckBox) findViewById(R.id.chk_wipedalvik);

		CheckBox factoryResetCheckBox = (CheckBox) findViewById(R.id.chk_factoryreset);
		factoryResetCheckBox.setOnClickListener(new FactoryResetClickListener(
				this, factoryResetCheckBox));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * secondaryProgress records the release point. Released at 85, the bar resets to 0 and nothing
	 * is queued. Released at 95 with data and cache checked, the data command is queued and then
	 * the cache command, and the reboot follows. The add calls always run before rebootRecovery,
	 * in the order data, cache, dalvik.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar sBar) {
		seekBar.setSecondaryProgress(sBar.getProgress());

		if (seekBar.getProgress() < 90)
			seekBar.setProgress(0);
		else {

			// The checkboxes are looked up again so their current checked states are read at
			// release time.
			dataCheckBox = (CheckBox) findViewById(R.id.chk_wipedata);
			cacheCheckBox = (CheckBox) findViewById(R.id.chk_wipecache);
			dalvikCheckBox = (CheckBox) findViewById(R.id.chk_wipedalvik);

			if (dataCheckBox.isChecked()) {
				com.evnonor.soft.twrpmanager.utils.RecoveryUtils.addWipeDataCommand();
			}

			if (cacheCheckBox.isChecked()) {
				com.evnonor.soft.twrpmanager.utils.RecoveryUtils.addWipeCacheCommand();
			}

			if (dalvikCheckBox.isChecked()) {
				com.evnonor.soft.twrpmanager.utils.RecoveryUtils.addWipeDalvikCommand();
			}
			com.evnonor.soft.twrpmanager.utils.RecoveryUtils.rebootRecovery(this);
		}
	}
}
