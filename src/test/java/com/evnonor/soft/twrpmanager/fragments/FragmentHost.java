package com.evnonor.soft.twrpmanager.fragments;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnonor.soft.twrpmanager.R;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Hosts a main-screen fragment as MainActivity does (replaced into its content frame, beside the
 * floating menu) in a plain support FragmentActivity, and reads what a view shows.
 */
final class FragmentHost {

    static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(R.id.content_frame);
        FloatingActionsMenu menu = new FloatingActionsMenu(activity);
        menu.setId(R.id.menu);
        root.addView(frame, new RelativeLayout.LayoutParams(320, 2000));
        root.addView(menu, new RelativeLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Lays the view out on a 320 x 2000 screen and gives each text it shows on a line. */
    static String texts(View view) {
        if (view.getParent() == null || view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 320, 2000);
        }
        String texts = view instanceof TextView && view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }
}
