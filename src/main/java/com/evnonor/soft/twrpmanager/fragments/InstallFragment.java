package com.evnonor.soft.twrpmanager.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evnonor.soft.twrpmanager.R;
import com.evnonor.soft.twrpmanager.utils.DialogHelper;
import com.evnonor.soft.twrpmanager.utils.RecoveryUtils;
import com.evnonor.soft.twrpmanager.utils.ZipFilePickerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Install screen. On creation it opens the zip picker at the storage root, where one or more zips
 * can be picked; Install then queues an "install" line for each in the recovery script, its path
 * stripped of the storage prefix as the restore screen strips it, and asks to reboot to recovery.
 */
public final class InstallFragment extends Fragment {
    /**
     * Paths from the latest picker result only. Each result replaces the list.
     */
    private final List<String> zips = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_install, container, false);

        // The picker opens each time this view is created, so coming back to the screen opens it
        // again.
        final Intent i = new Intent(getActivity(), ZipFilePickerActivity.class);
        i.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
        i.putExtra("nononsense.intent.MODE", 0);
        i.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getPath());
        // Request code 0 is what onActivityResult checks for.
        startActivityForResult(i, 0);

        final Button button = (Button) v.findViewById(R.id.button1);
        // Install stays disabled until a zip has been picked.
        button.setEnabled(false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (String zip : zips) {
                    // Each picked zip gets its own install line, in the order the picker returned
                    // them.
                    RecoveryUtils.addInstallCommand(RecoveryUtils.stripStoragePath(zip, getActivity()));
                }
                DialogHelper.showRebootConfirm(getActivity());
            }
        });
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is cleared on every result, so cancelling the picker also empties the selection
        // and disables Install.
        zips.clear();
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // Several zips come as the result's ClipData, one as its data Uri.
            final ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    // Only the Uri's path is kept. It is stripped of the storage prefix when
                    // Install is pressed.
                    zips.add(clip.getItemAt(i).getUri().getPath());
                }
            } else if (data.getData() != null) {
                zips.add(data.getData().getPath());
            }
        }
        // getView() is used here, so this needs the fragment's view to exist when the result
        // arrives.
        final TextView label = (TextView) getView().findViewById(R.id.txtLabel);
        label.setText(zips.isEmpty() ? getString(R.string.nothing_selected) : TextUtils.join("\n", zips));
        getView().findViewById(R.id.button1).setEnabled(!zips.isEmpty());
    }
}
