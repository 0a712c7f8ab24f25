/*
 * Browses storage from /sdcard for .zip files to install. Tapping a zip marks it in InstallAdapter
 * and asks whether to add another, passing the answer and the file to AddZipYesListener or
 * AddZipNoListener. startInstallAlert turns the text in selectedPaths into a list of
 * storage-relative paths and opens InstallAlert with it. Back climbs folders until it reaches
 * sdcardDir, externalDir or the root, then removes the recovery script and closes.
 */
package com.evnonor.soft.twrpmanager;

import android.app.AlertDialog;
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
import com.evnonor.soft.twrpmanager.utils.RecoveryUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class InstallActivity extends ListActivity{
	
	
	static int permissionMode = 777;
	private static String rootPath = "/sdcard";
	static SharedPreferences sharedPrefs;
	protected boolean showFolders = true;
	/**
	 * Starts at 1, so taps on files are handled; refreshList drops files only in mode 2.
	 */
	protected int selectionMode = 1;
	protected File currentDir;
	protected ArrayList files;
	protected InstallAdapter adapter;
	protected boolean showHidden = false;
	protected String[] extensions;
	private ListView listView;
	SharedPreferences.Editor editor;
	/**
	 * startInstallAlert reads this as newline-separated paths.
	 */
	StringBuilder selectedPaths = new StringBuilder();
	protected File sdcardDir = null; //this one is for internal, sdcard/...
	/**
	 * While this is null, onBackPressed treats only sdcardDir and the root as stopping points.
	 */
	protected File externalDir = null; //external sdcard root, if set
	private String lastSelected = null;
	private SharedPreferences adPrefs;
	
	/**
	 * Launches the alert for installing, starts the InstallAlert activity
	 * **/
	final void startInstallAlert() {
		ArrayList<String> pathList = new ArrayList<String>();
		String path = null;
		// The adapter's selection, with brackets removed, goes to lastSelected; the path list
		// itself is built from selectedPaths.
		setSelectedPath(adapter.getSelected().toString().replace("[", "").replace("]", ""));
		path = selectedPaths.toString();
		String internal = "/sdcard/";
		String internalStorageSdcard0 = "/storage/sdcard0/";
		String externalStorageSdcard1 = "/storage/sdcard1/";
		String externalStorageExtSdCard = "/storage/extSDCard/";
		String externalMntExternalSd = "/mnt/external_sd/";
		String externalSdcardExternalSd = "/sdcard/external_sd/";
		String externalSdcardExtSd = "/sdcard/ext_sd/";
		// Each known storage root is removed wherever it occurs, so "/sdcard/roms/a.zip" becomes
		// "roms/a.zip". Order matters: "/sdcard/external_sd/x.zip" first loses "/sdcard/" and
		// becomes "external_sd/x.zip", so the later external_sd check no longer matches.
		if(path.toLowerCase().contains(internal.toLowerCase())){
			path  = path.replace(internal, "");
		}
		if(path.toLowerCase().contains(internalStorageSdcard0.toLowerCase())){
			path  = path.replace(internalStorageSdcard0, "");
		}
		if(path.toLowerCase().contains(externalStorageSdcard1.toLowerCase())){
			path  = path.replace(externalStorageSdcard1, "");
		}
		if(path.toLowerCase().contains(externalStorageExtSdCard.toLowerCase())){
			path  = path.replace(externalStorageExtSdCard, "");
		}
		if(path.toLowerCase().contains(externalMntExternalSd.toLowerCase())){
			path  = path.replace(externalMntExternalSd, "");
		}
		if(path.toLowerCase().contains(externalSdcardExternalSd.toLowerCase())){
			path  = path.replace(externalSdcardExternalSd, "");
		}
		if(path.toLowerCase().contains(externalSdcardExtSd.toLowerCase())){
			path  = path.replace(externalSdcardExtSd, "");
		}
		//split into array
		String[] pathArray = path.split("\n");
		for(String somePath : pathArray){
			pathList.add(somePath);
		}
		Intent intent = new Intent(getBaseContext(), InstallAlert.class);
		// InstallAlert receives the list under the "path" key.
		intent.putStringArrayListExtra("path", pathList);
		startActivity(intent);
	}
	
	/**
	 * refresh list of files
	 * **/
	protected void refreshList() {
		this.files.clear();
		adapter.clearItems();
		
		File[] dirs;
		if ((this.extensions != null) && (this.extensions.length > 0)) {
			InstallExtensionFilter filter = new InstallExtensionFilter(this, this.extensions);
			dirs = this.currentDir.listFiles(filter);
		} else {
			dirs = this.currentDir.listFiles();
		}
		
		// listFiles returns null for an unreadable folder, which leaves the list empty, and in
		// mode 2 plain files are skipped.
		if ((dirs != null) && (dirs.length > 0)) {
			for (File file: dirs) {
				if (((!file.isHidden()) || (this.showHidden))) {
					//selection mode 2 lists directories only
					if (!file.isFile() || (this.selectionMode != 2)) {
					
						this.files.add(file);
					}
				}
			}
			
			Collections.sort(this.files, new InstallSortComparator(this));
		}	
		adapter.notifyDataSetChanged();
	}
	
	public void setListView(ListView view){
		this.listView = view;
	}
	
	public void setSelectedPath(String path ){
		this.lastSelected = path;
	}
	
	@Override
	public void onBackPressed() {
		String externalPath = null;
		if(externalDir != null){
			externalPath = externalDir.getAbsolutePath();
		}
		// sdcardDir is set in onCreate, but externalDir may be null, and equals(null) is false, so
		// a null external root never matches.
		String sdcardPath = sdcardDir.getAbsolutePath();
		String currentPath = currentDir.getAbsolutePath();
		System.out.println(externalPath + " " + currentPath);
		// For example, at /sdcard/roms Back goes to /sdcard, while at /sdcard it removes the
		// script and closes.
		if(!(currentPath.equals(externalPath)) && 
				!(currentPath.equals(sdcardPath))){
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
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Launches that carry dialog_mode keep their declared theme; others are given Holo before
		// super.onCreate.
		if (!getIntent().hasExtra("dialog_mode")) {
            super.setTheme(android.R.style.Theme_Holo);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.install_layout);
        this.setListView((ListView) findViewById(R.id.list));
        
        adPrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// Ads load unless the disableAds preference is true.
		if (!adPrefs.getBoolean("disableAds", false)) {
            //Populate the AdMob ad banner view (adView) with ads
            AdView adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest();
            adView.loadAd(adRequest);
        }
        
        RecoveryUtils.createRecoveryDir();
        
        RecoveryUtils.removeRecoveryScript();
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View emptyView = inflater.inflate(R.layout.file_picker_empty_view, null);
		((ViewGroup) getListView().getParent()).addView(emptyView);
		getListView().setEmptyView(emptyView);
        
        setTitle(rootPath);
        this.currentDir = new File(rootPath);
        this.files = new ArrayList();
        this.adapter = new InstallAdapter(this, this, this.files);
        setListAdapter(this.adapter);
        
        this.extensions = new String[]{};
        ArrayList<String> extensionsList = new ArrayList<String>();
        extensionsList.add(".zip");
        this.extensions = extensionsList.toArray(new String[extensionsList.size()]);
        
        this.showFolders = true; //show folders
        
        // Back stops climbing at this folder.
        sdcardDir = new File("/sdcard");
        
        
        Button btnInternal = (Button) findViewById(R.id.btnInternal);
        btnInternal.setOnClickListener(new InstallInternalListener(this));
        
        Button btnExternal = (Button) findViewById(R.id.btnExternal);
        btnExternal.setOnClickListener(new InstallExternalListener(this));
        
        this.refreshList();
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		adapter.clearItems();
        File file = (File) l.getItemAtPosition(position);
        // A file opens the add-another prompt, while anything else is entered as a folder and its
        // path becomes the title.
        if (file.isFile()) {
            if (this.selectionMode == 0 || this.selectionMode == 1) {
            	adapter.toggleSelection(file);
            	AlertDialog.Builder alert = new AlertDialog.Builder(this);
        		alert.setIcon(android.R.drawable.ic_dialog_info);
        		alert.setTitle("Add another zip");
        		alert.setMessage("Would you like to add another zip?");
        	     alert.setPositiveButton("Yes", new AddZipYesListener(this, file));
        	     alert.setNegativeButton("No", new AddZipNoListener(this, file));
        	     alert.show();
            }
        } else {
            this.currentDir = file;
            setTitle(file.getAbsolutePath());
            this.refreshList();
        }
        super.onListItemClick(l, v, position, id);
    }
}
