package com.evnonor.soft.twrpmanager.Fragments;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

/**
 * Dialog builder for the start screen selection
 */
class StartScreenDialog extends SimpleDialog.Builder {
    final StartScreenClickListener holder;

    StartScreenDialog(StartScreenClickListener listener, int styleId) {
        super(styleId);

        holder = listener;
    }

    @Override
    public void onNegativeActionClicked(DialogFragment fragment) {
        super.onNegativeActionClicked(fragment);
    }

    @Override
    public void onPositiveActionClicked(DialogFragment fragment) {
        holder.preferences.edit().putInt("startscreen", getSelectedIndex()).apply();
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        fragment.dismiss();
    }
}
