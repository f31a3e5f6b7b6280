/*
 * Holds the user name Gson writes under "user-name"; it is set only through setUserName and has no
 * getter.
 */
package com.fenranex.aconyx.mcf.assignment.getAssignment.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the get-staff-assignment request.
 */
public class MessageBody {

    @SerializedName("user-name")
    @Expose
    private String userName;

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
