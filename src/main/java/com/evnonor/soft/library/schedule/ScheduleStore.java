/*
 * Looks up saved live-backup schedules in a local SQLite table, opening a fresh helper and
 * database for each query and closing both before it returns.
 */
package com.evnonor.soft.library.schedule;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ScheduleStore {
    /**
     * Returns the first column of the first row matching the name, or 0 when none matches.
     */
    public final int getScheduleId(Context context, String name) {
        int id = 0;
        SQLiteDatabase database = new ScheduleDbHelper(context).getReadableDatabase();
        // select * returns columns in table order, so column 0 is _id. A null name is passed as
        // the text null.
        Cursor cursor = database.rawQuery("select * from livebackupschedule where name = ?", new String[]{String.valueOf(name)});
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        database.close();
        return id;
    }

    public final class ScheduleDbHelper extends SQLiteOpenHelper {

        public ScheduleDbHelper(Context context) {
            super(context, "livebackupschedule.db", null, 1);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE livebackupschedule (_id INTEGER PRIMARY KEY,name TEXT,days TEXT,options TEXT,time TEXT )");
        }

        @Override
        public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }

        /**
         * Any version change, up or down, drops the table and recreates it empty, so stored
         * schedules are lost.
         */
        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS livebackupschedule");
            onCreate(db);
        }
    }
}
