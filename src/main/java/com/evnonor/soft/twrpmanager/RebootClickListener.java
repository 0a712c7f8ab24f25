/*
 * Turns the alert's rebootType into one RecoveryUtils call when Reboot is tapped, passing the
 * alert itself; a value outside 0 to 3 matches no case and the tap does nothing.
 */
package com.evnonor.soft.twrpmanager;

import android.view.View;

import com.evnonor.soft.twrpmanager.utils.RecoveryUtils;

/**
 * RebootAlert's Reboot button: runs the reboot its rebootType names (0 system, 1 bootloader,
 * 2 recovery, 3 power off).
 */
public final class RebootClickListener implements View.OnClickListener {
    private final RebootAlert alert;

    public RebootClickListener(RebootAlert alert) {
        this.alert = alert;
    }

    @Override
    public void onClick(View v) {
        // rebootType is read on each tap, not when the listener is built.
        switch (alert.rebootType) {
            case 0:
                RecoveryUtils.rebootDevice(alert);
                break;
            case 1:
                RecoveryUtils.rebootBootloader(alert);
                break;
            case 2:
                RecoveryUtils.rebootRecovery(alert);
                break;
            case 3:
                RecoveryUtils.powerOff(alert);
                break;
        }
    }
}
