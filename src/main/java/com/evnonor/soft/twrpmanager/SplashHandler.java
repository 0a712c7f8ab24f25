package com.evnonor.soft.twrpmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The splash screen's timer: SplashActivity sends it message 0 after its delay, and it opens the
 * main screen in the splash's place.
 */
public class SplashHandler extends Handler {
    private final Activity splash;

    public SplashHandler(Activity splash) {
        // Bound to the main looper, so the main screen is started on the UI thread whichever
        // thread builds the handler.
        super(Looper.getMainLooper());
        this.splash = splash;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other message is ignored.
        if (msg.what == 0) {
            splash.startActivity(new Intent(splash.getApplicationContext(), MainActivity.class));
            splash.finish();
        }
    }
}
