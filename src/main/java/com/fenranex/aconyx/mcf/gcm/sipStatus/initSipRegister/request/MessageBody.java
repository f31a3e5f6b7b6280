package com.fenranex.aconyx.mcf.gcm.sipStatus.initSipRegister.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the send-pushkit-for-register request: the user to wake up.
 */
public class MessageBody {

    @SerializedName("user-name")
    @Expose
    private String userName;

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
