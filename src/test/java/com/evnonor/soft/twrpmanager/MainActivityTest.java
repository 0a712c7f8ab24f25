/*
 * Follows the main screen from the splash through its startup. A missing network must not stop the
 * phone from being readied. The toolbar theme choice must survive a new start. Each of the Backup,
 * Install and Restore widgets must start MainActivity. MainScreen.start grants storage, waits for
 * the toolbar subtitle and settles the purchases check, so every test begins on a ready main
 * screen.
 */
package com.evnonor.soft.twrpmanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.evnonor.soft.twrpmanager.widgets.BackupWidget;
import com.evnonor.soft.twrpmanager.widgets.InstallWidget;
import com.evnonor.soft.twrpmanager.widgets.RestoreWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static com.evnonor.soft.twrpmanager.MainScreen.press;
import static com.evnonor.soft.twrpmanager.MainScreen.toolbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash opens the main screen, whose startup checks ready the phone and show About; the
 * toolbar's theme toggle; the Backup, Install and Restore widgets open the main screen.
 */
public class MainActivityTest extends PhoneTest {

    @Test
    public void theSplashOpensTheMainScreenWhichReadiesThePhoneAndShowsAbout() throws Exception {
        // An old recovery script is planted so the startup's removal of it can be seen.
        new File("/cache/recovery/openrecoveryscript").createNewFile();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by one second so the splash's delayed work runs and it
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        // The intent the splash started is reused, so the main screen is built as the splash
        // opened it.
        MainActivity main = MainScreen.start(shadowOf(splash).getNextStartedActivity());

        assertEquals("About", toolbar(main).getSubtitle());
        // The startup leaves an executable reboot file in the app's files directory.
        assertTrue(new File(main.getFilesDir(), "reboot").canExecute());
        assertFalse("an old script is cleared", new File("/cache/recovery/openrecoveryscript").exists());
        // The stand-in has no SD card mounted.
        assertEquals(false, main.getSharedPreferences("storage", Context.MODE_PRIVATE).getAll().get("hasExternal"));
    }

    @Test
    public void withoutANetworkTheStartupStillReadiesThePhoneButRestoresNoPurchases() throws Exception {
        // A null active network makes the phone appear to have no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = MainScreen.start();
        assertTrue(new File(main.getFilesDir(), "reboot").canExecute());
        // With no network, no activity is started, so no purchases check is waiting.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theThemeItemSwitchesTheToolbarsColoursAndIsKept() throws Exception {
        MainActivity main = MainScreen.start();
        // The first press switches the toolbar to the dark colour.
        press(main, R.id.action_theme);
        assertEquals(ContextCompat.getColor(main, R.color.colorPrimaryDark), ((ColorDrawable) toolbar(main).getBackground()).getColor());
        // A fresh start still shows the dark colour, which proves the choice is kept.
        main = MainScreen.start();
        assertEquals(ContextCompat.getColor(main, R.color.colorPrimaryDark), ((ColorDrawable) toolbar(main).getBackground()).getColor());
        // A second press switches back to the primary colour.
        press(main, R.id.action_theme);
        assertEquals(ContextCompat.getColor(main, R.color.colorPrimary), ((ColorDrawable) toolbar(main).getBackground()).getColor());
    }

    @Test
    public void theBackupInstallAndRestoreWidgetsOpenTheMainScreen() {
        for (Class<?> widget : new Class<?>[]{BackupWidget.class, InstallWidget.class, RestoreWidget.class}) {
            // asSubclass checks the cast to AppWidgetProvider; tapWidget taps the centre of the
            // shared one-button widget layout.
            Intent started = OldScreens.tapWidget(widget.asSubclass(android.appwidget.AppWidgetProvider.class));
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
