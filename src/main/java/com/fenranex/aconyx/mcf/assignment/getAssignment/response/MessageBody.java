/*
 * Gson fills the fields from the reply's hyphenated keys, and callers read them only through
 * getters; a key absent from the reply leaves a string null and deptId or a time at 0.
 */
package com.fenranex.aconyx.mcf.assignment.getAssignment.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

/**
 * Body of the get-staff-assignment reply: the active shift, its times in millis and its patients.
 */
public class MessageBody {

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("shift-id")
    @Expose
    private String shiftId;

    @SerializedName("dept-id")
    @Expose
    private int deptId;

    @SerializedName("start-time")
    @Expose
    private long startTime;

    @SerializedName("end-time")
    @Expose
    private long endTime;

    /**
     * Starts empty, so a reply with no "patient-list" key gives an empty list rather than null.
     */
    @SerializedName("patient-list")
    @Expose
    private List<Patient> patients = new ArrayList<>();

    public String getMessage() {
        return message;
    }

    public String getShiftId() {
        return shiftId;
    }

    public int getDeptId() {
        return deptId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Returns the held list itself, so changes by the caller alter this body.
     */
    public List<Patient> getPatients() {
        return patients;
    }
}
