/*
 * Shows a screen for deleting or renaming the file or folder whose path arrives in the "path"
 * extra. The user picks an action with the radio buttons, then drags the seek bar. On release,
 * progress below 90 resets the bar to 0; 90 or more runs the chosen action and closes the
 * activity. The text field holds the new name and is visible only while Rename is checked.
 */
package com.evnonor.soft.twrpmanager.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.evnonor.soft.twrpmanager.R;

import java.io.File;

public class FileModAlert extends Activity implements SeekBar.OnSeekBarChangeListener{

	private SeekBar seekBar;
	private RadioButton deleteButton;
	private RadioButton renameButton;
	private EditText folderNameText;
	private String path;
	
	/**
	 * Deletes a directory's contents depth first, so each subdirectory is emptied before its own
	 * delete call; the directory passed in is left for the caller to delete.
	 */
	public void deleteRecursively(File file) {
        for (File child : file.listFiles()) {
            if (child.isDirectory()) {
                deleteRecursively(child);
                child.delete();
            } else {
                child.delete();
            }
        }
    }
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.file_mod_alert);
        this.seekBar = (SeekBar) findViewById(R.id.seek_bar);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.deleteButton = (RadioButton) findViewById(R.id.btnDelete);
        this.renameButton = (RadioButton) findViewById(R.id.btnRename);
        this.folderNameText = (EditText) findViewById(R.id.txtFolder);
        System.out.println("Getting Extras");
        Bundle extras = getIntent().getExtras(); 
        if(extras !=null)
        { 
           this.path= extras.getString("path");
           String stripped = extras.getString("stripped");
           this.setTitle(stripped);
           // The "stripped" value is used both as the title and as the starting text of the new
           // name.
           folderNameText.setText(stripped);
        }
        RadioGroup group = (RadioGroup)findViewById(R.id.radioOption);
        folderNameText.setVisibility(View.INVISIBLE);
    }

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Records the release position as secondary progress before the bar may be reset below.
		this.seekBar.setSecondaryProgress(seekBar.getProgress());
		if (this.seekBar.getProgress() < 90) {
			this.seekBar.setProgress(0);
		} else {
			if (this.deleteButton.isChecked()) {
				final File folderToDelete = new File(this.path);
		        try {
		            if (folderToDelete.isDirectory()) {
		                deleteRecursively(folderToDelete);	
		            } 
		            // Runs for plain files too; for a directory it succeeds only if the recursive
		            // pass emptied it.
		            if (folderToDelete.delete()) {
		                Toast.makeText(getBaseContext(),(folderToDelete.getName() + " deleted") , Toast.LENGTH_LONG).show();   
		            } else {
		                Toast.makeText(getBaseContext(), "Could not delete file " + folderToDelete.getName(), Toast.LENGTH_LONG).show();
		            }
		        } catch (Exception e) {
		        	Toast.makeText(getBaseContext(), "Could not delete file " + folderToDelete.getName() + " \n" + e.getMessage() , Toast.LENGTH_LONG).show();
		        }				
			}
			if (this.renameButton.isChecked()) {
				final File folderToRename = new File(this.path);
				// The target keeps the parent directory, e.g. path /sdcard/a with text b becomes
				// /sdcard/b; only a failed rename is reported.
				if (!folderToRename.renameTo(new File((folderToRename.getParent()+"/" + this.folderNameText.getText())).getAbsoluteFile())) {
					Toast.makeText(getBaseContext(), "Could not rename " + folderToRename.getName(), Toast.LENGTH_LONG).show();
				}
			}
			// Finishes after any release at 90 or above, even if neither button is checked.
			this.finish();
			}
	}
	
    @Override
	    public void onStartTrackingTouch(final SeekBar seekBar) {
	    }
	
	@Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
    }
	
	public void onRadioButtonClicked(View view) {
	    // Check which radio button was clicked
	    switch(view.getId()) {
	        // This case has no break, so a Delete click falls into the Rename case, which sets
	        // visibility from the Rename button's state.
	        case R.id.btnDelete:
	            if (this.deleteButton.isChecked())
	                folderNameText.setVisibility(View.INVISIBLE);
	        case R.id.btnRename:       
	            if (this.renameButton.isChecked())
	            	folderNameText.setVisibility(View.VISIBLE);
	            else
	                folderNameText.setVisibility(View.INVISIBLE);
	            break;
	    }
	}
}
