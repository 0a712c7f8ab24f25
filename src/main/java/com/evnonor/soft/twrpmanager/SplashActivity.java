/*
 * Entry screen. Unless the "disable_splash" default preference is true, it shows the splash layout
 * and posts message 0 to SplashHandler after 1000 ms; otherwise it opens MainActivity at once and
 * finishes. This flag is read from the default preference file, not the package-named file the
 * other screens use.
 */
package com.evnonor.soft.twrpmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

@SuppressLint("HandlerLeak")
public class SplashActivity extends Activity {
	@SuppressLint("HandlerLeak")
	private Handler handler = new SplashHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		if (!prefs.getBoolean("disable_splash", false)) {

			setContentView(R.layout.splash_layout);

			Message msg = new Message();
			msg.what = 0;
			handler.sendMessageDelayed(msg, 1000L);

		} else {
			startActivity(new Intent(getApplicationContext(),
					MainActivity.class));
			this.finish();
		}

	}
}
