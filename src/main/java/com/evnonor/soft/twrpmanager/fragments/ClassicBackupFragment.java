/*
 * Lets the user pick partitions and options for a recovery backup. A button builds a one-line
 * "backup" command from the checkboxes and the name field, appends it to the recovery script
 * through RecoveryUtils, then asks to reboot. onCreateView prepares the recovery directory and
 * script, sets a timestamp as the default name, restores saved checkbox states and may show a
 * one-time info dialog. onCheckedChanged saves each box's state under a key built from its label,
 * and onCreateView reads those keys back, so labels and stored keys must agree.
 */
package com.evnonor.soft.twrpmanager.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evnonor.soft.twrpmanager.R;
import com.evnonor.soft.twrpmanager.utils.DialogHelper;
import com.evnonor.soft.twrpmanager.utils.RecoveryUtils;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ClassicBackupFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private SharedPreferences prefs;
    private CheckBox dataCheckBox;
    private CheckBox systemCheckBox;
    private CheckBox cacheCheckBox;
    private CheckBox bootCheckBox;
    private CheckBox recoveryCheckBox;
    private CheckBox androidSecureCheckBox;
    private CheckBox md5CheckBox;
    private CheckBox compressionCheckBox;
    EditText backupNameField;
    String defaultBackupName;
    Button backupButton;
    /**
     * Starts true, but onCreateView always sets it to false before reading it.
     */
    private Boolean showAds = true;

    @Override
    public final void onCheckedChanged(final CompoundButton checkBoxSrc, final boolean isChecked) {
        // Nothing is stored unless the saveprefs setting is true. The key is "cb_" plus the box's
        // label with spaces turned to underscores; for example, a label "Android Secure" gives
        // cb_Android_Secure, the key read back in onCreateView.
        if (prefs.getBoolean("saveprefs", false)) {
            final SharedPreferences.Editor e = prefs.edit();
            e.putBoolean("cb_" + checkBoxSrc.getText().toString().replace(" ", "_"), isChecked);

            e.apply();

        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_classicbackup, container, false);

        // Both calls run on every view creation, before the button can add a command; any
        // exception is printed and the screen still loads.
        try {
            RecoveryUtils.createRecoveryDir();
            RecoveryUtils.removeRecoveryScript();

        } catch (Exception e) {
            e.printStackTrace();
        }

        final AdView adView = (AdView) rootView.findViewById(R.id.adView);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        dataCheckBox = (CheckBox) rootView.findViewById(R.id.chkdata);
        systemCheckBox = (CheckBox) rootView.findViewById(R.id.chksystem);
        bootCheckBox = (CheckBox) rootView.findViewById(R.id.chkboot);
        recoveryCheckBox = (CheckBox) rootView.findViewById(R.id.chkrecovery);
        cacheCheckBox = (CheckBox) rootView.findViewById(R.id.chkcache);
        androidSecureCheckBox = (CheckBox) rootView.findViewById(R.id.chkandsecure);
        md5CheckBox = (CheckBox) rootView.findViewById(R.id.chkskipmd5);
        compressionCheckBox = (CheckBox) rootView.findViewById(R.id.chkcompression);
        backupNameField = (EditText) rootView.findViewById(R.id.backupname);
        backupButton = (Button) rootView.findViewById(R.id.backup);

        //set default date for backup name
        defaultBackupName = new SimpleDateFormat("yyyy-MM-dd--HH-mm-ss").format(new Date());
        // The date pattern uses only digits and hyphens, so the default name has no spaces for the
        // command builder to replace.
        backupNameField.setText(defaultBackupName);

        // Listeners are attached before the saved states are restored below, so a restore that
        // changes a box also fires onCheckedChanged and writes the same value back.
        dataCheckBox.setOnCheckedChangeListener(this);
        systemCheckBox.setOnCheckedChangeListener(this);
        bootCheckBox.setOnCheckedChangeListener(this);
        recoveryCheckBox.setOnCheckedChangeListener(this);
        cacheCheckBox.setOnCheckedChangeListener(this);
        androidSecureCheckBox.setOnCheckedChangeListener(this);
        md5CheckBox.setOnCheckedChangeListener(this);
        compressionCheckBox.setOnCheckedChangeListener(this);


        backupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                //Build the right command for recovery script

                String command = "backup ";

                // Letters are appended in the fixed order D, S, B, C, R, A, O, whatever order the
                // boxes were ticked in.
                if (dataCheckBox.isChecked()) {
                    command += "D";
                }

                if (systemCheckBox.isChecked()) {
                    command += "S";
                }

                if (bootCheckBox.isChecked()) {
                    command += "B";
                }

                if (cacheCheckBox.isChecked()) {
                    command += "C";
                }

                if (recoveryCheckBox.isChecked()) {
                    command += "R";
                }

                if (androidSecureCheckBox.isChecked()) {
                    command += "A";
                }

                if (compressionCheckBox.isChecked()) {
                    command += "O";
                }

                // This box works the other way round from the rest: M is added only when it is
                // unchecked.
                if (!md5CheckBox.isChecked()) {
                    command += "M";
                }

                // The result looks like: backup DBM my_backup for Data and Boot checked, MD5
                // unchecked, and the name "my backup". Spaces in the name become underscores.
                command += " " + backupNameField.getText().toString().replace(" ", "_");

                //Add command to recovery script

                try {
                    // If writing the command fails, the error is only printed and the reboot
                    // prompt still appears.
                    RecoveryUtils.addScriptCommand(command);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DialogHelper.showRebootConfirm(getActivity());

            }
        });

        // An app-private file named after the package, separate from the default preferences that
        // hold the checkbox states.
        final SharedPreferences packageSettings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        if (packageSettings.getBoolean("disableAds", false)) {
            showAds = false;
        }

        packageSettings.getBoolean("allOwned", false);

        // ads stay off no matter what was bought
        showAds = false;

        if (showAds) {
            try {
                final AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

            } catch (final Exception e) {
                System.out.println("Cannot create ads");
            }

        } else {
            adView.setVisibility(View.GONE);

        }


        final SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Any value other than "checked", including the default used when the key is absent, shows
        // the info dialog on this visit.
        final String checked = pref.getString("backupmessage", "NOT checked");

        if (!checked.equals("checked")) {

            // runnableYes has an empty body, so it stores nothing and the dialog returns on the
            // next visit. Only runnableNo writes backupmessage as "checked".
            final Runnable runnableYes = new Runnable() {
                @Override
                public final void run() {


                }
            };

            final Runnable runnableNo = new Runnable() {
                @Override
                public final void run() {
                    final SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("backupmessage", "checked");
                    editor.apply();

                }
            };

            DialogHelper.showConfirmDialog(getActivity(), getActivity().getString(R.string.ok), getActivity().getString(R.string.lbl_dont_show), getActivity().getString(R.string.lbl_classic_dialog), runnableYes, runnableNo);

        }

        // All defaults are false, so with saveprefs on but nothing stored yet, every box starts
        // unchecked. These keys must match the ones onCheckedChanged builds from the labels.
        if (prefs.getBoolean("saveprefs", false)) {
            dataCheckBox.setChecked(prefs.getBoolean("cb_Data", false));

            systemCheckBox.setChecked(prefs.getBoolean("cb_System", false));
            bootCheckBox.setChecked(prefs.getBoolean("cb_Boot", false));

            cacheCheckBox.setChecked(prefs.getBoolean("cb_Cache", false));
            recoveryCheckBox.setChecked(prefs.getBoolean("cb_Recovery", false));

            androidSecureCheckBox.setChecked(prefs.getBoolean("cb_Android_Secure", false));
            compressionCheckBox.setChecked(prefs.getBoolean("cb_Enable_Compression", false));

            md5CheckBox.setChecked(prefs.getBoolean("cb_Generate_MD5", false));


        }


        final FloatingActionsMenu menu = (FloatingActionsMenu) getActivity().findViewById(R.id.menu);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menu.getLayoutParams();


        // Posted so the ad view has been laid out and its height is known. The menu's bottom
        // margin becomes that height plus 16, which lifts the menu above the ad area.
        adView.post(new Runnable() {
            @Override
            public void run() {

                    params.bottomMargin = adView.getHeight() + 16;
                    menu.setLayoutParams(params);


            }
        });

        container.invalidate();

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();

        final FloatingActionsMenu menu = (FloatingActionsMenu) getActivity().findViewById(R.id.menu);
        // Sets the menu visible on every resume, so it shows whenever this page is in front.
        menu.setVisibility(View.VISIBLE);
    }

    /**
     * Dialog builder whose negative action stores the same backupmessage flag that runnableNo
     * does, which stops the info dialog from appearing again. Its positive action only runs the
     * default behaviour. It reaches the activity through the stored fragment, so it must be used
     * while that fragment is attached.
     */
    static class BackupMessageDialogBuilder extends SimpleDialog.Builder {
        final ClassicBackupFragment fragment;

        BackupMessageDialogBuilder(ClassicBackupFragment fragment) {
            super(R.style.SimpleDialogLight);
            this.fragment = fragment;
        }

        @Override
        public void onNegativeActionClicked(DialogFragment dialogFragment) {
            // The preferences file is named after the package, so the flag is shared app-wide.
            SharedPreferences.Editor editor = fragment.getActivity().getSharedPreferences(fragment.getActivity().getPackageName(), Context.MODE_PRIVATE).edit();
            editor.putString("backupmessage", "checked");
            editor.apply();
            super.onNegativeActionClicked(dialogFragment);
        }

        @Override
        public void onPositiveActionClicked(DialogFragment dialogFragment) {
            super.onPositiveActionClicked(dialogFragment);
        }
    }
}
