/*
 * Carries the shift id and the patients to add, written under "shift-id" and "patient-list" when
 * the enclosing request is serialized.
 */
package com.fenranex.aconyx.mcf.assignment.addPatient.request;

import com.fenranex.aconyx.mcf.assignment.createAssignment.request.PatientToBeAdded;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MessageBody {

    @SerializedName("shift-id")
    @Expose
    private String shiftId;

    /**
     * Starts as an empty list, so an unset list serializes as [] and callers can add to the
     * getter's result directly, since the getter returns this same list.
     */
    @SerializedName("patient-list")
    @Expose
    private List<PatientToBeAdded> patientToBeAddedList = new ArrayList<>();

    public String getShiftId() {
        return shiftId;
    }

    public void setShiftId(String shiftId) {
        this.shiftId = shiftId;
    }

    public List<PatientToBeAdded> getPatientToBeAddedList() {
        return patientToBeAddedList;
    }

    public void setPatientToBeAddedList(List<PatientToBeAdded> patientToBeAddedList) {
        this.patientToBeAddedList = patientToBeAddedList;
    }

}
