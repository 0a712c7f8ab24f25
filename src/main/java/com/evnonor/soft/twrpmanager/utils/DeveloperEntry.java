package com.evnonor.soft.twrpmanager.utils;

/**
 * One row of the developer list: the developer's picture (a drawable id), name and handle.
 */
public class DeveloperEntry {

	/**
	 * Fields are final: an entry does not change once built.
	 */
	public final int icon;
	public final String name;
	public final String handle;

	public DeveloperEntry(int icon, String name, String handle) {
		this.icon = icon;
		this.name = name;
		this.handle = handle;
	}
}
