package com.evnonor.soft.twrpmanager;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Looper;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on the old screens, for their tests: let a slider go, read and tap a browser's
 * list; and a file to find there.
 */
final class OldScreens {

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
            names.add(file.getName() + (file.isDirectory() ? "/" : ""));
        }
        return names;
    }

    static void click(ListActivity activity, String name) {
        int position = names(activity).indexOf(name);
        activity.getListView().performItemClick(null, position, position);
    }

    static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1});
    }
}
