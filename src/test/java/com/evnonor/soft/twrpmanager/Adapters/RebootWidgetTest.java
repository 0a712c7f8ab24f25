/*
 * Checks that the widget's bootloader button opens RebootAlert with a bootloader question. Cancel
 * finishes that alert and leaves /data/reboot.log absent. Reboot, pressed on a second alert built
 * from the same intent, writes the single line "bootloader" to that log.
 */
package com.evnonor.soft.twrpmanager.Adapters;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evnonor.soft.twrpmanager.PhoneTest;
import com.evnonor.soft.twrpmanager.R;
import com.evnonor.soft.twrpmanager.utils.RebootAlert;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reboot widget of the Adapters package: a button opens utils.RebootAlert, which asks, then reboots.
 */
public class RebootWidgetTest extends PhoneTest {
    /**
     * The test reads this file back as lines to see what reboot took place.
     */
    private static final File REBOOTS = new File("/data/reboot.log");

    @Test
    public void bootloaderButtonAsksThenRebootsIntoBootloader() throws Exception {
        // Cleared first so that a log left by an earlier run can neither break the check that
        // Cancel wrote nothing nor add lines to the final content.
        REBOOTS.delete();
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // The widget is made with the reboot layout, so its view holds the bootloader button.
        int id = shadowOf(manager).createWidget(RebootWidget.class, R.layout.widget_layout_reboot);
        shadowOf(manager).getViewFor(id).findViewById(R.id.btnRebootBootloader).performClick();
        // Runs the queued main-looper work so the click's activity start is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RebootAlert.class.getName(), started.getComponent().getClassName());
        // Built from the captured intent so that whatever it carries reaches the alert and picks
        // the bootloader message.
        Activity alert = Robolectric.buildActivity(RebootAlert.class, started).setup().get();
        assertEquals("Reboot into bootloader?", ((TextView) alert.findViewById(R.id.rebootMessage)).getText().toString());
        alert.findViewById(R.id.btnCancel).performClick();
        assertTrue(alert.isFinishing());
        assertFalse(REBOOTS.exists());

        // A fresh alert is needed because the first one is already finishing; the same intent
        // gives the same target.
        alert = Robolectric.buildActivity(RebootAlert.class, started).setup().get();
        alert.findViewById(R.id.btnReboot).performClick();
        assertEquals(Collections.singletonList("bootloader"), Files.readAllLines(REBOOTS.toPath()));
    }
}
