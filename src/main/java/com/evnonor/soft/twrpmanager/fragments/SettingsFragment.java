/*
 * Settings screen built from an XML preference resource. onCreate routes clicks on five
 * preferences to onPreferenceClick and fills the storage summaries from the "storage" preferences
 * file. The two storage entries share one folder picker on request code 0, and the static
 * pickedStorage tells onActivityResult which key receives the chosen path. Restoring purchases
 * launches RestorePurchasedActivity, schedules MainActivity to start again and ends the process.
 * The start-screen entry saves a chosen index in the default preferences. onCreateView installs a
 * back handler that re-enables MainActivity's settings menu item.
 */
package com.evnonor.soft.twrpmanager.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evnonor.soft.twrpmanager.MainActivity;
import com.evnonor.soft.twrpmanager.R;
import com.evnonor.soft.twrpmanager.utils.BackStackPopper;
import com.evnonor.soft.twrpmanager.utils.BaseFragment;
import com.evnonor.soft.twrpmanager.utils.PurchaseActivity;
import com.evnonor.soft.twrpmanager.RestorePurchasedActivity;
import com.evnonor.soft.twrpmanager.utils.ZipFilePickerActivity;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;

public final class SettingsFragment extends BaseFragment implements
        Preference.OnPreferenceClickListener {

    private FragmentActivity hostActivity;

    SharedPreferences storagePrefs;
    SharedPreferences defaultPrefs;
    Preference externalSdPref;
    Preference usbOtgPref;
    Preference restorePurchasesPref;
    Preference purchasePref;
    Preference startScreenPref;

    /**
     * 1 means External SD and 2 means USB-OTG. It is static, so it holds across fragment
     * re-creation while the picker is open, and any value other than 1 is saved under USB-OTG.
     */
    static int pickedStorage = 0;

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            final Uri uri = data.getData();
            if (pickedStorage == 1) {
                final SharedPreferences storePrefs = getActivity().getSharedPreferences("storage", Context.MODE_PRIVATE);
                final SharedPreferences.Editor edit = storePrefs.edit();
                // Both apply calls go through the same editor, so hasExternal becomes true after
                // either storage choice.
                edit.putString("ExternalSD", uri.getPath()).apply();
                externalSdPref.setSummary(uri.getPath());
                edit.putBoolean("hasExternal", true).apply();
            } else {
                final SharedPreferences storePrefs = getActivity().getSharedPreferences("storage", Context.MODE_PRIVATE);
                final SharedPreferences.Editor edit = storePrefs.edit();
                edit.putString("USB-OTG", uri.getPath()).apply();
                usbOtgPref.setSummary(uri.getPath());
                edit.putBoolean("hasExternal", true).apply();
            }
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.fragment_settings);

        externalSdPref = findPreference("ExternalSD");
        externalSdPref.setOnPreferenceClickListener(this);
        usbOtgPref = findPreference("USB-OTG");
        usbOtgPref.setOnPreferenceClickListener(this);
        restorePurchasesPref = findPreference("restorepurchases");
        restorePurchasesPref.setOnPreferenceClickListener(this);
        purchasePref = findPreference("purchase");
        purchasePref.setOnPreferenceClickListener(this);
        startScreenPref = findPreference("startscreen");
        startScreenPref.setOnPreferenceClickListener(this);

        storagePrefs = getActivity().getSharedPreferences("storage",
                Context.MODE_PRIVATE);

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // A summary stays empty until a path has been saved for that key.
        usbOtgPref.setSummary(storagePrefs.getString("USB-OTG", ""));

        externalSdPref.setEnabled(true);
        externalSdPref.setSummary(storagePrefs.getString("ExternalSD", ""));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        hostActivity = getActivity();
        ((MainActivity) hostActivity).setBackHandler(new BackStackPopper(hostActivity) {
            @Override
            public void handleBack() {
                MainActivity.settingsMenuItem.setEnabled(true);
                super.handleBack();
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        // These checks are separate ifs, but each preference object is distinct, so one click
        // matches at most one branch.
        if (preference == externalSdPref) {
            pickedStorage = 1;
            Intent i = new Intent(getActivity(), ZipFilePickerActivity.class);
            i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
            i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
            i.putExtra("nononsense.intent.MODE", 1);
            startActivityForResult(i, 0);
        }
        if (preference == purchasePref) {
            final Intent intent = new Intent(getActivity(), PurchaseActivity.class);
            startActivity(intent);
        }
        if (preference == usbOtgPref) {
            pickedStorage = 2;
            Intent i = new Intent(getActivity(), ZipFilePickerActivity.class);
            i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
            i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
            i.putExtra("nononsense.intent.MODE", 1);
            startActivityForResult(i, 0);
        }
        if (preference == restorePurchasesPref) {
            Intent intent = new Intent(getActivity(), RestorePurchasedActivity.class);
            intent.putExtra("from_settings", "yes");
            startActivity(intent);
            // The process is ended right after the toast. The AlarmManager entry, 100 ms ahead, is
            // what restarts MainActivity, and FLAG_CANCEL_CURRENT replaces any earlier pending
            // intent with the same id.
            Context mContext = getActivity();
            Toast.makeText(getActivity(), "Any purchases found have been restored", Toast.LENGTH_LONG).show();
            Intent mStartActivity = new Intent(mContext, MainActivity.class);
            int mPendingIntentId = 123456;
            PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, mPendingIntentId,
                    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                    mPendingIntent);
            System.exit(0);
        }
        if (preference == startScreenPref) {
            final String[] items = getResources().getStringArray(R.array.screens);
            // Theme 0 selects the light dialog style; any other theme gets the default style.
            final int currentTheme = ThemeManager.getInstance().getCurrentTheme();
            boolean lightTheme = currentTheme == 0;

            SimpleDialog.Builder builder;
            if (lightTheme)
                builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                    @Override
                    public void onNegativeActionClicked(DialogFragment fragment) {
                        super.onNegativeActionClicked(fragment);
                    }

                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {

                        // Stores the index into R.array.screens that the user selected.
                        defaultPrefs.edit().putInt("startscreen", getSelectedIndex()).apply();

                        try {
                            // Sleeps 500 ms on the UI thread before closing the dialog.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        fragment.dismiss();
                    }
                };
            else
                builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
                    @Override
                    public void onNegativeActionClicked(DialogFragment fragment) {
                        super.onNegativeActionClicked(fragment);
                    }

                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {

                        defaultPrefs.edit().putInt("startscreen", getSelectedIndex()).apply();

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        fragment.dismiss();
                    }
                };

            // Index 5 is preselected when no start screen has been saved yet.
            builder.items(items, defaultPrefs.getInt("startscreen", 5))
                    .title("Select Your Default Screen")
                    .positiveAction("OK")
                    .negativeAction("CANCEL");

            DialogFragment fragment = DialogFragment.newInstance(builder);
            fragment.show(getFragmentManager(), null);
        }
        // Returning false tells Android the click was not consumed, so default preference handling
        // still runs.
        return false;
    }

}
