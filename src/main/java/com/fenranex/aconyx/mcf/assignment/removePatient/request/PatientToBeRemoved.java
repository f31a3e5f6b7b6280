/*
 * One entry of MessageBody's patient-list array: a patient's MRN and id as strings under the keys
 * patient-mrn and patient-id.
 */
package com.fenranex.aconyx.mcf.assignment.removePatient.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PatientToBeRemoved {

    /**
     * Neither field is validated here. A field left null is dropped from Gson output by default,
     * so a receiver may get an entry with only one of the two keys.
     */
    @SerializedName("patient-mrn")
    @Expose
    private String patientMRN;
    @SerializedName("patient-id")
    @Expose
    private String patientId;

    public String getPatientMRN() {
        return patientMRN;
    }

    public void setPatientMRN(String patientMRN) {
        this.patientMRN = patientMRN;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

}
