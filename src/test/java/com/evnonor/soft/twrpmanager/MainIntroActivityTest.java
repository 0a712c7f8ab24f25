/*
 * Walks the intro slide by slide: welcome, storage permission, root request. Slides are moved by
 * finding a Button with the exact label in the window's view tree and clicking it, then idling the
 * main looper. Permission answers go through the same result path the system uses, so the activity
 * gets them as it would on a phone. The storage slide stays put after a refusal or a plain Next,
 * and moves on only once the permission is held. The root slide ends the intro only after its own
 * button is pressed. The ending comes from work that is not on the main looper, so the test polls
 * for it.
 */
package com.evnonor.soft.twrpmanager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The intro's slides one at a time: welcome, storage permission, root request; each asking
 * slide holds the user until it has what it asks for, and root ends the intro.
 */
public class MainIntroActivityTest extends PhoneTest {

    @Test
    public void slidesGoInOrderAndEachAskingSlideWaitsForItsGrant() throws Exception {
        MainIntroActivity intro = Robolectric.buildActivity(MainIntroActivity.class).setup().get();
        // The welcome slide shows the title text somewhere in its view tree.
        assertTrue(texts(intro.getWindow().getDecorView()).contains(intro.getString(R.string.title)));

        // The first Next reaches the storage slide.
        press(intro, "Next");
        assertEquals(intro.getString(R.string.grant_storage), slideButton(intro).getText().toString());
        // A second Next must not leave it while the permission is missing.
        press(intro, "Next");
        assertEquals(intro.getString(R.string.grant_storage), slideButton(intro).getText().toString());

        // Refused: a toast, and the slide stays. Granted: on to the root slide.
        slideButton(intro).performClick();
        // The last request supplies the permission name to check and the request code to answer
        // with.
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Delivers a refusal.
        answer(intro, request, PackageManager.PERMISSION_DENIED);
        assertEquals("Cannot continue without granting this permission", ShadowToast.getTextOfLatestToast());
        assertEquals(intro.getString(R.string.grant_storage), slideButton(intro).getText().toString());
        // After a denial Android asks for a rationale; the tap still asks again.
        shadowOf(intro.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // The refused request is kept so that assertNotSame proves a new request was made, rather
        // than the old one being read twice.
        ShadowActivity.PermissionsRequest denied = request;
        slideButton(intro).performClick();
        request = shadowOf(intro).getLastRequestedPermission();
        assertNotSame(denied, request);
        // The application is granted the permission too, so that any check the activity makes
        // after the answer agrees with it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(intro, request, PackageManager.PERMISSION_GRANTED);
        assertEquals(intro.getString(R.string.grant_root), slideButton(intro).getText().toString());

        // Done on the root slide neither advances nor finishes until root is granted.
        press(intro, "Done");
        assertEquals(intro.getString(R.string.grant_root), slideButton(intro).getText().toString());
        assertFalse(intro.isFinishing());

        // The phone's su grants root: the intro ends.
        slideButton(intro).performClick();
        // Polls up to 100 times at 100 ms, about ten seconds, idling the looper each time so work
        // posted back from the root request can run; it stops as soon as the intro is finishing.
        for (int i = 0; i < 100 && !intro.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(intro.isFinishing());
    }

    @Test
    public void aPermissionGrantedOutsideTheIntroLetsTheSlideGoOn() throws Exception {
        MainIntroActivity intro = Robolectric.buildActivity(MainIntroActivity.class).setup().get();
        press(intro, "Next");
        // Granted in the phone's settings while the slide waited.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission already held, a tap moves straight on without any request having to
        // be answered.
        slideButton(intro).performClick();
        assertEquals(intro.getString(R.string.grant_root), slideButton(intro).getText().toString());
    }

    /**
     * Android's answer to a permission request, delivered as the system delivers it.
     */
    private static void answer(MainIntroActivity intro, ShadowActivity.PermissionsRequest request, int result) {
        // Uses the extras the platform's requestPermissions result carries: a names array and a
        // results array read in parallel, here one result for the first name.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // Activity treats a result whose who string starts with "@android:requestPermissions:" as
        // a permission answer and passes it on as the answer to the permission request.
        shadowOf(intro).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
    }

    private static TextView slideButton(MainIntroActivity intro) {
        // R.id.button is the slide's own action button, whose text names what it asks for.
        return (TextView) intro.findViewById(R.id.button);
    }

    private static void press(MainIntroActivity intro, String word) {
        // The lookup yields null when no Button shows the word, so the click then throws and the
        // test fails.
        find(intro.getWindow().getDecorView(), word).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first in child order and returns the first match. Only Buttons qualify, and
     * contentEquals compares the label's characters, so styled text still matches.
     */
    private static View find(View view, String word) {
        if (view instanceof Button && word.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(View view) {
        // Each TextView, Buttons included, adds its text and a newline before its children's
        // texts, in depth-first order.
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
