package com.nononsenseapps.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the nononsense file picker library (not served here): a small working picker of
 * folders and files. It reads the extras its callers pass: START_PATH (where it opens; the storage
 * root otherwise), MODE (0 a file, 1 a folder, 2 either), ALLOW_MULTIPLE (files are ticked, then
 * Select), ALLOW_CREATE_DIR (not offered here). Tapping a folder opens it, ".." goes up; in folder
 * mode Select picks the folder shown. The chosen path comes back as the result's data Uri, several
 * as its ClipData; Back cancels.
 */
public class FilePickerActivity extends Activity {
    public static final String EXTRA_START_PATH = "nononsense.intent.START_PATH";
    public static final String EXTRA_MODE = "nononsense.intent.MODE";
    /**
     * This stub never reads the ALLOW_CREATE_DIR extra, so passing true changes nothing here,
     * unlike the library's picker, which then offers a button for making a new folder.
     */
    public static final String EXTRA_ALLOW_CREATE_DIR = "nononsense.intent.ALLOW_CREATE_DIR";
    public static final String EXTRA_ALLOW_MULTIPLE = "android.intent.extra.ALLOW_MULTIPLE";
    public static final int MODE_FILE = 0;
    public static final int MODE_DIR = 1;
    public static final int MODE_FILE_AND_DIR = 2;

    private File folder;
    private int mode;
    private boolean multiple;
    private final List<File> entries = new ArrayList<>();
    private TextView pathView;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_FILE);
        multiple = getIntent().getBooleanExtra(EXTRA_ALLOW_MULTIPLE, false);
        String start = getIntent().getStringExtra(EXTRA_START_PATH);
        folder = start != null ? new File(start) : Environment.getExternalStorageDirectory();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        listView = new ListView(this);
        listView.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        Button select = new Button(this);
        select.setText("Select");
        select.setVisibility(mode != MODE_FILE || multiple ? View.VISIBLE : View.GONE);
        layout.addView(pathView);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(select);
        setContentView(layout);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File entry = entries.get(position);
                if (entry.isDirectory()) {
                    folder = entry;
                    show();
                } else if (!multiple) {
                    finishWith(Arrays.asList(entry));
                }
            }
        });
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<File> chosen = new ArrayList<>();
                for (int i = 0; i < entries.size(); i++) {
                    if (listView.isItemChecked(i) && !entries.get(i).isDirectory()) {
                        chosen.add(entries.get(i));
                    }
                }
                if (chosen.isEmpty() && mode != MODE_FILE) {
                    chosen.add(folder);
                }
                if (!chosen.isEmpty()) {
                    finishWith(chosen);
                }
            }
        });
        show();
    }

    /**
     * Whether a file is offered in the list; folders always are. A picker for one kind of file
     * narrows this.
     */
    protected boolean accept(File file) {
        return mode != MODE_DIR;
    }

    private void show() {
        entries.clear();
        List<String> names = new ArrayList<>();
        if (folder.getParentFile() != null) {
            entries.add(folder.getParentFile());
            names.add("..");
        }
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory() || accept(file)) {
                    entries.add(file);
                    names.add(file.getName() + (file.isDirectory() ? "/" : ""));
                }
            }
        }
        pathView.setText(folder.getAbsolutePath());
        listView.clearChoices();
        listView.setAdapter(new ArrayAdapter<>(this, multiple ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, names));
    }

    private void finishWith(List<File> chosen) {
        Intent result = new Intent();
        result.setData(Uri.fromFile(chosen.get(0)));
        if (multiple) {
            ClipData clip = ClipData.newRawUri(null, Uri.fromFile(chosen.get(0)));
            for (int i = 1; i < chosen.size(); i++) {
                clip.addItem(new ClipData.Item(Uri.fromFile(chosen.get(i))));
            }
            result.setClipData(clip);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
