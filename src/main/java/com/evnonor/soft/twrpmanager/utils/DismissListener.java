/*
 * Click listener that keeps one SimpleDialog from its constructor and calls cancel on it each time
 * a click arrives.
 */
package com.evnonor.soft.twrpmanager.utils;

import android.view.View;

import com.rey.material.app.SimpleDialog;

public final class DismissListener implements View.OnClickListener {
    final SimpleDialog dialog;

    public DismissListener(SimpleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
