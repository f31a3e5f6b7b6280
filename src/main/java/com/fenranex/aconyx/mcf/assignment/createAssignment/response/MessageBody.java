package com.fenranex.aconyx.mcf.assignment.createAssignment.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the create-staff-assignment reply: the status and the new shift id.
 */
public class MessageBody {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("shift-id")
    @Expose
    private String shiftId;

    public String getStatus() {
        return status;
    }

    public String getShiftId() {
        return shiftId;
    }
}
