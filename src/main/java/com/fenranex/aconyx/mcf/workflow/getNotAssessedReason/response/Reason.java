/*
 * Holds one not-assessed reason string read from the reply's reasons list; it has a getter and no
 * setter.
 */
package com.fenranex.aconyx.mcf.workflow.getNotAssessedReason.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One not-assessed reason.
 */
public class Reason {

    @SerializedName("reason")
    @Expose
    private String reason;

    public String getReason() {
        return reason;
    }
}
