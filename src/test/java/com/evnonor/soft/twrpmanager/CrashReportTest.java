package com.evnonor.soft.twrpmanager;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.activity.DefaultErrorActivity;

import org.acra.CrashReportDialog;
import org.acra.ErrorReporter;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A crash becomes ACRA's notification; sending it from there hands the report to
 * ErrorReportSender, which mails it to support. Once the main screen is up, CustomActivityOnCrash
 * takes over and opens its crash screen.
 */
public class CrashReportTest extends PhoneTest {

    @Test
    public void aCrashBecomesANotificationWhoseReportIsMailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app's start made ACRA the handler of every uncaught exception.
        assertSame(ErrorReporter.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        // ACRA handles the crash as its handler does, without ending the process (the tests'
        // JVM); the notification comes at the app's next start.
        ErrorReporter.getInstance().handleException(new IllegalStateException("crash for the report"), false);
        // This runs what ACRA does at the app's next start: it finds the report stored above and
        // posts its notification.
        ErrorReporter.getInstance().checkReportsOnApplicationStart();
        // The first notification posted is taken as ACRA's.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.crash_notif_title), shadowOf(notification).getContentTitle().toString());

        // Tapping it opens ACRA's dialog; its OK sends the report.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(CrashReportDialog.class, tapped).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The report is sent off the main thread. This polls up to 100 times at 100 ms, about 10
        // seconds, and idles the looper each round so the mail screen can start. If it never
        // starts, mail stays null and the next line throws.
        Intent mail = null;
        for (int i = 0; i < 100 && mail == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            mail = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:support@appmaker.example"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("crash for the report"));
    }

    @Test
    public void aCrashOnTheMainScreenOpensTheCrashScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starting an activity the manifest lacks now throws, instead of passing without notice.
        shadowOf(app).checkActivities(true);
        MainScreen.start();
        // Drops what the start launched, so the next started activity is the crash screen's.
        shadowOf(app).clearNextStartedActivities();
        try {
            // Calls the installed default handler directly, as the thread would on an uncaught
            // throw.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash on the main screen"));
        } catch (IllegalStateException ended) {
            // PhoneRunner: the app's process ended.
        }
        Intent crash = shadowOf(app).getNextStartedActivity();
        assertEquals(DefaultErrorActivity.class.getName(), crash.getComponent().getClassName());
        assertTrue(CustomActivityOnCrash.getStackTraceFromIntent(crash).contains("crash on the main screen"));
        // The crash screen must set up from what the handler put in the intent.
        Robolectric.buildActivity(DefaultErrorActivity.class, crash).setup();
    }
}
