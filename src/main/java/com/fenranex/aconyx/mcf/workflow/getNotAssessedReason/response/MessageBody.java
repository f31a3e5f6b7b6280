package com.fenranex.aconyx.mcf.workflow.getNotAssessedReason.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Reply body with the reasons a workflow can be left not assessed.
 */
public class MessageBody {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("reasons")
    @Expose
    private List<Reason> reasons;

    public String getStatus() {
        return status;
    }

    public List<Reason> getReasons() {
        return reasons;
    }
}
