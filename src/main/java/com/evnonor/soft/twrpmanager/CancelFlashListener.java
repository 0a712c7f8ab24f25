package com.evnonor.soft.twrpmanager;

import android.content.DialogInterface;

/**
 * No to the old install recovery screen's warning: closes it, nothing is flashed.
 */
final class CancelFlashListener implements DialogInterface.OnClickListener {
    final InstallRecovery activity;

    CancelFlashListener(InstallRecovery activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancelling closes the warning and leaves the recovery partition untouched.
        dialog.cancel();
    }
}
