/*
 * Browses storage from /sdcard, listing folders and .zip files sorted by
 * FileManagerSortComparator. Tapping a folder descends into it, tapping a file hands it to the
 * adapter's openFile, and long presses go to FileManagerLongClickListener. launchFileModAlert
 * opens FileModAlert for a path, and the list is rebuilt when that screen returns. refreshList
 * refills the files list the adapter was built over. Back climbs one level until it reaches
 * /sdcard, the saved external path or the filesystem root, then removes the recovery script and
 * closes.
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

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.evnonor.soft.twrpmanager.utils.FileModAlert;
import com.evnonor.soft.twrpmanager.utils.RecoveryUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FileManagerActivity extends ListActivity {
	
	
	static int permissionMode = 777;
	static String rootPath = "/sdcard";
	static SharedPreferences prefs;
	protected boolean showFolders = true;
	/**
	 * Modes 0 and 1 let taps open files; in mode 2 refreshList drops plain files, so only
	 * directories are listed.
	 */
	protected int selectionMode = 0;
	protected File currentDir;
	/**
	 * The adapter was built over this same list, so refreshList clears and refills it in place
	 * rather than replacing it.
	 */
	protected ArrayList files;
	protected FileManagerAdapter adapter;
	protected boolean showHidden = false;
	protected String[] extensions;
	private ListView listView;
	SharedPreferences.Editor editor;
	public String selectedPath = null;
	
	/**
	 * launches dialog for file modding, starts the FileModAlert.java
	 * **/
	final void launchFileModAlert(String path) {
		//create object then get file name
		String stripped = path.substring(path.lastIndexOf("/") + 1, path.length());
		setTitle(stripped);
		System.out.println("Getting info to send to FileModAlert");
		Intent intent = new Intent(getBaseContext(), FileModAlert.class);
		System.out.println("Sending folder");
		intent.putExtra("path", path);
		System.out.println("Sending File");
		intent.putExtra("stripped", stripped);
		System.out.println("Launching Class");
		//then launch activity
		startActivityForResult(intent,0);
	}
	
	protected void refreshList() {
		// Both the list and the adapter's own items are cleared before reloading, so no stale
		// entries survive.
		this.files.clear();
		adapter.clearItems();
		
		File[] dirs;
		// With a non-empty extension list the filter decides which entries pass; otherwise
		// everything is listed. listFiles returns null for an unreadable folder, which leaves the
		// list empty.
		if ((this.extensions != null) && (this.extensions.length > 0)) {
			FileManagerExtensionFilter filter = new FileManagerExtensionFilter(this, this.extensions);
			dirs = this.currentDir.listFiles(filter);
		} else {
			dirs = this.currentDir.listFiles();
		}
		
		if ((dirs != null) && (dirs.length > 0)) {
			for (File file: dirs) {
				// Hidden entries appear only when showHidden is true, and in selection mode 2
				// plain files are skipped.
				if (((!file.isHidden()) || (this.showHidden))) {
					//selection mode 2 lists directories only
					if (!file.isFile() || (this.selectionMode != 2)) {
					
						this.files.add(file);
					}
				}
			}
			
			Collections.sort(this.files, new FileManagerSortComparator(this));
		}	
		// The adapter is notified even when nothing was found, so the empty view can show.
		adapter.notifyDataSetChanged();
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Refresh the list of files in case a file was modified
        refreshList();
    }
	
	@Override
	public void onBackPressed() {
		// The external root comes from the "sdcard1" key in the "TWRP" preferences and may be
		// null. equals(null) is false, so in that case only /sdcard and the filesystem root stop
		// the climb.
		prefs = getSharedPreferences("TWRP", MODE_PRIVATE);
    	editor = prefs.edit();
    	String externalPath = prefs.getString("sdcard1", null);
    	String currentPath = currentDir.getAbsolutePath();
		// For example, at /sdcard/Download Back moves to /sdcard and refreshes, while at /sdcard
		// it closes the screen.
		if(!currentPath.equals(externalPath)){
			if(!currentPath.equals("/sdcard")){
				if (this.currentDir.getParentFile() != null) {
					this.currentDir = this.currentDir.getParentFile();
					setTitle(currentDir.getAbsolutePath());
					this.refreshList();
				} else {
					RecoveryUtils.removeRecoveryScript();
					this.finish();
				}
			}else{
				RecoveryUtils.removeRecoveryScript();
				this.finish();
			}
		}else{
			RecoveryUtils.removeRecoveryScript();
			this.finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_manager_layout);
        listView = (ListView) findViewById(R.id.list);
        
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest();
        adRequest.setTesting(true);
        adView.loadAd(adRequest);
        
        RecoveryUtils.createRecoveryDir();
        
        RecoveryUtils.removeRecoveryScript();
        
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View emptyView = inflater.inflate(R.layout.file_picker_empty_view, null);
		((ViewGroup) getListView().getParent()).addView(emptyView);
		getListView().setEmptyView(emptyView);
        
        this.currentDir = new File(rootPath);
        setTitle(currentDir.getName());
        this.files = new ArrayList();
        this.adapter = new FileManagerAdapter(this, this, this.files);
        setListAdapter(this.adapter);
        
        // The extension list is fixed to .zip for this screen.
        this.extensions = new String[]{};
        ArrayList<String> extensionsList = new ArrayList<String>();
        extensionsList.add(".zip");
        this.extensions = extensionsList.toArray(new String[extensionsList.size()]);
        
        this.showFolders = true; //show folders
        
        Button btnInternal = (Button) findViewById(R.id.btnInternal);
        btnInternal.setOnClickListener(new InternalStorageClickListener(this));
        
        //long click on list item will launch the dialog
    	getListView().setLongClickable(true);
    	getListView().setOnItemLongClickListener(new FileManagerLongClickListener(this));
    	
        Button btnExternal = (Button) findViewById(R.id.btnExternal);
        btnExternal.setOnClickListener(new ExternalStorageClickListener(this));
        
        this.refreshList();
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Files open only in modes 0 and 1, and a directory becomes the new current folder.
        File file = (File) l.getItemAtPosition(position);
        if (file.isFile()) {
            if ((this.selectionMode == 0) || (this.selectionMode == 1)) {
                adapter.openFile(file);
            }
            
        } else if (file.isDirectory()) {
            this.currentDir = file;
            this.refreshList();
        }
        
        super.onListItemClick(l, v, position, id);
    }
	
}
