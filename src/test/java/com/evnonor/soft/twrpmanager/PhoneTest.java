package com.evnonor.soft.twrpmanager;

import android.content.ComponentName;
import android.os.Environment;

import com.android.vending.billing.StoreBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app in Robolectric on the phone stand-in, with /sdcard as its storage.
 * Robolectric makes a new MainActivityApplication for every test in one class loader, and Parse
 * may be initialized once per process, so each test ends by resetting what Parse.initialize set up.
 * The phone lives as long as the test run, so each test starts with no backups left by another,
 * with the app's folder on the phone (/data/data/<package>) its data folder of this test, and with
 * the phone's store.
 * The crash handlers the app installs (ACRA at its start, CustomActivityOnCrash on the main screen)
 * are the JVM's, so each test ends by putting the JVM's own back, as the app's process would end.
 */
@RunWith(PhoneRunner.class)
public abstract class PhoneTest {
    /**
     * Captured when the class loads, before any app has installed its handlers.
     */
    private static final Thread.UncaughtExceptionHandler JVM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public final void useThePhonesStorage() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Run through sh so the glob expands. The BACKUPS folder stays, and only its contents go.
        new ProcessBuilder("sh", "-c", "rm -rf /sdcard/TWRP/BACKUPS/*").inheritIO().start().waitFor();
        // The host's part: on a phone the app's folder, /data/data/<package>, is its data folder.
        Path folder = Paths.get("/data/data/" + RuntimeEnvironment.getApplication().getPackageName());
        // Removes the previous test's link. deleteIfExists would throw on a non-empty real folder
        // at this path.
        Files.deleteIfExists(folder);
        // The parent of getFilesDir is the app's data folder in this test's sandbox.
        Files.createSymbolicLink(folder, RuntimeEnvironment.getApplication().getFilesDir().getParentFile().toPath());
        // The phone's store, which answers unpaid; a test that needs an owned item binds its own.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), new StoreBillingService());
    }

    @After
    public final void resetParse() throws Exception {
        // reset is not public, so it is reached by reflection and made accessible.
        Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
        reset.setAccessible(true);
        reset.invoke(null);
        Thread.setDefaultUncaughtExceptionHandler(JVM_HANDLER);
    }
}
