/*
 * Carries the shift id and the patients to remove, written under "shift-id" and "patient-list"
 * when the cancel request is serialized.
 */
package com.fenranex.aconyx.mcf.assignment.cancelAssignment.request;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MessageBody {

    @SerializedName("shift-id")
    @Expose
    private String shiftId;

    /**
     * Starts empty, but the setter accepts null. A null list is left out of the JSON by default
     * Gson, while an empty one is written as [].
     */
    @SerializedName("patient-list")
    @Expose
    @Nullable
    private List<PatientToBeDeleted> patientToBeDeletedList = new ArrayList<>();

    public String getShiftId() {
        return shiftId;
    }

    public void setShiftId(String shiftId) {
        this.shiftId = shiftId;
    }

    /**
     * This can return null after setPatientToBeDeletedList(null), so callers must check before
     * iterating.
     */
    @Nullable
    public List<PatientToBeDeleted> getPatientToBeDeletedList() {
        return patientToBeDeletedList;
    }

    public void setPatientToBeDeletedList(
            @Nullable List<PatientToBeDeleted> patientToBeDeletedList) {
        this.patientToBeDeletedList = patientToBeDeletedList;
    }
}
