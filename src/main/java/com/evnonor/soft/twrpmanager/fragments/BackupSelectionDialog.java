/*
 * Turns the options ticked in a multi-choice dialog into a backup command and starts it. When one
 * of the four partitions (Boot, System, Cache or Data) is ticked, it sets the fragment's
 * hasSelection flag. It then appends one letter per ticked option to the fragment's backupCommand,
 * followed by a quoted separator and the backup name with runs of whitespace made into
 * underscores, and passes the result to BackupUtils.runBackup. When hasSelection is false, the
 * switch is unchecked and a toast explains why.
 */
package com.evnonor.soft.twrpmanager.fragments;

import android.widget.Toast;

import com.evnonor.soft.twrpmanager.utils.BackupUtils;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import java.util.Arrays;

/**
 * Dialog builder for the backup partition selection
 */
class BackupSelectionDialog extends SimpleDialog.Builder {
    /**
     * Gives access to the fragment whose backupCommand and hasSelection are read and written, and
     * to the switch that shows the outcome.
     */
    final BackupSwitchListener holder;
    /**
     * Typed backup name; it appears both in the command and in the switch label, with spaces
     * handled differently in each.
     */
    final String backupName;

    BackupSelectionDialog(BackupSwitchListener listener, int styleId, String name) {
        super(styleId);
        holder = listener;
        backupName = name;

    }

    @Override
    public void onNegativeActionClicked(DialogFragment fragment) {
        super.onNegativeActionClicked(fragment);
    }

    @Override
    public void onPositiveActionClicked(DialogFragment fragment) {
        super.onPositiveActionClicked(fragment);

        // The material library answers null when nothing is selected.
        CharSequence[] selectedValues = getSelectedValues() == null ? new CharSequence[0] : getSelectedValues();
        // Only partition options count as a selection; ticking just Enable Compression or Generate
        // MD5 leaves hasSelection as it was.
        if(Arrays.asList(selectedValues).contains("Boot") || Arrays.asList(selectedValues).contains("System") || Arrays.asList(selectedValues).contains("Cache") || Arrays.asList(selectedValues).contains("Data")) {
            holder.fragment.hasSelection = true;
        }
        if(holder.fragment.hasSelection) {
            // Append one flag letter per selected option
            for (CharSequence value : selectedValues) {
                // Letters follow the order of selectedValues, so Boot, Data, Generate MD5 yields
                // BDM.
                if (value.equals("Boot")) {
                    holder.fragment.backupCommand = holder.fragment.backupCommand + "B";
                }
                if (value.equals("Cache")) {
                    holder.fragment.backupCommand = holder.fragment.backupCommand + "C";
                }
                if (value.equals("Data")) {
                    holder.fragment.backupCommand = holder.fragment.backupCommand + "D";
                }
                if (value.equals("System")) {
                    holder.fragment.backupCommand = holder.fragment.backupCommand + "S";
                }
                if (value.equals("Enable Compression")) {
                    holder.fragment.backupCommand = holder.fragment.backupCommand + "O";
                }
                if (value.equals("Generate MD5")) {
                    holder.fragment.backupCommand = holder.fragment.backupCommand + "M";
                }
            }
            // Closes the flag string's quote and opens the name's, so flags BD and the name "my
            // backup" append BD" "my_backup, because each run of whitespace becomes one
            // underscore.
            holder.fragment.backupCommand = holder.fragment.backupCommand + "\" \"" + backupName.replaceAll("\\s+", "_");

            // An interrupted backup is only logged; the label below is updated either way.
            try {
                BackupUtils.runBackup(holder.fragment.backupCommand);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Here each single space is replaced, so "my  backup" shows as my__backup, while the
            // command got my_backup.
            holder.backupSwitch.setText("Backup Name: " + backupName.replace(" ", "_"));
        } else {
            // With nothing to back up, the switch is turned back off.
            holder.backupSwitch.setChecked(false);
            Toast toast = Toast.makeText(holder.fragment.getActivity(), "You didn't select anything to backup", Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
