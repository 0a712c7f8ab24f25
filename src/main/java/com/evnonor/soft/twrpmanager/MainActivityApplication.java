/*
 * Sets up app-wide services when the process starts: the Parse client, then ACRA crash reporting
 * with reports sent through ErrorReportSender. It then applies the app-level theme named by the
 * stored "Theme" preference. The annotation below sets how ACRA collects and presents each crash
 * report.
 */
package com.evnonor.soft.twrpmanager;

import android.app.Application;
import android.preference.PreferenceManager;

import com.evnonor.soft.twrpmanager.utils.ErrorReportSender;
import com.parse.Parse;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * In NOTIFICATION mode a crash raises a status-bar notification built from the resNotif values,
 * and the resDialog strings are used when the user opens it. customReportContent limits each
 * report to the listed fields, including the user's email.
 */
@ReportsCrashes(formKey = "",
		resNotifTickerText = R.string.crash_notif_ticker_text, 
		resNotifTitle = R.string.crash_notif_title, 
		resNotifText = R.string.crash_notif_text, 
		resNotifIcon = R.drawable.ic_launcher,
		resDialogText = R.string.crash_dialog_text, 
		resDialogIcon = android.R.drawable.ic_dialog_info,
		resDialogTitle = R.string.crash_dialog_title,
		resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
		resToastText = R.string.crash_toast_text,
		resDialogOkToast = R.string.crash_dialog_ok_toast,
		customReportContent = {ReportField.APP_VERSION_CODE, ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.STACK_TRACE, ReportField.LOGCAT, ReportField.ENVIRONMENT, ReportField.CRASH_CONFIGURATION, ReportField.BUILD, ReportField.USER_EMAIL},
		mode = ReportingInteractionMode.NOTIFICATION)


public class MainActivityApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// Initialize Parse
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");
		// Must run before the next line, because the custom sender is set on the ErrorReporter
		// that ACRA sets up here.
		ACRA.init(this);
		ErrorReporter.getInstance().setReportSender(new ErrorReportSender(this));
		
		String _theme = PreferenceManager.getDefaultSharedPreferences(this).getString("Theme", "");
		
		// These are independent checks against exact names, ignoring case. A missing or
		// unrecognised preference matches none of them, so the default theme stays.
		if (_theme.equalsIgnoreCase("AF.Theme.Light"))
			this.setTheme(R.style.AF_Theme_Light);
		if (_theme.equalsIgnoreCase("AF.Theme.Dark"))
			this.setTheme(R.style.AF_Theme_Dark);
		
		if (_theme.equalsIgnoreCase("AF.Theme.Material.Light"))
			this.setTheme(R.style.AF_Theme_Material_Light);
		if (_theme.equalsIgnoreCase("AF.Theme.Material.Dark"))
			this.setTheme(R.style.AF_Theme_Material_Dark);
	}
}
