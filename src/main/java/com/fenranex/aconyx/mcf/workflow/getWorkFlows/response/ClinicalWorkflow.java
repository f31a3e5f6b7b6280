/*
 * Carries one workflow entry, filled by Gson from hyphenated JSON keys, and lets it be passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the eight fields in the same order and with the same types (long, String, long, String, String,
 * long, String, String), because a Parcel is read by position. Adding a field means changing both
 * places, or values would land in the wrong fields instead of failing. CREATOR is what the
 * framework calls to rebuild single objects and arrays.
 */
package com.fenranex.aconyx.mcf.workflow.getWorkFlows.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClinicalWorkflow implements Parcelable {

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. A mismatch in order or
     * type would silently misassign values, for example a long read where a String was written.
     */
    protected ClinicalWorkflow(Parcel in) {
        assessedTime = in.readLong();
        // A null written with writeString reads back as null here, so the String fields may be
        // null after unparcelling.
        reason = in.readString();
        workflowEndTime = in.readLong();
        workflowId = in.readString();
        workflowName = in.readString();
        workflowStartTime = in.readLong();
        workflowStatus = in.readString();
        documentUser = in.readString();
    }

    /**
     * The framework looks up this public static field by the name CREATOR to recreate instances
     * from a Parcel.
     */
    public static final Creator<ClinicalWorkflow> CREATOR = new Creator<ClinicalWorkflow>() {
        @Override
        public ClinicalWorkflow createFromParcel(Parcel in) {
            return new ClinicalWorkflow(in);
        }

        @Override
        public ClinicalWorkflow[] newArray(int size) {
            // Returns an array of the requested size with every slot null; the caller fills it.
            return new ClinicalWorkflow[size];
        }
    };

    public String getDocumentUser() {
        return documentUser;
    }

    public void setDocumentUser(String documentUser) {
        this.documentUser = documentUser;
    }

    /**
     *
     * @return
     * The assessedTime
     */
    @SerializedName("assessed-time")
    @Expose
    private long assessedTime;
    /**
     *
     * @return
     * The reason
     */
    @SerializedName("reason")
    @Expose
    private String reason;
    /**
     *
     * @return
     * The workflowEndTime
     */
    @SerializedName("workflow-end-time")
    @Expose
    private long workflowEndTime;

    /**
     *
     * @return
     * The workflowId
     */
    @SerializedName("workflow-id")
    @Expose
    private String workflowId;
    /**
     *
     * @return
     * The workflowName
     */
    @SerializedName("workflow-name")
    @Expose
    private String workflowName;
    /**
     *
     * @return
     * The workflowStartTime
     */
    @SerializedName("workflow-start-time")
    @Expose
    private long workflowStartTime;
    /**
     *
     * @return
     * The workflowStatus
     */
    @SerializedName("workflow-status")
    @Expose
    private String workflowStatus;
    /**
     *
     * @return
     * The documentUser
     */
    @SerializedName("document-user")
    @Expose
    private String documentUser;
    /**
     *
     * @return
     * The assessedTime
     */
    public long getAssessedTime() {
        // The field is a primitive long, so if the JSON had no assessed-time this returns 0, which
        // cannot be told apart from a real zero value.
        return assessedTime;
    }

    /**
     *
     * @param assessedTime
     * The assessed-time
     */
    public void setAssessedTime(long assessedTime) {
        this.assessedTime = assessedTime;
    }

    /**
     *
     * @return
     * The reason
     */
    public String getReason() {
        return reason;
    }

    /**
     *
     * @param reason
     * The reason
     */
    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     *
     * @return
     * The workflowEndTime
     */
    public long getWorkflowEndTime() {
        return workflowEndTime;
    }

    /**
     *
     * @param workflowEndTime
     * The workflow-end-time
     */
    public void setWorkflowEndTime(long workflowEndTime) {
        this.workflowEndTime = workflowEndTime;
    }

    /**
     *
     * @return
     * The workflowId
     */
    public String getWorkflowId() {
        return workflowId;
    }

    /**
     *
     * @param workflowId
     * The workflow-id
     */
    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

    /**
     *
     * @return
     * The workflowName
     */
    public String getWorkflowName() {
        return workflowName;
    }

    /**
     *
     * @param workflowName
     * The workflow-name
     */
    public void setWorkflowName(String workflowName) {
        this.workflowName = workflowName;
    }

    /**
     *
     * @return
     * The workflowStartTime
     */
    public long getWorkflowStartTime() {
        return workflowStartTime;
    }

    /**
     *
     * @param workflowStartTime
     * The workflow-start-time
     */
    public void setWorkflowStartTime(long workflowStartTime) {
        this.workflowStartTime = workflowStartTime;
    }

    /**
     *
     * @return
     * The workflowStatus
     */
    public String getWorkflowStatus() {
        return workflowStatus;
    }

    /**
     *
     * @param workflowStatus
     * The workflow-status
     */
    public void setWorkflowStatus(String workflowStatus) {
        this.workflowStatus = workflowStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is not consulted; every field is written the same way in all cases.
        dest.writeLong(assessedTime);
        dest.writeString(reason);
        dest.writeLong(workflowEndTime);
        dest.writeString(workflowId);
        dest.writeString(workflowName);
        dest.writeLong(workflowStartTime);
        dest.writeString(workflowStatus);
        // documentUser is written last, matching the last read in the constructor.
        dest.writeString(documentUser);

    }

    @Override
    public int describeContents() {
        // 0 means the written contents include no file descriptors.
        return 0;
    }
}
