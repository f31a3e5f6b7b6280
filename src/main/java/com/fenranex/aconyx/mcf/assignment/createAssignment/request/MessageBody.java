/*
 * Request body filled through setters and serialized by Gson under the hyphenated keys in its
 * annotations.
 */
package com.fenranex.aconyx.mcf.assignment.createAssignment.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

/**
 * Body of the create-staff-assignment request.
 */
public class MessageBody {

    @SerializedName("user-name")
    @Expose
    private String userName;

    /**
     * A primitive, so an unset department id is sent as 0.
     */
    @SerializedName("dept-id")
    @Expose
    private int deptId;

    @SerializedName("start-time")
    @Expose
    private String startTime;

    @SerializedName("end-time")
    @Expose
    private String endTime;

    /**
     * Starts as an empty list, so without a setter call the request carries an empty patient-list.
     */
    @SerializedName("patient-list")
    @Expose
    private List<PatientToBeAdded> patientToBeAddedList = new ArrayList<>();

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Stores the given list itself, so later changes to that list show up in the body.
     */
    public void setPatientToBeAddedList(List<PatientToBeAdded> patientToBeAddedList) {
        this.patientToBeAddedList = patientToBeAddedList;
    }
}
