package com.evnonor.soft.twrpmanager.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.vending.billing.StoreBillingService;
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
 * J12: the purchase screen against the store stand-in, which answers unpaid; an item the test
 * itself marks owned comes back "already owned" and the flow sets that item's flags.
 */
public class PurchaseActivityTest extends PhoneTest {

    @Test
    public void anUnpaidPurchaseSetsNoFlagAndAnOwnedItemSetsItsFlags() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences flags = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

        // No store on the phone: setup fails and a purchase sets nothing.
        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("In-App Billing setup failed: No billing service on this device. (response: Billing Unavailable)",
                ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.allFeatures).performClick();
        assertEquals(Collections.emptyMap(), flags.getAll());

        StoreBillingService store = new StoreBillingService();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        screen = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.removeAds).performClick();
        screen.findViewById(R.id.liveBackup).performClick();
        screen.findViewById(R.id.allFeatures).performClick();
        assertEquals("Unable to buy item (response: User Canceled)", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyMap(), flags.getAll());

        store.own("premium_002");
        screen.findViewById(R.id.liveBackup).performClick();
        assertEquals(Collections.singletonMap("addLiveBackup", true), flags.getAll());
        store.own("premium_003");
        screen.findViewById(R.id.allFeatures).performClick();
        assertEquals("{addLiveBackup=true, allOwned=true, disableAds=true}", new java.util.TreeMap<>(flags.getAll()).toString());
    }
}
