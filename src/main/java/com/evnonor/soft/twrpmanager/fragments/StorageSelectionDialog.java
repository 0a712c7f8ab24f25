/*
 * Maps the storage option picked in a single-choice dialog to LiveBackupFragment's static
 * storageLocation code and shows it in the fragment's storage label. After that, it lets the
 * library run its default positive action.
 */
package com.evnonor.soft.twrpmanager.fragments;

import com.evnonor.soft.twrpmanager.R;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

/**
 * Dialog builder for the storage selection
 */
class StorageSelectionDialog extends SimpleDialog.Builder {
    final StorageClickListener holder;

    StorageSelectionDialog(StorageClickListener listener) {
        super(R.style.SimpleDialogLight);

        holder = listener;
    }

    @Override
    public void onNegativeActionClicked(DialogFragment fragment) {
        super.onNegativeActionClicked(fragment);
    }

    @Override
    public void onPositiveActionClicked(DialogFragment fragment) {
        // Index to code: 0 gives 1 (Internal), 1 gives 2 (External) and 2 gives 3 (USB-OTG); any
        // other index changes neither the code nor the label.
        switch (getSelectedIndex()) {
            case 0: {
                // storageLocation is static, so the choice is shared by every LiveBackupFragment
                // instance and outlives this dialog.
                LiveBackupFragment.storageLocation = 1;
                holder.fragment.storageText.setText("Storage: Internal");
                break;
            }
            case 1: {
                LiveBackupFragment.storageLocation = 2;
                holder.fragment.storageText.setText("Storage: External");
                break;
            }
            case 2: {
                LiveBackupFragment.storageLocation = 3;
                holder.fragment.storageText.setText("Storage: USB-OTG");
                break;
            }
        }
        super.onPositiveActionClicked(fragment);
    }
}
