package com.evnonor.soft.twrpmanager.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.evnonor.soft.twrpmanager.R;

/**
 * The Backup screen's second tab: backs partitions up while the phone runs. Tapping the storage
 * line picks where the backup goes (StorageSelectionDialog); switching the backup on asks what to
 * back up (BackupSelectionDialog), which hands it with the typed name to BackupUtils.runBackup.
 */
public final class LiveBackupFragment extends Fragment {
    /**
     * The array is indexed by storageLocation - 1. For example, storageLocation 2 gives
     * "External".
     */
    public static final String[] STORAGES = {"Internal", "External", "USB-OTG"};
    /**
     * 1 internal storage, 2 external SD, 3 USB-OTG (STORAGES); read by BackupUtils when the backup
     * starts.
     */
    public static int storageLocation = 1;
    /**
     * The hosting activity, set in onCreateView like BackupTabsFragment's; the backup starts from it.
     */
    public static Context activity;
    TextView storageText;
    EditText nameText;
    /**
     * Built by BackupSelectionDialog: one letter per choice, then '" "' and the backup name.
     */
    String backupCommand = "";
    /**
     * This is cleared together with backupCommand whenever the switch is turned on.
     */
    boolean hasSelection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_live_backup, container, false);
        activity = getActivity();
        storageText = (TextView) rootView.findViewById(R.id.storageText);
        // A storageLocation outside 1 to 3 throws here. It is static, so the chosen storage stays
        // set when this fragment is recreated.
        storageText.setText("Storage: " + STORAGES[storageLocation - 1]);
        storageText.setOnClickListener(new StorageClickListener(this));
        nameText = (EditText) rootView.findViewById(R.id.backupName);
        Switch backupSwitch = (Switch) rootView.findViewById(R.id.backupSwitch);
        // The listener gets the fragment so it can reset its fields and read the typed name.
        backupSwitch.setOnCheckedChangeListener(new BackupSwitchListener(this, backupSwitch));
        return rootView;
    }
}
