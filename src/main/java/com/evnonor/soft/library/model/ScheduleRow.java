/*
 * Plain holder for one weekly schedule: days is a comma-separated list of short day names such as
 * Mon,Tue, and time is hours and minutes split on a colon.
 */
package com.evnonor.soft.library.model;

import android.os.Parcel;
import android.os.Parcelable;

//Model Classes
public final class ScheduleRow implements Parcelable {
  public String backupName, days, options, time;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {}

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
    @Override
    public ScheduleRow createFromParcel(Parcel in) {
      return new ScheduleRow();
    }

    @Override
    public Object[] newArray(int size) {
      return new Object[0];
    }
  };
}
