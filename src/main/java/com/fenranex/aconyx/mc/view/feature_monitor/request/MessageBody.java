/*
 * Gson request body for the patient notes calls: the patient id is written as "patient-id" and the
 * note text as "notes". The class has setters only.
 */
package com.fenranex.aconyx.mc.view.feature_monitor.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * "message-body" of the get-patient-notes / send-patient-notes requests.
 */
public class MessageBody {

    @SerializedName("patient-id")
    @Expose
    private String patientId;

    @SerializedName("notes")
    @Expose
    private String notes;

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
