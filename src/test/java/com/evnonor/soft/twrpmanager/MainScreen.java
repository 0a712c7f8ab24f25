package com.evnonor.soft.twrpmanager;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as the splash opens it: started, its startup checks run to the start screen (the
 * purchases check against the phone's store); then a floating menu button or a toolbar item opens a
 * screen in it.
 */
public final class MainScreen {

    public static MainActivity start(Intent intent) throws Exception {
        // The intro asked for the storage permission, and it was granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The startup checks end by naming the start screen in the toolbar.
        for (int i = 0; i < 300 && toolbar(main).getSubtitle() == null; i++) {
            // Up to 300 rounds of 50 ms, about 15 seconds. If that runs out, the screen is
            // returned without a subtitle and the caller's checks fail.
            Thread.sleep(50);
            idle();
        }
        // The startup's purchases check (request 69): it runs against the phone's store and hands
        // back its result.
        ShadowActivity.IntentForResult check = shadowOf(main).peekNextStartedActivityForResult();
        // peek leaves the queue as it is when there is no check or when another request is next.
        if (check != null && check.requestCode == 69) {
            // The check sits in both the for-result queue and the started queue. Both are taken so
            // a test's next started activity is its own.
            shadowOf(main).getNextStartedActivityForResult();
            shadowOf(main).getNextStartedActivity();
            // The purchase screen runs with the same intent, and its result is handed to the main
            // screen as the system would.
            ShadowActivity restore = shadowOf(Robolectric.buildActivity(RestorePurchasedActivity.class, check.intent).setup().get());
            idle();
            shadowOf(main).receiveResult(check.intent, restore.getResultCode(), restore.getResultIntent());
            // The store took the screen's bind requests.
            while (shadowOf(main).peekNextStartedService() != null && "com.android.vending".equals(shadowOf(main).peekNextStartedService().getPackage())) {
                shadowOf(main).getNextStartedService();
            }
        }
        return main;
    }

    public static MainActivity start() throws Exception {
        return start(null);
    }

    /** Presses a floating menu button (R.id.installfrag, ...) or a toolbar item (R.id.action_settings, ...). */
    public static void press(MainActivity main, int id) {
        // A floating button is in the view tree and a toolbar item is not, so an item goes through
        // onOptionsItemSelected.
        if (main.findViewById(id) != null) {
            main.findViewById(id).performClick();
        } else {
            main.onOptionsItemSelected(toolbar(main).getMenu().findItem(id));
        }
        idle();
    }

    /** Opens Settings from the toolbar, taps the row with the title (a switch turns), and goes back. */
    public static void setting(MainActivity main, String title) {
        press(main, R.id.action_settings);
        // Settings is a fragment tagged SETTINGS, and its view is a ListView of preferences.
        ListView rows = (ListView) main.getSupportFragmentManager().findFragmentByTag("SETTINGS").getView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Every row with the title is tapped, not only the first.
            if (title.equals(String.valueOf(((Preference) rows.getAdapter().getItem(i)).getTitle()))) {
                rows.performItemClick(null, i, 0);
            }
        }
        main.onBackPressed();
        idle();
    }

    public static Toolbar toolbar(MainActivity main) {
        return (Toolbar) main.findViewById(R.id.main_toolbar);
    }

    /** Lays the view out on a 320 x 2000 screen and gives each text it shows on a line. */
    public static String texts(View view) {
        // Measured only when no window laid the view out or a layout is pending, so a shown screen
        // keeps its own size.
        if (view.getParent() == null || view.getWidth() == 0 || view.isLayoutRequested()) {
            view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 320, 2000);
        }
        // Only visible texts count, but the children of a hidden group are still walked.
        String texts = view instanceof TextView && view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    /** Presses what shows the word in the dialog shown last (a list's rows are made as it is laid out). */
    public static void pressInDialog(String word) {
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Lays the dialog out so a list makes its rows before the search.
        texts(dialog);
        // Throws NullPointerException when no text matches the word.
        find(dialog, word).performClick();
        idle();
    }

    public static View find(View view, String word) {
        // Needs the exact whole text. Any TextView counts, not only buttons.
        if (view instanceof TextView && word.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), word);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
