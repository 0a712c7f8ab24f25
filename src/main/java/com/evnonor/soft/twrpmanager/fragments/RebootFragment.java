/*
 * Builds the reboot screen by tying each of four buttons to a confirmation dialog whose positive
 * answer runs one RecoveryUtils call: reboot to system, to recovery or to bootloader, or power
 * off. onCreateView wraps each call in a Runnable and passes it to ask, which only installs the
 * click listener, so nothing runs until the user confirms.
 */
package com.evnonor.soft.twrpmanager.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnonor.soft.twrpmanager.R;
import com.evnonor.soft.twrpmanager.utils.DialogHelper;
import com.evnonor.soft.twrpmanager.utils.RecoveryUtils;

/**
 * Reboot screen: system, recovery, bootloader and power off, each asked before it runs.
 */
public final class RebootFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_reboot, container, false);
        // Taken once and captured by all four runnables; being the application's context, it ties
        // them to no particular activity.
        final Context context = getActivity().getApplicationContext();
        ask(v, R.id.btnReboot, R.string.ask_reboot_system, new Runnable() {
            @Override
            public void run() {
                RecoveryUtils.rebootDevice(context);
            }
        });
        ask(v, R.id.btnRebootRecovery, R.string.ask_reboot_recovery, new Runnable() {
            @Override
            public void run() {
                RecoveryUtils.rebootRecovery(context);
            }
        });
        ask(v, R.id.btnRebootBootloader, R.string.ask_reboot_bootloader, new Runnable() {
            @Override
            public void run() {
                RecoveryUtils.rebootBootloader(context);
            }
        });
        ask(v, R.id.btnShutdown, R.string.ask_power_off, new Runnable() {
            @Override
            public void run() {
                RecoveryUtils.powerOff(context);
            }
        });
        return v;
    }

    /**
     * The button asks the question; only its positive answer runs the reboot.
     */
    private void ask(View v, int buttonId, final int question, final Runnable reboot) {
        v.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // getActivity and getString run at click time, not when the listener is set, so
                // the dialog uses whichever activity hosts the fragment then; null is passed as
                // the negative answer's callback.
                DialogHelper.showConfirmDialog(getActivity(), getString(R.string.reboot), getString(R.string.cancel),
                        getString(question), reboot, null);
            }
        });
    }
}
