/*
 * Gson target for the reply body; its "patient-list" array is read into ActivePatient objects.
 */
package com.fenranex.aconyx.mcf.assignment.activePatientList.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Body of the active patient list reply.
 */
public class MessageBody {

    @SerializedName("patient-list")
    @Expose
    private List<ActivePatient> activePatients;

    /**
     * Null when the reply has no patient-list key.
     */
    public List<ActivePatient> getActivePatients() {
        return activePatients;
    }
}
