/*
 * Gson model of the "message-body" in the notes replies, mapping "status", "status-reason" and
 * "notes-list" onto the three fields. A key missing from the JSON leaves its field null, so
 * callers must allow null from each getter.
 */
package com.fenranex.aconyx.mc.view.feature_monitor.response;

import com.fenranex.aconyx.mc.view.feature_monitor.Notes;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * "message-body" of the patient notes replies: status and, for get-patient-notes, the notes.
 */
public class MessageBodyResponseNotesList {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("status-reason")
    @Expose
    private String statusReason;

    @SerializedName("notes-list")
    @Expose
    private List<Notes> notesList;

    public String getStatus() {
        return status;
    }

    public String getStatusReason() {
        return statusReason;
    }

    public List<Notes> getNotesList() {
        return notesList;
    }
}
