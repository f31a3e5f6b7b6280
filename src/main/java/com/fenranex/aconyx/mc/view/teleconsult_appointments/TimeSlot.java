/*
 * Holds one appointment slot: its start time in milliseconds, the text shown for it, and flags for
 * whether it is available and whether it is selected. It implements Parcelable so slots can be
 * passed between Android components, and the parcel constructor and writeToParcel must handle the
 * fields in the same order.
 */
package com.fenranex.aconyx.mc.view.teleconsult_appointments;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeSlot  implements Parcelable {

    private long timeSlotInMilliSeconds;
    private String timeSlot;
    /**
     * Defaults to true, so a slot made with the no-argument constructor counts as available until
     * setTimeSlotAvailable(false) is called.
     */
    private boolean isTimeSlotAvailable=true;
    private boolean isTimeSlotSelected;

    public TimeSlot() {
    }

    protected TimeSlot(Parcel in) {
        timeSlotInMilliSeconds = in.readLong();
        timeSlot = in.readString();
        // Any non-zero byte reads as true, which matches the 1 or 0 written by writeToParcel.
        isTimeSlotAvailable = in.readByte() != 0;
        isTimeSlotSelected = in.readByte() != 0;
    }

    public boolean isTimeSlotAvailable() {
        return isTimeSlotAvailable;
    }

    public void setTimeSlotAvailable(boolean timeSlotAvailable) {
        isTimeSlotAvailable = timeSlotAvailable;
    }

    public boolean isTimeSlotSelected() {
        return isTimeSlotSelected;
    }

    public void setTimeSlotSelected(boolean timeSlotSelected) {
        isTimeSlotSelected = timeSlotSelected;
    }

    public long getTimeSlotInMilliSeconds() {
        return timeSlotInMilliSeconds;
    }

    public void setTimeSlotInMilliSeconds(long timeSlotInMilliSeconds) {
        this.timeSlotInMilliSeconds = timeSlotInMilliSeconds;
    }

    public String getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is long, string, then the two flags; changing it here without changing the
        // Parcel constructor would misread every later field.
        dest.writeLong(timeSlotInMilliSeconds);
        dest.writeString(timeSlot);
        dest.writeByte((byte) (isTimeSlotAvailable ? 1 : 0));
        dest.writeByte((byte) (isTimeSlotSelected ? 1 : 0));
    }

    public static final Creator<TimeSlot> CREATOR = new Creator<TimeSlot>() {
        @Override
        public TimeSlot createFromParcel(Parcel in) {
            return new TimeSlot(in);
        }

        @Override
        public TimeSlot[] newArray(int size) {
            return new TimeSlot[size];
        }
    };
}
