package com.evnonor.soft.twrpmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.vending.billing.StoreBillingService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Restoring purchases, as the app's startup starts it (Play services are there), turns the
 * items the store lists as owned into their flags.
 */
public class RestorePurchasedActivityTest extends PhoneTest {

    @Test
    public void ownedItemsBecomeTheirFlags() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StoreBillingService store = new StoreBillingService();
        // Two owned items must give exactly two flags.
        store.own("premium_001");
        store.own("premium_002");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);

        // Restoring runs as part of the startup, so no screen is opened by hand.
        MainScreen.start();
        assertEquals("All in app purchases have been restored", ShadowToast.getTextOfLatestToast());
        SharedPreferences flags = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // The startup keeps the recovery's path beside the flags.
        flags.edit().remove("recoveryPath").commit();
        // The TreeMap sorts the keys, which keeps the string in a fixed order.
        assertEquals("{addLiveBackup=true, disableAds=true}", new TreeMap<>(flags.getAll()).toString());
    }
}
