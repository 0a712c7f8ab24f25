/*
 * On any click, this listener cancels the SimpleDialog supplied at construction, keeping that
 * dialog reference for its whole lifetime.
 */
package com.evnonor.soft.twrpmanager.utils;

import android.view.View;

import com.rey.material.app.SimpleDialog;

public final class CancelListener implements View.OnClickListener {
    final SimpleDialog dialog;

    public CancelListener(SimpleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
