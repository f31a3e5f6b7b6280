/*
 * A chat message backed by a comment item: the text is read as an SDK property, and the sender
 * comes from an asynchronous roster request whose listener stores the result in the sender field.
 */
package com.belrazo.binder.content;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.Participant;

import java.util.UUID;

public class Comment extends EntityBase implements ChatMessage {

    Participant sender;

    public Comment(MxBinderSdk sdk, String objectId, String id) {
        super(sdk, objectId, id);
    }

    @Override
    public Participant getSender() {
        JsonRequest req = new JsonRequest("GET_COMMENT_ROSTER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        req.addDataItem("comment_id", id);
        sdk.sendRequest(req, new CommentSenderListener(this));

        // This returns whatever the field holds once sendRequest returns, so a reply that arrives
        // later shows up only on a later call.
        return sender;
    }

    @Override
    public String getMessage() {
        if (sdk == null) {
            return "";
        }

        return getPropertyString("text");
    }
}
