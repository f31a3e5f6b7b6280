package com.fenranex.aconyx.mc.view.feature_monitor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One monitor note of a patient: its text and the time (epoch milliseconds) it was written.
 */
public class Notes {

    @SerializedName("notes")
    @Expose
    private String note;

    @SerializedName("date-time")
    @Expose
    private String dateTime;

    public String getNote() {
        return note;
    }

    public String getFormatedDateTime() {
        try {
            return new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.getDefault()).format(Long.parseLong(dateTime));
        } catch (NumberFormatException e) {
            return dateTime;
        }
    }
}
