/*
 * Gson model for the body of a remove-patient request: a shift id and a list of PatientToBeRemoved
 * entries, read from and written to the hyphenated keys shift-id and patient-list.
 */
package com.fenranex.aconyx.mcf.assignment.removePatient.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageBody {

    @SerializedName("shift-id")
    @Expose
    private String shiftId;
    /**
     * The explicit null is the same as the field default. A request built without setPatientList
     * therefore has no patient-list key, because Gson leaves out null fields when serializing
     * unless serializeNulls is enabled.
     */
    @SerializedName("patient-list")
    @Expose
    private List<PatientToBeRemoved> patientList = null;

    public String getShiftId() {
        return shiftId;
    }

    public void setShiftId(String shiftId) {
        this.shiftId = shiftId;
    }

    public List<PatientToBeRemoved> getPatientList() {
        return patientList;
    }

    public void setPatientList(List<PatientToBeRemoved> patientList) {
        this.patientList = patientList;
    }

}
