package com.evnonor.soft.twrpmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StoreBillingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J13: restoring purchases, as Settings starts it, turns the items the store lists as owned into
 * their flags.
 */
public class RestorePurchasedActivityTest extends PhoneTest {

    @Test
    public void ownedItemsBecomeTheirFlags() {
        Context app = RuntimeEnvironment.getApplication();
        StoreBillingService store = new StoreBillingService();
        store.own("premium_001");
        store.own("premium_002");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);

        RestorePurchasedActivity screen = Robolectric.buildActivity(RestorePurchasedActivity.class,
                new Intent(app, RestorePurchasedActivity.class).putExtra("from_settings", "yes")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("{addLiveBackup=true, disableAds=true}",
                new TreeMap<>(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getAll()).toString());
        assertTrue(screen.isFinishing());
    }
}
