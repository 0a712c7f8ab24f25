package com.evnonor.soft.twrpmanager.utils;

import com.nononsenseapps.filepicker.FilePickerActivity;

import java.io.File;

/**
 * The app's picker: folders, and of the files only flashable zips.
 */
public class ZipFilePickerActivity extends FilePickerActivity {

    @Override
    protected boolean accept(File file) {
        // Case is ignored, so NAME.ZIP passes as well.
        return super.accept(file) && file.getName().toLowerCase().endsWith(".zip");
    }
}
