/*
 * Reacts only to the switch turning on: clears the fragment's pending backup command and selection
 * flag, then shows a themed multi-choice dialog of partitions and options, built by
 * BackupSelectionDialog with this listener passed to it.
 */
package com.evnonor.soft.twrpmanager.fragments;

import android.widget.CompoundButton;
import android.widget.Switch;

import com.evnonor.soft.twrpmanager.R;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;

/**
 * Switching the live backup on starts a fresh selection and asks what to back up.
 */
final class BackupSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final LiveBackupFragment fragment;
    final Switch backupSwitch;

    BackupSwitchListener(LiveBackupFragment fragment, Switch backupSwitch) {
        this.fragment = fragment;
        this.backupSwitch = backupSwitch;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Turning the switch off clears nothing here, so an earlier selection stays in the
        // fragment.
        if (!isChecked) {
            return;
        }
        // Each switch-on starts from an empty command, so options chosen in an earlier dialog do
        // not carry over.
        fragment.backupCommand = "";
        fragment.hasSelection = false;
        int style = ThemeManager.getInstance().getCurrentTheme() == 0 ? R.style.SimpleDialogLight : R.style.SimpleDialog;
        SimpleDialog.Builder builder = new BackupSelectionDialog(this, style, fragment.nameText.getText().toString());
        builder.multiChoiceItems(new CharSequence[]{"System", "Data", "Boot", "Cache", "Enable Compression", "Generate MD5"})
                .title("Live backup").positiveAction("Backup").negativeAction("Cancel");
        DialogFragment.newInstance(builder).show(fragment.getFragmentManager(), null);
    }
}
