package com.evnonor.soft.twrpmanager;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Yes to the old install recovery screen's warning: runs the server's install command on the
 * downloaded image, which writes it to the recovery partition.
 */
final class FlashRecoveryListener implements DialogInterface.OnClickListener {
    final InstallRecovery activity;

    FlashRecoveryListener(InstallRecovery activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // "#FILE#" in the server's command becomes the path where InstallRecoveryListener saved
        // the image. The command runs on the UI thread.
        InstallRecovery.runShellCommand(InstallRecovery.installCommand.replace("#FILE#", "/sdcard/TWRP/recovery.img"));
        Toast.makeText(activity, "Recovery flashed", Toast.LENGTH_SHORT).show();
    }
}
