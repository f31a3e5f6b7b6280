/*
 * Keeps the meeting's roster in step with roster subscription data. Successful responses from both
 * onExecute and onResponse go to handleRosters; failed responses are ignored. handleRosters walks
 * the rosters list and, for each entry, calls onRosterEnter, onRosterUpdated or onRosterLeft on
 * the meeting according to its operation.
 */
package com.belrazo.binder.meet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.core.SdkLogger;

import java.util.List;

class RosterSubscribeListener implements MxBinderSdk.OnSubscribeListener {

    final LiveSessionInteractorImpl meeting;

    RosterSubscribeListener(LiveSessionInteractorImpl meeting) {
        this.meeting = meeting;
    }

    @Override
    public void onExecute(JsonResponse response,
                          String requestID) {
        if (response.isRequestSuccess()) {
            handleRosters(response.getDatas());
        }
    }

    @Override
    public void onResponse(JsonResponse response, String requestID) {
        if (response.isRequestSuccess()) {
            handleRosters(response.getDatas());
        }
    }

    private void handleRosters(JsonResponseData data) {
        List<JsonResponseData> rosters = data.datasWithKey("rosters");
        for (JsonResponseData roster : rosters) {
            String rosterId = roster.stringValueWithKey("id");
            // Entries without an id are logged and skipped, since every meeting call is keyed by
            // that id.
            if (TextUtils.isEmpty(rosterId)) {
                SdkLogger.debug(LiveSessionInteractorImpl.TAG, "getRosters, invalid RosterId");
                continue;
            }

            String operation = roster.stringValueWithKey("operation");
            SdkLogger.debug(LiveSessionInteractorImpl.TAG, "getRosters rosterId=" + rosterId + " operation=" + operation);
            if (operation == null) {
                // no operation given: treat as added
                meeting.onRosterEnter(rosterId);
            } else {
                // Any operation other than ADD, UPDATE or DELETE matches no case and is dropped
                // silently. Example: entries {id r1, no operation} and {id r2, operation DELETE}
                // call onRosterEnter("r1") and then onRosterLeft("r2").
                switch (operation) {
                    case "ADD":
                        meeting.onRosterEnter(rosterId);
                        break;
                    case "UPDATE":
                        meeting.onRosterUpdated(rosterId);
                        break;
                    case "DELETE":
                        meeting.onRosterLeft(rosterId);
                        break;
                }
            }
        }
    }

}
