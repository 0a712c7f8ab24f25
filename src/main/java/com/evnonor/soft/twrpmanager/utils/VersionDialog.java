/*
 * Fetches the recovery image file names for one device codename off the UI thread, lists them, and
 * returns the tapped name as "filename". The result is preset to cancelled with "null", so leaving
 * with Back gives the caller that value.
 */
package com.evnonor.soft.twrpmanager.utils;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evnonor.soft.twrpmanager.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose a recovery image among those the download server holds for the device
 * (extra "device", its codename), newest first. Hands back "filename" (or "null").
 */
public class VersionDialog extends ListActivity {
    private final List<String> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lbl_choose_version);
        setResult(RESULT_CANCELED, new Intent().putExtra("filename", "null"));
        final String device = getIntent().getStringExtra("device");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The codename from the "device" extra is appended to the query unchanged.
                final JSONObject json = JsonFetcher.fetchJson("http://download.appserver.example/json.php?dev=" + device);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed fetch or a missing files array gives an empty list, where only
                        // Back returns, with the preset "null".
                        show(json == null ? null : json.optJSONArray("files"));
                    }
                });
            }
        }).start();
    }

    private void show(JSONArray names) {
        for (int i = 0; names != null && i < names.length(); i++) {
            files.add(names.optString(i));
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, files));
    }

    @Override
    protected void onListItemClick(ListView list, View row, int position, long id) {
        // files holds exactly the rows shown, so the position indexes it directly.
        setResult(RESULT_OK, new Intent().putExtra("filename", files.get(position)));
        finish();
    }
}
