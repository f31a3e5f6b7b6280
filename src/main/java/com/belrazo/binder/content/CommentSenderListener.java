/*
 * Handles the reply to the comment roster request by updating the owning comment's sender. A
 * success keeps or replaces the participant, and a failure clears it.
 */
package com.belrazo.binder.content;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import org.apache.commons.lang3.StringUtils;

class CommentSenderListener implements MxBinderSdk.OnResponseListener {

    final Comment comment;

    CommentSenderListener(Comment comment) {
        this.comment = comment;
    }

    @Override
    public void onResponse(JsonResponse jsonResponse, String requestId) {
        if (jsonResponse.isRequestSuccess()) {
            JsonResponseData dataObj = jsonResponse.getDatas();
            String rosterId = dataObj.stringValueWithKey("roster_id");
            // The current participant is kept when its id matches the returned roster id, so
            // repeated getSender calls do not build new objects. The cast holds because sender is
            // only ever set to a RosterParticipant here.
            if (comment.sender == null || !StringUtils.equals(((RosterParticipant) comment.sender).getId(), rosterId)) {
                comment.sender = new RosterParticipant(comment.sdk, comment.objectId, rosterId);
            }
        } else {
            comment.sender = null;
        }
    }
}
