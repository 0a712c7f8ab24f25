package com.jenzz.materialpreference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the material-preference library's Preference (not served here): a plain framework
 * Preference, with the title, summary and click listener the app sets on it.
 */
public class Preference extends android.preference.Preference {

    public Preference(Context context) {
        super(context);
    }

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
