package com.evnonor.soft.twrpmanager;

import java.io.File;

/**
 * Lets folders through, and files whose name ends in one of the extensions (any case); with the
 * activity's autoFilter off every file passes.
 */
public class ExtensionFilter extends PickerExtensionFilter {

	private final RestoreActivity activity;

	public ExtensionFilter(RestoreActivity activity, String[] extensions) {
		super(null, extensions);
		this.activity = activity;
	}

	@Override
	public boolean accept(File file) {
		// With autoFilter off, the extension check is skipped entirely, so folders and all files
		// pass.
		return !activity.autoFilter || super.accept(file);
	}
}
