/*
 * Saves the chosen start screen's list index under the "startscreen" key of the settings
 * fragment's default preferences, pauses half a second and dismisses the dialog.
 */
package com.evnonor.soft.twrpmanager.fragments;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

/**
 * Dialog builder for the start screen selection
 */
class StartScreenDialog extends SimpleDialog.Builder {
    final SettingsFragment holder;

    StartScreenDialog(SettingsFragment listener, int styleId) {
        super(styleId);

        holder = listener;
    }

    @Override
    public void onNegativeActionClicked(DialogFragment fragment) {
        super.onNegativeActionClicked(fragment);
    }

    @Override
    public void onPositiveActionClicked(DialogFragment fragment) {
        // The index is saved rather than the label, so the dialog's item order defines the stored
        // values.
        holder.defaultPrefs.edit().putInt("startscreen", getSelectedIndex()).apply();
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        fragment.dismiss();
    }
}
