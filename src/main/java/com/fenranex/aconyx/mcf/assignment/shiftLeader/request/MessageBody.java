package com.fenranex.aconyx.mcf.assignment.shiftLeader.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the get-shift-leader-detail request.
 */
public class MessageBody {

    @SerializedName("user-name")
    @Expose
    private String userName;

    @SerializedName("department-id")
    @Expose
    private int departmentid;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDepartmentid(int departmentid) {
        this.departmentid = departmentid;
    }
}
