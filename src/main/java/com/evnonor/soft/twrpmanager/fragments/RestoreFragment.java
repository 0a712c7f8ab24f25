/*
 * Lets the user pick a TWRP backup folder and hands it to RestoreAlert. onCreateView first hides
 * or loads the ad banner based on saved purchase flags. It then looks for a start folder under
 * external storage, stores it in backupDir and opens the folder picker with request code 0.
 * onActivityResult accepts a folder only if it holds an entry whose name contains ".win", writing
 * its path into txtLabel and enabling button1. The button reads that label back, so the label is
 * the only record of the chosen path.
 */
package com.evnonor.soft.twrpmanager.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evnonor.soft.twrpmanager.R;
import com.evnonor.soft.twrpmanager.RestoreAlert;
import com.evnonor.soft.twrpmanager.utils.RecoveryUtils;
import com.evnonor.soft.twrpmanager.utils.ZipFilePickerActivity;
import com.nononsenseapps.filepicker.FilePickerActivity;

import java.io.File;

public final class RestoreFragment extends Fragment {
    /**
     * Set in onCreateView before the first picker launch, so onActivityResult can reopen the
     * picker at the same folder.
     */
    protected File backupDir;
    private boolean adsEnabled = true;

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Both views are looked up on the host activity, not on the inflated view, so this needs
        // the fragment to still be attached.
        final TextView textView = (TextView) getActivity().findViewById(R.id.txtLabel);
        final Button button = (Button) getActivity().findViewById(R.id.button1);

        // The RestoreAlert launch uses request code 1, so any result it returns lands in the else
        // branch below and clears the selection.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            final Uri uri = data.getData();
            final File folder = new File(uri.getPath());
            boolean selectable = false;

            // A folder counts as a backup when any direct entry matches, for example a file named
            // "data.ext4.win000".
            for (final File f : folder.listFiles()) {
                final String name = f.getName();

                final String[] arr = {".win"};

                // The loop covers only index 0, the single suffix in arr, and matches it anywhere
                // in the name rather than only at the end.
                for (int i = 0; i <= 0; i++) {
                    if (name.contains(arr[i])) {
                        selectable = true;
                        break;
                    }
                }
            }

            if (!selectable) {
                Toast.makeText(getActivity(), R.string.nobackup, Toast.LENGTH_SHORT).show();
                // The picker is reopened at backupDir with the same extras as the first launch, so
                // the user stays in the pick loop until a backup folder is chosen or the picker is
                // cancelled.
                final Intent i = new Intent(getActivity(), FilePickerActivity.class);
                i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
                i.putExtra("nononsense.intent.MODE", 1);
                i.putExtra("nononsense.intent.START_PATH", backupDir.toString());
                startActivityForResult(i, 0);
            } else {
                textView.setText(uri.getPath());
                button.setEnabled(true);
            }
        } else {
            // Cancel or any other result clears the label, so the button has nothing to restore.
            textView.setText("Nothing selected");
            button.setEnabled(false);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_restore, container, false);

        // Purchase flags live in a private preferences file named after the app's package.
        final SharedPreferences shared = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        final AdView mAdView = (AdView) v.findViewById(R.id.adView);

        //purchase checks
        if (shared.getBoolean("disableAds", false)) adsEnabled = false;

        // Missing keys default to false for "disableAds" but to true for "allOwned", so the banner
        // loads only when "allOwned" is stored as false and "disableAds" is not true.
        if (shared.getBoolean("allOwned", true)) adsEnabled = false;

        if (adsEnabled) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            } catch (Exception e) {
                // A failed ad load is only printed, and the banner view stays visible.
                System.out.println("Cannot create ads");
            }
        } else {
            mAdView.setVisibility(View.GONE);
        }

        // The search starts at the storage root and narrows down. For example, it goes to
        // TWRP/BACKUPS and then to the child named after Build.SERIAL if one exists. It stays at
        // BACKUPS when no child matches, and falls back to the root when TWRP exists without
        // BACKUPS.
        File backUpDir = Environment.getExternalStorageDirectory();
        try {
            if (backUpDir.exists() && backUpDir.listFiles().length > 0) {

                for (final File f : backUpDir.listFiles()) {
                    if (f.getName().equals("TWRP")) {
                        backUpDir = new File(f.getAbsolutePath() + "/BACKUPS");
                        if (backUpDir.exists()) {
                            final String serial = Build.SERIAL;
                            for (final File child : backUpDir.listFiles()) {
                                if (child.getName().equals(serial)) {
                                    backUpDir = child;
                                }
                            }
                        } else {
                            backUpDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
                        }
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        backupDir = backUpDir;

        final Intent i = new Intent(getActivity(), ZipFilePickerActivity.class);
        i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
        i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
        i.putExtra("nononsense.intent.MODE", 1);

        // The start path is passed only for an existing directory; otherwise the picker opens at
        // its own default.
        if (backupDir.exists() && backupDir.isDirectory()) {
            i.putExtra("nononsense.intent.START_PATH", backupDir.toString());
        }

        // The picker opens as soon as the view is built, and its result comes back to
        // onActivityResult as request code 0.
        startActivityForResult(i, 0);

        final Button button = (Button) v.findViewById(R.id.button1);
        // The button stays off until onActivityResult has accepted a backup folder.
        button.setEnabled(false);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final TextView textView = (TextView) getActivity().findViewById(R.id.txtLabel);
                final Intent intent = new Intent(getActivity(), RestoreAlert.class);
                // The restore screen receives the label text both as it is and after
                // RecoveryUtils.stripStoragePath.
                intent.putExtra("path", textView.getText().toString());
                intent.putExtra("stripped", RecoveryUtils.stripStoragePath(textView.getText().toString(), getActivity()));
                startActivityForResult(intent, 1);
            }
        });

        final FloatingActionsMenu menuMultipleActions = (FloatingActionsMenu) getActivity().findViewById(R.id.menu);

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuMultipleActions.getLayoutParams();

        // A one-element array lets the Runnable below store the height, since anonymous classes
        // can only capture effectively final locals.
        final int[] bannerHeight = new int[1];

        // The banner height is known only after layout, hence the post. A GONE banner measures 0,
        // which leaves a 16 pixel margin under the menu.
        mAdView.post(new Runnable() {
            @Override
            public void run() {
                bannerHeight[0] = mAdView.getHeight();
                params.bottomMargin = bannerHeight[0] + 16;
                menuMultipleActions.setLayoutParams(params);
            }
        });

        container.invalidate();
        return v;
    }

    @Override
    public final void onResume() {
        // Shows the activity's floating menu again each time this screen resumes.
        super.onResume();
        ((FloatingActionsMenu) getActivity().findViewById(R.id.menu)).setVisibility(View.VISIBLE);
    }
}
