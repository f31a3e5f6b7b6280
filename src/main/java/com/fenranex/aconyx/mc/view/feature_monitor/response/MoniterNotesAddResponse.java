package com.fenranex.aconyx.mc.view.feature_monitor.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to send-patient-notes; only its "message-body" status is read.
 */
public class MoniterNotesAddResponse {

    @SerializedName("message-body")
    @Expose
    private MessageBodyResponseNotesList messageBody;

    public MessageBodyResponseNotesList getMessageBody() {
        return messageBody;
    }
}
