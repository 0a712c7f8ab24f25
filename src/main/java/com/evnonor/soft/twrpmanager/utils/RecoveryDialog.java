/*
 * Shows a list of devices fetched as JSON plus a final "not listed" row, and returns the user's
 * pick to the caller. onCreate presets a cancelled result, fetches on a background thread and
 * passes the devices array to show on the UI thread. show fills names and codenames side by side,
 * and onListItemClick indexes both by row position.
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
 * Lets the user choose the phone from the devices the download server serves (json.php lists
 * them), or say that it is not listed. Hands back "result" (the device's name, or "null"),
 * "codename" and "needsupport", and keeps the choice for the install recovery screen's next start.
 */
public class RecoveryDialog extends ListActivity {
    /**
     * names and codenames stay the same length and order; row i shows names[i], and the extra last
     * row has no entry in either.
     */
    private final List<String> names = new ArrayList<>();
    private final List<String> codenames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lbl_choose_device);
        // Preset so that leaving with Back gives RESULT_CANCELED with result "null", the same
        // value the not-listed row sends.
        setResult(RESULT_CANCELED, new Intent().putExtra("result", "null"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject json = JsonFetcher.fetchJson("http://download.appserver.example/json.php");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed fetch (null) or JSON without a devices array reaches show as
                        // null, and the list then holds only the not-listed row.
                        show(json == null ? null : json.optJSONArray("devices"));
                    }
                });
            }
        }).start();
    }

    private void show(JSONArray devices) {
        for (int i = 0; devices != null && i < devices.length(); i++) {
            names.add(devices.optJSONObject(i).optString("name"));
            codenames.add(devices.optJSONObject(i).optString("codename"));
        }
        List<String> rows = new ArrayList<>(names);
        rows.add(getString(R.string.lbl_device_not_listed));
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void onListItemClick(ListView list, View row, int position, long id) {
        Intent result = new Intent();
        // Positions below names.size() are devices and the one row after them is the not-listed
        // row: with three devices, position 3 is not-listed.
        if (position < names.size()) {
            result.putExtra("result", names.get(position)).putExtra("codename", codenames.get(position));
            // apply writes the preferences in the background, so finish can follow straight away.
            getSharedPreferences("install", MODE_PRIVATE).edit().putString("device", names.get(position))
                    .putString("codename", codenames.get(position)).apply();
        } else {
            result.putExtra("result", "null").putExtra("needsupport", true);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
