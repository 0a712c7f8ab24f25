/*
 * Pairs an AlarmManager with its PendingIntent; weekMillis is seven days in milliseconds.
 */
package com.evnonor.soft.library.backup;

import android.app.AlarmManager;
import android.app.PendingIntent;

public final class AlarmSchedule {
    private final int weekMillis = 604800000;
    public AlarmManager alarmManager;
    public PendingIntent pendingIntent;
}
