/*
 * Runs as a test to launch one screen of the app by hand and report what it shows. The start test
 * reads the activity, extras and seconds system properties, builds a MAIN intent, and runs the
 * screen with the private start helper, which drives the main looper for the given time. It then
 * follows up to five screens the app starts inside its own package, either returning a result to
 * the screen that asked or moving on to the started one. Finally, print writes the visible view
 * tree to stdout, and save draws it to a PNG, once for the screen and once for a showing dialog.
 */
package com.evnonor.soft.twrpmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): starts the activity named by -Dactivity (default SplashActivity) with the
 * extras of -Dextras (key=value,...; whole numbers go as int, true/false as boolean), on the phone
 * stand-in (PhoneTest), as the launcher would. It runs the main looper for
 * -Dseconds (default 5), plays the host's part of starting the activities the app starts itself,
 * then prints what the screen shows and saves it as target/screens/NAME.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen extends PhoneTest {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "SplashActivity");
        // A name containing com. is taken as fully qualified; any other is looked up in the app's
        // package, so SplashActivity becomes com.evnonor.soft.twrpmanager.SplashActivity.
        Class<?> type = Class.forName(name.contains("com.") ? name : "com.evnonor.soft.twrpmanager." + name);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.evnonor.soft.twrpmanager", type.getName());
        String extras = System.getProperty("extras", "");
        // An empty property splits into a single empty string, which has no = and is skipped, so
        // no extras are added.
        for (String pair : extras.split(",")) {
            if (!pair.contains("=")) {
                continue;
            }
            // Split at the first =, so a value may itself contain one; for example, k=a=b gives
            // key k and value a=b.
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            // Whole numbers become int; a number beyond int range still matches the pattern, and
            // parseInt then throws.
            if (value.matches("-?\\d+")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else {
                // Anything else, including TRUE in capitals, stays a string.
                intent.putExtra(key, value);
            }
        }
        long seconds = Long.parseLong(System.getProperty("seconds", "5"));

        Activity activity = start(type, intent, seconds);
        // The host starts what the app asks for, as long as it is one of the app's own screens; one
        // started for a result (the startup's purchases check) hands it back to the screen that asked.
        for (int hop = 0; hop < 5; hop++) {
            // null when nothing was started, which ends the loop on the next check.
            Intent next = shadowOf(activity).getNextStartedActivity();
            ComponentName component = next == null ? null : next.getComponent();
            // Intents to other packages, or implicit ones without a component, are left to the
            // host and end the following.
            if (component == null || !component.getPackageName().equals("com.evnonor.soft.twrpmanager")) {
                break;
            }
            System.out.println("started: " + component.getClassName());
            // Only peeked, so the for-result record stays queued when this start turns out not to
            // be the one that asked for a result.
            ShadowActivity.IntentForResult asked = shadowOf(activity).peekNextStartedActivityForResult();
            Activity started = start(Class.forName(component.getClassName()), next, seconds);
            // A result goes back only when the asked intent names this same component with a
            // non-negative request code; the record is then consumed, and the asking screen stays
            // the one followed. Otherwise the started screen becomes the one followed.
            if (asked != null && asked.requestCode >= 0 && component.equals(asked.intent.getComponent())) {
                shadowOf(activity).getNextStartedActivityForResult();
                System.out.println("result to " + activity.getClass().getSimpleName() + ": " + shadowOf(started).getResultCode());
                shadowOf(activity).receiveResult(next, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
            } else {
                activity = started;
            }
        }

        // The report covers the last screen followed; (finished) marks one that called finish.
        System.out.println("== screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        System.out.println("title: " + activity.getTitle());
        if (activity.isFinishing() && shadowOf(activity).getResultIntent() != null) {
            System.out.println("result: " + shadowOf(activity).getResultIntent().getExtras());
        }
        print(activity.getWindow().getDecorView(), "");
        save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        // Only the latest dialog Robolectric saw is reported, and only if it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "");
            save(dialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-dialog");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * setup brings the screen to resumed and visible before the download check and the timed run.
     */
    private static Activity start(Class<?> type, Intent intent, long seconds) {
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) type, intent).setup().get();
        // The WebView's part: the page it loaded is a download, whose link goes to the page's DownloadListener.
        View web = activity.getWindow().getDecorView().findViewById(R.id.webView1);
        // Handled only for a WebView with id webView1 and a DownloadListener: the listener gets
        // the last loaded URL as a download, with an empty user agent and a length of 0.
        if (web instanceof WebView && shadowOf((WebView) web).getDownloadListener() != null) {
            String url = shadowOf((WebView) web).getLastLoadedUrl();
            System.out.println("download: " + url);
            shadowOf((WebView) web).getDownloadListener().onDownloadStart(url, "", "attachment", "application/octet-stream", 0);
        }
        // seconds times 10 steps of 100 ms, so the default of 5 gives 50 steps; each step advances
        // the looper's clock and sleeps the same time in real time.
        for (long i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Wrapped so the helper can be called without declaring InterruptedException.
                throw new RuntimeException(e);
            }
        }
        return activity;
    }

    /**
     * One line a shown text or button: the toolbar's title and subtitle, texts, enabled buttons.
     */
    private static void print(View view, String indent) {
        // Hidden or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Checked from most to least specific: a Button is a TextView, so it is tested first, and
        // a view with no text prints only if it is clickable and has a content description.
        if (view instanceof Toolbar) {
            System.out.println(indent + "toolbar: " + ((Toolbar) view).getTitle() + " / " + ((Toolbar) view).getSubtitle());
        } else if (view instanceof Button) {
            System.out.println(indent + "button: " + ((Button) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null && view.isClickable()) {
            System.out.println(indent + "button: " + view.getContentDescription());
        }
        // A toolbar's children are not walked, since its title and subtitle are already printed;
        // children keep the same indent.
        if (view instanceof ViewGroup && !(view instanceof Toolbar)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static void save(View view, String name) throws Exception {
        // A view not yet laid out has size 0, so 320 by 470 pixels are used instead.
        int width = view.getWidth() > 0 ? view.getWidth() : 320;
        int height = view.getHeight() > 0 ? view.getHeight() : 470;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Real drawing needs native graphics, which the class's GraphicsMode NATIVE turns on.
        view.draw(new android.graphics.Canvas(bitmap));
        // Relative to the working directory; mkdirs creates target/screens if missing, and a file
        // of the same name is overwritten.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved: " + file.getAbsolutePath());
    }
}
