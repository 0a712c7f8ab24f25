package com.evnonor.soft.twrpmanager.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

public class FindStorage extends Activity {
	  		
		SharedPreferences.Editor prefsEditor;
		static SharedPreferences prefs;

	/**
	 * The external SD card stored here ("sdcard1" in the TWRP preferences), or null after telling
	 * the user there is none; the old browsers' External buttons go there.
	 */
	public static File externalStorage(Context context) {
		String external = context.getSharedPreferences("TWRP", Context.MODE_PRIVATE).getString("sdcard1", null);
		if (external == null) {
			Toast.makeText(context, "No external storage found", Toast.LENGTH_SHORT).show();
			return null;
		}
		return new File(external);
	}
	
	/**
	 * Returns mount points of read-write vold-managed volumes with common filesystems, skipping
	 * asec lines, by parsing the output of the mount command.
	 */
	public static HashSet getStoragePaths() {
		
		String mountOutput = "";
	    try {
	        final Process process = new ProcessBuilder().command("mount")
	                .redirectErrorStream(true).start();
	        // Reads mount's output to its end before waiting for it to exit, so a long output
	        // cannot fill the pipe; if the command fails, the exception is printed and an empty set
	        // is returned.
	        final InputStream is = process.getInputStream();
	        final byte[] buffer = new byte[1024];
	        int read;
	        while ((read = is.read(buffer)) != -1) {
	            mountOutput = mountOutput + new String(buffer, 0, read);
	        }
	        is.close();
	        process.waitFor();
	    } catch (final Exception e) {
	        e.printStackTrace();
	    }
	    
	    // parse output
	    final String[] lines = mountOutput.split("\n");
	    final HashSet out = new HashSet();
	    for (final String line : lines) {
	        if (!line.toLowerCase(Locale.US).contains("asec")) {
	            if (line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
	                final String [] pieces = line.split(" ");
	                for (final String piece : pieces) {
	                    // Only tokens that are absolute paths and don't mention vold are kept, so
	                    // the source device is dropped and the mount point remains.
	                    if (piece.startsWith("/")) {
	                        if (!piece.toLowerCase(Locale.US).contains("vold")) {
	                            out.add(piece);
	                        }
	                    }
	                }
	            }
	        }
	    }
	    return out;
	}
		
	@Override
    public void onCreate(final Bundle savedInstanceState) {
		ProgressDialog dialog = null;
      super.onCreate(savedInstanceState);
      // preparing and showing loading dialog
        dialog = new ProgressDialog(this);
        dialog.setTitle("Loading");
        dialog.setMessage("Please wait while setting up...");
        dialog.show();
      File delTo = new File("/data/data/com.evnonor.soft.twrpmanager/shared_prefs/TWRP.xml");
      if (delTo.exists()) {
    	  delTo.delete();
      }
      final HashSet results = getStoragePaths();
      final Iterator iterator = results.iterator();
      int counter = 1;
      // Each path is stored as sdcard1, sdcard2 and so on in set iteration order, which HashSet
      // does not fix between runs.
      while(iterator.hasNext()) {
	      prefs = getSharedPreferences("TWRP", Context.MODE_PRIVATE);
	      this.prefsEditor = prefs.edit();	      
	      this.prefsEditor.putString("sdcard"+counter, (String)iterator.next());
	      this.prefsEditor.commit();
	      counter++;  
      }
      dialog.dismiss();
      FindStorage.this.finish();
	}
}
