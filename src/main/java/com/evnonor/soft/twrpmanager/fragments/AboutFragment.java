/*
 * Builds the About preference screen from an XML resource. It fills in the app's version from the
 * package manager and the detected recovery version, and opens a web page or mail app when one of
 * four rows is tapped. onCreate binds five rows by key and registers this fragment as click
 * listener on every row except the app-version row. onPreferenceClick then matches the tapped row
 * by reference against those fields. onCreateView and onResume adjust the host activity's floating
 * action menu, so the activity must contain views with the ids content_frame and menu.
 */
package com.evnonor.soft.twrpmanager.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.evnonor.soft.twrpmanager.R;
import com.evnonor.soft.twrpmanager.utils.BaseFragment;
import com.evnonor.soft.twrpmanager.utils.RecoveryUtils;
import com.evnonor.soft.twrpmanager.utils.RootUtils;

/**
 * The About screen's rows; onPreferenceClick compares against this instance's preferences.
 */
public final class AboutFragment extends BaseFragment implements Preference.OnPreferenceClickListener {
    com.jenzz.materialpreference.Preference twrpVersionPreference;

    com.jenzz.materialpreference.Preference appVersionPreference;
    com.jenzz.materialpreference.Preference websitePreference;
    com.jenzz.materialpreference.Preference gPlusPreference;
    com.jenzz.materialpreference.Preference emailPreference;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.about_layout);

        final PreferenceScreen prefSet = getPreferenceScreen();

        // Each key must exist in about_layout as a material Preference; a missing key gives null,
        // and the listener calls below then throw.
        appVersionPreference = (com.jenzz.materialpreference.Preference) prefSet.findPreference("appVer");
        twrpVersionPreference = (com.jenzz.materialpreference.Preference) prefSet.findPreference("twrpVer");
        websitePreference = (com.jenzz.materialpreference.Preference) prefSet.findPreference("ourWebsite");
        gPlusPreference = (com.jenzz.materialpreference.Preference) prefSet.findPreference("gPlusCommunity");
        emailPreference = (com.jenzz.materialpreference.Preference) prefSet.findPreference("emailUs");

        twrpVersionPreference.setOnPreferenceClickListener(this);
        websitePreference.setOnPreferenceClickListener(this);
        gPlusPreference.setOnPreferenceClickListener(this);
        emailPreference.setOnPreferenceClickListener(this);

        // If the package lookup fails, the error is only printed and the app-version row keeps
        // whatever the layout XML gave it.
        try {
            final PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity()
                .getPackageName(), 0);
            appVersionPreference.setTitle(R.string.lbl_app_version);
            appVersionPreference.setSummary(pInfo.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        twrpVersionPreference.setTitle(R.string.lbl_twrp_version);

        // From Android 6.0 (M) on, recovery detection runs only when RecoveryUtils reports SELinux
        // as not enforcing; otherwise the row shows lbl_set_selinux and nothing is probed. Before
        // M, detection always runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final boolean selinux = RecoveryUtils.getSelinuxEnforcing();

            if (selinux) {
                twrpVersionPreference.setSummary(this.getString(R.string.lbl_set_selinux));

            } else {
                // checkRoot is called before detectRecoveryVersion in both branches, keeping the
                // same order on every path.
                RootUtils.checkRoot();

                final String version = RecoveryUtils.detectRecoveryVersion(getActivity());
                // A result beginning with the text "null" counts as not detected;
                // detectRecoveryVersion must return a non-null string, since startsWith on null
                // would throw.
                if (version.startsWith("null")) {
                    twrpVersionPreference.setSummary(this.getString(R.string.lbl_not_detected));

                } else {
                    twrpVersionPreference.setSummary(version);

                    final String[] tmp = version.split(" ");
                }

            }

        } else {
            RootUtils.checkRoot();

            final String version = RecoveryUtils.detectRecoveryVersion(getActivity());
            if (version.startsWith("null")) {
                twrpVersionPreference.setSummary(this.getString(R.string.lbl_not_detected));

            } else {
                twrpVersionPreference.setSummary(version);

                final String[] tmp = version.split(" ");
            }
        }

    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        final FrameLayout content = (FrameLayout) getActivity().findViewById(R.id.content_frame);

        final FloatingActionsMenu menu = (FloatingActionsMenu) getActivity().findViewById(R.id.menu);
        // The cast means the menu's parent must be a RelativeLayout, or this throws
        // ClassCastException.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menu.getLayoutParams();

        // The margin change is posted so it runs after the current layout pass, once the menu
        // already has its params.
        content.post(new Runnable() {
            @Override
            public void run() {
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    params.bottomMargin = 16;
                    menu.setLayoutParams(params);


            }
        });

        // container must be non-null here, or this call throws.
        container.invalidate();


        return view;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        // Rows are compared by identity, so only the exact instances stored in onCreate match.
        // Each match starts an ACTION_VIEW intent for a fixed URI. The email row uses a mailto URI
        // so a mail app handles it.
        if (preference == twrpVersionPreference) {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://twrp.me"));
            startActivity(intent);
        }

        if (preference == websitePreference) {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://appmaker.example"));
            startActivity(intent);
        }

        if (preference == gPlusPreference) {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://plus.google.com/communities/000000000000000000000"));
            startActivity(intent);
        }

        if (preference == emailPreference) {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("mailto:support@appmaker.example?subject=TWRP Manager (Root)"));
            startActivity(intent);
        }

        // Returning false leaves the click unconsumed, so the preference's default click handling
        // can still run.
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Sets the menu visible on every resume, so it shows whenever this screen comes to the
        // front, whatever state it was left in.
        final FloatingActionsMenu menu = (FloatingActionsMenu) getActivity().findViewById(R.id.menu);
        menu.setVisibility(View.VISIBLE);
    }

}
