package com.evnonor.soft.twrpmanager;

import android.app.Activity;
import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on the old screens, for their tests: tap a home-screen widget, let a slider go,
 * read and tap a browser's list; and a file to find there.
 */
final class OldScreens {

    /**
     * Taps the middle of a one-button widget (widget_layout) placed on a home screen in its smallest
     * cell, 40 x 40 dp (widget_info), and gives the screen the tap starts.
     */
    static Intent tapWidget(Class<? extends AppWidgetProvider> provider) {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        View widget = widgets.getViewFor(widgets.createWidget(provider, R.layout.widget_layout));
        // 40 dp in pixels; at density 1.5 that is 60 px, and the tap lands at 30, 30.
        int size = (int) (40 * widget.getResources().getDisplayMetrics().density);
        // The widget view has no window of its own. Hosting it in an activity gives it this size,
        // so the touch lands inside it.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(widget, new ViewGroup.LayoutParams(size, size));
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        // A down and an up 100 ms later at one spot make a click, not a long press.
        widget.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, size / 2f, size / 2f, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, size / 2f, size / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lets the slider go at the given progress. */
    static void slide(Activity activity, int progress) {
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seek_bar);
        bar.setProgress(progress);
        ((SeekBar.OnSeekBarChangeListener) activity).onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> names(ListActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.getListAdapter().getCount(); i++) {
            File file = (File) activity.getListAdapter().getItem(i);
            // Folders get a trailing slash so tests can tell them from files.
            names.add(file.getName() + (file.isDirectory() ? "/" : ""));
        }
        return names;
    }

    static void click(ListActivity activity, String name) {
        // An absent name gives -1, and the click then goes to position -1.
        int position = names(activity).indexOf(name);
        activity.getListView().performItemClick(null, position, position);
    }

    static void write(File file) throws Exception {
        // Parent folders are made first. The content is one byte because only the file's presence
        // matters.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1});
    }
}
