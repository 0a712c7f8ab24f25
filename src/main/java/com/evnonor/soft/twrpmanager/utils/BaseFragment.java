package com.evnonor.soft.twrpmanager.utils;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A support-library Fragment that holds a preference screen (the framework's PreferenceFragment is
 * no support Fragment): preferences come from an xml screen, are found by key, and show as the rows
 * of its list; tapping a row reaches the preference's OnPreferenceClickListener.
 */
public class BaseFragment extends Fragment {
    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;
    private ListView listView;

    /**
     * Can be called before or after the view exists; bind() attaches the list once both are there.
     */
    public void addPreferencesFromResource(int preferencesResId) {
        if (preferenceManager == null) {
            preferenceManager = new PreferenceManager(getActivity(), 100);
        }
        // The current screen is passed in, so a later resource is inflated into it.
        preferenceScreen = preferenceManager.inflateFromResource(getActivity(), preferencesResId, preferenceScreen);
        bind();
    }

    public Preference findPreference(CharSequence key) {
        // Null until a resource has been added.
        return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
    }

    public PreferenceScreen getPreferenceScreen() {
        return preferenceScreen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        // The screen may already be inflated, so the new list is bound at once.
        bind();
        return listView;
    }

    private void bind() {
        // Does nothing until both the list and the screen exist, whichever comes second.
        if (listView != null && preferenceScreen != null) {
            preferenceScreen.bind(listView);
        }
    }
}
