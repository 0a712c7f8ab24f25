/*
 * Opens a single-choice dialog of the three storages when the Live tab's storage line is tapped,
 * passing this listener to StorageSelectionDialog so it can reach the fragment.
 */
package com.evnonor.soft.twrpmanager.fragments;

import android.view.View;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

/**
 * The Live tab's storage line: offers the storages, the current one ticked.
 */
final class StorageClickListener implements View.OnClickListener {
    final LiveBackupFragment fragment;

    StorageClickListener(LiveBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        SimpleDialog.Builder builder = new StorageSelectionDialog(this);
        // storageLocation counts from 1 and the checked index from 0, so location 2 (External)
        // ticks item 1.
        builder.items(LiveBackupFragment.STORAGES, LiveBackupFragment.storageLocation - 1).title("Back up to").positiveAction("OK").negativeAction("Cancel");
        DialogFragment.newInstance(builder).show(fragment.getFragmentManager(), null);
    }
}
