/*
 * Opens PurchaseActivity from a Settings row and runs it twice: first with no billing service
 * bound, then bound to StoreBillingService. The flags live in the preferences file named after the
 * package. Each phase checks which flags the purchase buttons left there.
 */
package com.evnonor.soft.twrpmanager.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import com.android.vending.billing.StoreBillingService;
import com.evnonor.soft.twrpmanager.MainActivity;
import com.evnonor.soft.twrpmanager.MainScreen;
import com.evnonor.soft.twrpmanager.PhoneTest;
import com.evnonor.soft.twrpmanager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The purchase screen, opened from Settings, against the store stand-in, which answers unpaid;
 * an item the test itself marks owned comes back "already owned" and the flow sets its flags.
 */
public class PurchaseActivityTest extends PhoneTest {

    @Test
    public void anUnpaidPurchaseSetsNoFlagAndAnOwnedItemSetsItsFlags() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences flags = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

        MainActivity main = MainScreen.start();
        MainScreen.press(main, R.id.action_settings);
        ((ListView) main.getSupportFragmentManager().findFragmentByTag("SETTINGS").getView()).performItemClick(null, 3, 0);
        // The intent started by the fourth Settings row is captured once and reused to build both
        // PurchaseActivity instances below.
        Intent purchase = shadowOf(main).getNextStartedActivity();
        // The startup keeps the recovery's path beside the flags.
        flags.edit().remove("recoveryPath").commit();

        // No store on the phone: setup fails and a purchase sets nothing.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(null, null);
        // With the bind answered by null, setup reports Billing Unavailable in a toast; the idle
        // lets that posted callback run before the toast is read.
        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class, purchase).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("In-App Billing setup failed: No billing service on this device. (response: Billing Unavailable)",
                ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.allFeatures).performClick();
        assertEquals(Collections.emptyMap(), flags.getAll());

        // Binding com.android.vending to this service lets setup succeed, and until own() is
        // called every buy request answers response 1, shown as User Canceled.
        StoreBillingService store = new StoreBillingService();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        screen = Robolectric.buildActivity(PurchaseActivity.class, purchase).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.removeAds).performClick();
        screen.findViewById(R.id.liveBackup).performClick();
        screen.findViewById(R.id.allFeatures).performClick();
        assertEquals("Unable to buy item (response: User Canceled)", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyMap(), flags.getAll());

        // Owning premium_002 makes the liveBackup buy answer 7, already owned, which sets only
        // addLiveBackup.
        store.own("premium_002");
        screen.findViewById(R.id.liveBackup).performClick();
        assertEquals(Collections.singletonMap("addLiveBackup", true), flags.getAll());
        // With premium_003 also owned, allFeatures sets allOwned and disableAds too; the TreeMap
        // sorts the keys so the string compare does not depend on map order.
        store.own("premium_003");
        screen.findViewById(R.id.allFeatures).performClick();
        assertEquals("{addLiveBackup=true, allOwned=true, disableAds=true}", new java.util.TreeMap<>(flags.getAll()).toString());
    }
}
