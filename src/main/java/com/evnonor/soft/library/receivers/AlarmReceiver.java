/*
 * Relays a scheduled alarm to BackupService by copying the backupID extra onto the service start
 * intent. When the extra is absent, 0 is passed on.
 */
package com.evnonor.soft.library.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evnonor.soft.library.services.BackupService;

public class AlarmReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    int scheduleID = intent.getIntExtra("backupID", 0);
    System.out.println(scheduleID);
    Intent service = new Intent(context, BackupService.class);
    service.putExtra("backupID", scheduleID);
    context.startService(service);
  }
}
