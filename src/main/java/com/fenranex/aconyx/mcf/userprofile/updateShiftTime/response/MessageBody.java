package com.fenranex.aconyx.mcf.userprofile.updateShiftTime.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply body: the status of the request.
 */
public class MessageBody {

    @SerializedName("status")
    @Expose
    private String status;

    public String getStatus() {
        return status;
    }
}
