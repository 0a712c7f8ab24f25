package com.evnonor.soft.twrpmanager.fragments;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.evnonor.soft.twrpmanager.MainActivity;
import com.evnonor.soft.twrpmanager.MainScreen;
import com.evnonor.soft.twrpmanager.PhoneTest;
import com.evnonor.soft.twrpmanager.R;
import com.evnonor.soft.twrpmanager.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static com.evnonor.soft.twrpmanager.MainScreen.toolbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, from the main screen's toolbar: the folder picked for the external SD is kept and
 * shown, the start screen chosen is the one the next start opens, and Back leaves Settings; a switch
 * row turns the splash off.
 */
public class SettingsFragmentTest extends PhoneTest {

    @Test
    public void keepsThePickedFolderAndTheStartScreenChosen() throws Exception {
        // The folder must exist for the picker to list it.
        new File("/sdcard/Download").mkdirs();
        MainActivity main = MainScreen.start();
        MainScreen.press(main, R.id.action_settings);
        ListView rows = (ListView) main.getSupportFragmentManager().findFragmentByTag("SETTINGS").getView();
        // Row 0 is the external SD card folder.
        rows.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, RecoveryScriptScreensTest.pick(asked.intent, "Download/"));
        assertEquals("/sdcard/Download", main.getSharedPreferences("storage", Context.MODE_PRIVATE).getString("ExternalSD", ""));
        // Picking a folder also sets hasExternal.
        assertTrue(main.getSharedPreferences("storage", Context.MODE_PRIVATE).getBoolean("hasExternal", false));
        assertTrue(MainScreen.texts(rows).contains("External SD card folder\n/sdcard/Download\n"));

        // Row 2 picks the start screen. "Reboot" is chosen, then OK confirms it.
        rows.performItemClick(null, 2, 0);
        MainScreen.pressInDialog("Reboot");
        MainScreen.pressInDialog("OK");
        main.onBackPressed();
        // After Back leaves Settings, the toolbar's Settings item is enabled again.
        assertTrue(toolbar(main).getMenu().findItem(R.id.action_settings).isEnabled());
        MainActivity next = MainScreen.start();
        // The next start opens the chosen screen, shown as the toolbar subtitle.
        assertEquals("Reboot", toolbar(next).getSubtitle());

        // Skipping the splash: the launcher's start opens the main screen at once.
        MainScreen.setting(next, "Skip the splash screen");
        // Built with no intent, as the launcher would start it. With the splash off, it finishes
        // at once.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
