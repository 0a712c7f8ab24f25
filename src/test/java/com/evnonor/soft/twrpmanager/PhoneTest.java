package com.evnonor.soft.twrpmanager;

import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;
import java.nio.file.Paths;

/**
 * Base of the tests: the app in Robolectric on the phone stand-in, with /sdcard as its storage.
 * Robolectric makes a new MainActivityApplication for every test in one class loader, and Parse
 * may be initialized once per process, so each test ends by resetting what Parse.initialize set up.
 * The phone lives as long as the test run, so each test starts with no backups left by another.
 * The crash handlers the app installs (ACRA at its start, CustomActivityOnCrash on the main screen)
 * are the JVM's, so each test ends by putting the JVM's own back, as the app's process would end.
 */
@RunWith(PhoneRunner.class)
public abstract class PhoneTest {
    private static final Thread.UncaughtExceptionHandler JVM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public final void useThePhonesStorage() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new ProcessBuilder("sh", "-c", "rm -rf /sdcard/TWRP/BACKUPS/*").inheritIO().start().waitFor();
    }

    @After
    public final void resetParse() throws Exception {
        Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
        reset.setAccessible(true);
        reset.invoke(null);
        Thread.setDefaultUncaughtExceptionHandler(JVM_HANDLER);
    }
}
