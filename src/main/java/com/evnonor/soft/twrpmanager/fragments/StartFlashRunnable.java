/*
 * Starts a new FlashTask on the given fragment, which the inner-class task needs as its outer
 * instance; any exception is only printed.
 */
package com.evnonor.soft.twrpmanager.fragments;

final class StartFlashRunnable implements Runnable {
    final InstallRecoveryFragment fragment;

    StartFlashRunnable(InstallRecoveryFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        try {
            fragment.new FlashTask().execute();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        } 
    }
}
