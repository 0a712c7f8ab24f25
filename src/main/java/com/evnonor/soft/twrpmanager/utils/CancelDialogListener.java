/*
 * Click listener that cancels the SimpleDialog passed to its constructor whenever the view it is
 * attached to is clicked.
 */
package com.evnonor.soft.twrpmanager.utils;

import android.view.View;

import com.rey.material.app.SimpleDialog;

public final class CancelDialogListener implements View.OnClickListener {
    final SimpleDialog dialog;

    public CancelDialogListener(SimpleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
