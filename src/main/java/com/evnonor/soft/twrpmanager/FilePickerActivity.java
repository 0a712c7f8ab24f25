/*
 * Lets a caller pick files or a directory and returns the choice in the file_path extra. Intent
 * extras set the start folder, hidden-file display, accepted extensions, single or multiple
 * selection, and files-only or directories-only mode. Taps toggle selection in FilePickerAdapter
 * and, in single-select mode, finish at once through finishWithSelection, which returns the
 * selected files with RESULT_OK. refreshList rebuilds the shared files list on each resume, so the
 * first listing appears when onResume follows onCreate.
 */
package com.evnonor.soft.twrpmanager;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FilePickerActivity extends ListActivity{
	static SharedPreferences prefs;
	private static String rootPath = "/sdcard/";
	protected boolean singleSelect = true;
	protected int selectionMode = 0;
	protected File currentDir;
	protected ArrayList files;
	protected FilePickerAdapter adapter;
	protected boolean showHidden = false;
	protected String[] extensions;
	SharedPreferences.Editor editor;
	
	//returns the selected files to the caller
    final void finishWithSelection() {
    	// With nothing selected a toast is shown and the screen stays open instead of returning an
    	// empty result.
    	if(adapter.getSelectedFiles().size()<1){
    		Toast.makeText(this, "Nothing Selected", Toast.LENGTH_SHORT).show();
    	}else{
	        Intent intent = new Intent();
	        // The caller reads whatever getSelectedFiles returns under the same "file_path" key.
	        intent.putExtra("file_path", adapter.getSelectedFiles());
	        setResult(RESULT_OK, intent);
	        finish();
    	}
    }
	
	protected void refreshList() {
		this.files.clear();
		adapter.clearItems();
		
		File[] dirs;
		if ((this.extensions != null) && (this.extensions.length > 0)) {
			PickerExtensionFilter filter = new PickerExtensionFilter(this, this.extensions);
			dirs = this.currentDir.listFiles(filter);
		} else {
			dirs = this.currentDir.listFiles();
		}
		
		// listFiles gives null for an unreadable folder, and that case leaves the list empty.
		if ((dirs != null) && (dirs.length > 0)) {
			for (File file: dirs) {
				if (((!file.isHidden()) || (this.showHidden))) {
					//selection mode 2 lists directories only
					if (!file.isFile() || (this.selectionMode != 2)) {
					
						this.files.add(file);
					}
				}
			}
			
			Collections.sort(this.files, new PickerSortComparator(this));
		}	
		
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// Back climbs until the filesystem root, whose parent is null, then closes without setting
		// a result.
		if (this.currentDir.getParentFile() != null) {
			this.currentDir = this.currentDir.getParentFile();
			this.refreshList();
		} else {
			this.finish();
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        setContentView(R.layout.list_holder);

        this.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View emptyView = inflater.inflate(R.layout.file_picker_empty_view, null);
		((ViewGroup) getListView().getParent()).addView(emptyView);
		getListView().setEmptyView(emptyView);
        
        setTitle(rootPath);
        
        // A file_path extra, checked below, replaces this starting folder.
        this.currentDir = new File(rootPath);
        this.files = new ArrayList();
        this.adapter = new FilePickerAdapter(this, this, this.files);
        setListAdapter(this.adapter);
        
        this.extensions = new String[]{};
        if (getIntent().hasExtra("only_directories")) {
        	Toast.makeText(getApplicationContext(), "Long-press on the chosen directory", Toast.LENGTH_SHORT).show();
        }
        if (getIntent().hasExtra("file_path")) {
        	currentDir = new File(getIntent().getStringExtra("file_path"));
        }
        this.showHidden = getIntent().getBooleanExtra("show_hidden_files", false);
        if (getIntent().hasExtra("accepted_file_extensions")) {
        	ArrayList<String> extensionsList = getIntent().getStringArrayListExtra("accepted_file_extensions");
        	this.extensions = extensionsList.toArray(new String[extensionsList.size()]);
        }
        
        // Single select is the default; a true select_multiple turns it off.
        this.singleSelect = !getIntent().getBooleanExtra("select_multiple", false);
        if (getIntent().getBooleanExtra("only_files", false)){
        	this.selectionMode = 1;
        }
        // only_directories is checked last, so if both flags are true, mode 2 wins.
        if (getIntent().getBooleanExtra("only_directories", false)) {
            this.selectionMode = 2;
        }         
        
        //long click on list item will select it
    	getListView().setLongClickable(true);
    	getListView().setOnItemLongClickListener(new FilePickerLongClickListener(this));
        
        Button btnInternal = (Button) findViewById(R.id.btnInternal);
        btnInternal.setOnClickListener(new FilePickerInternalListener(this));
        
        Button btnExternal = (Button) findViewById(R.id.btnExternal);
        btnExternal.setOnClickListener(new FilePickerExternalListener(this));
        
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        File file = (File) l.getItemAtPosition(position);
        // Mode 2 ignores taps on files, and in single-select a tap toggles the file and returns it
        // straight away. Anything that is not a file is treated as a folder to enter.
        if (file.isFile()) {
            if ((this.selectionMode == 0) || (this.selectionMode == 1)) {
            	adapter.toggleSelection(file);
            	if(this.singleSelect)
            		finishWithSelection(); //if it is picking only one thing
            }
            
        } else {
            //update the title
            this.currentDir = file;
            this.setTitle(file.getAbsolutePath());
            this.refreshList();
        }
        
        super.onListItemClick(l, v, position, id);
    }
	
	@Override
	protected void onResume(){
		// The listing is built here rather than in onCreate, so it first appears on resume and
		// re-reads the folder whenever the screen comes back to the front.
		refreshList();
		super.onResume();
	}
	
}
