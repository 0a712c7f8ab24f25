/*
 * Immutable wrapper whose toString returns exactly the string it was constructed with.
 */
package com.evnonor.soft.twrpmanager.utils;

public final class StringHolder {
    final String text;

    public StringHolder(String str) {
        text = str;
    }

    @Override
    public final String toString() {
        return text;
    }
}
