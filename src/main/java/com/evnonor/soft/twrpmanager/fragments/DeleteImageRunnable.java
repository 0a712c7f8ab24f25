/*
 * Deletes recovery.img from the app's files directory and prints any exception. It runs after a
 * failed download or MD5 check, and when flashing is declined.
 */
package com.evnonor.soft.twrpmanager.fragments;

import com.evnonor.soft.twrpmanager.utils.RecoveryUtils;

final class DeleteImageRunnable implements Runnable {
    final InstallRecoveryFragment fragment;

    DeleteImageRunnable(InstallRecoveryFragment fragment) {
        this.fragment = fragment;
    }
    public void run() {
        try {
            RecoveryUtils.deleteFile(fragment.getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/recovery.img");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
