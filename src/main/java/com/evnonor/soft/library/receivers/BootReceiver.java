package com.evnonor.soft.library.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evnonor.soft.library.backup.AlarmSchedule;
import com.evnonor.soft.library.model.ScheduleRow;
import com.evnonor.soft.library.schedule.ScheduleStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BootReceiver extends BroadcastReceiver {

  /**
   * Alarms do not survive a reboot, so every stored schedule is registered again here.
   */
  @Override public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
      ScheduleStore scheduleStore = new ScheduleStore();
      AlarmSchedule alarmSchedule = new AlarmSchedule();
      SQLiteDatabase db = scheduleStore.new ScheduleDbHelper(context).getReadableDatabase();

      List<ScheduleRow> rowList = new ArrayList<>();
      // Columns are read by position: 1 backup name, 2 days, 3 options, 4 time.
      final Cursor cursor = db.rawQuery("select * from livebackupschedule", null);

      if (cursor.moveToFirst()) {
        while (!cursor.isAfterLast()) {
          ScheduleRow row = new ScheduleRow();
          row.backupName = cursor.getString(1);
          row.days = cursor.getString(2);
          row.options = cursor.getString(3);
          row.time = cursor.getString(4);
          rowList.add(row);
          cursor.moveToNext();
        }
      }
      cursor.close();
      db.close();

      for (ScheduleRow scheduleRow : rowList) {
        // Anything other than Sun to Fri maps to Saturday.
        String[] days = scheduleRow.days.split(",");
        for (String day : days) {
          int dayOfWeek;
          if (day.equals("Sun")) {
            dayOfWeek = Calendar.SUNDAY;
          } else if (day.equals("Mon")) {
            dayOfWeek = Calendar.MONDAY;
          } else if (day.equals("Tue")) {
            dayOfWeek = Calendar.TUESDAY;
          } else if (day.equals("Wed")) {
            dayOfWeek = Calendar.WEDNESDAY;
          } else if (day.equals("Thu")) {
            dayOfWeek = Calendar.THURSDAY;
          } else if (day.equals("Fri")) {
            dayOfWeek = Calendar.FRIDAY;
          } else {
            dayOfWeek = Calendar.SATURDAY;
          }

          ScheduleStore store = new ScheduleStore();
          // One PendingIntent per schedule and day, keyed by schedule id and day number. For example,
          // id 10 on Mon gives request code 102. The extra carries the bare id.
          int requestCode = store.getScheduleId(context, scheduleRow.backupName) * 10 + dayOfWeek;
          alarmSchedule.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
          Intent alarmIntent = new Intent(context, AlarmReceiver.class);
          alarmIntent.putExtra("backupID", store.getScheduleId(context, scheduleRow.backupName));
          alarmSchedule.pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
          // set alarm to fire every week
          Calendar calendar = Calendar.getInstance();
          calendar.setTimeInMillis(System.currentTimeMillis());
          // time is expected as HH:MM in 24-hour form, for example 21:30.
          calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(scheduleRow.time.split(":")[0]));
          calendar.set(Calendar.MINUTE, Integer.valueOf(scheduleRow.time.split(":")[1]));
          calendar.set(Calendar.SECOND, 0);
          calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
          // Repeats every seven days from the chosen weekday and time. A start time that has
          // already passed would make AlarmManager fire right away, so it starts a week later.
          if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 7);
          }
          alarmSchedule.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, alarmSchedule.pendingIntent);
        }
      }
    }
  }
}
