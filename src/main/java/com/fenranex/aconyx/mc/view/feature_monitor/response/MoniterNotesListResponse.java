/*
 * Maps a notes-list response whose only field read is the nested JSON object under the
 * message-body key, deserialised by Gson into MessageBodyResponseNotesList.
 */
package com.fenranex.aconyx.mc.view.feature_monitor.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MoniterNotesListResponse {

    /**
     * Stays null after deserialisation when the response has no message-body key.
     */
    @SerializedName("message-body")
    @Expose
    private MessageBodyResponseNotesList messageBody;

    /**
     * 
     * @return
     *     The messageBody
     */
    public MessageBodyResponseNotesList getMessageBody() {
        return messageBody;
    }

    /**
     * 
     * @param messageBody
     *     The message-body
     */
    public void setMessageBody(MessageBodyResponseNotesList messageBody) {
        this.messageBody = messageBody;
    }

}
