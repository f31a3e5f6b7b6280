/*
 * Carries the one patient id this request sends, written under the hyphenated key "patient-id"; it
 * stays null until setPatientId is called.
 */
package com.fenranex.aconyx.mcf.workflow.getWorkFlows.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the get-clinical-workflow request.
 */
public class MessageBody {

    @SerializedName("patient-id")
    @Expose
    private String patientId;

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }
}
