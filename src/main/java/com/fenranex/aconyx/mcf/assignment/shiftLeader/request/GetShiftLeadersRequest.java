/*
 * Gson envelope for a get-shift-leader-detail message, plus a static helper that fetches shift
 * leaders for a department and reports them through a listener. The helper first checks
 * connectivity. It then runs MCController's fetch on an AsyncTask worker thread and handles the
 * result in onPostExecute on the main thread. There it keeps only leaders with a usable name and
 * slot end time. Each call ends in exactly one callback: onSuccess with a non-empty list, or
 * onError with a string resource id. This happens synchronously when offline, and after the task
 * finishes otherwise.
 */
package com.fenranex.aconyx.mcf.assignment.shiftLeader.request;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.StringRes;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.assignment.shiftLeader.response.GetShiftLeaderResponse;
import com.fenranex.aconyx.mcf.assignment.shiftLeader.response.ShiftLeader;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetShiftLeadersRequest {

    /**
     * Static, so Gson does not serialize these. They only provide the defaults for message-type,
     * message-ver and message-priority.
     */
    private static final String GET_SHIFT_LEADER = "get-shift-leader-detail";
    private static final String VERSION = "1.0";
    private static final String PRIORITY = "P1";
    @SerializedName("session-id")
    @Expose
    private String sessionId;
    @SerializedName("message-ver")
    @Expose
    private String messageVer = VERSION;
    /**
     * Both long headers default to 0 and are sent as 0 if their setters are not called.
     */
    @SerializedName("message-expiry-date")
    @Expose
    private long messageExpiryDate;
    @SerializedName("message-priority")
    @Expose
    private String messagePriority = PRIORITY;
    @SerializedName("message-timestamp")
    @Expose
    private long messageTimestamp;
    @SerializedName("message-from")
    @Expose
    private String messageFrom;
    @SerializedName("message-id")
    @Expose
    private String messageId;
    @SerializedName("message-type")
    @Expose
    private String messageType = GET_SHIFT_LEADER;
    /**
     * This resolves to the MessageBody in this request package, not the remove-patient one.
     */
    @SerializedName("message-body")
    @Expose
    private MessageBody messageBody;
    @SerializedName("account-no")
    @Expose
    private String accountNo;

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public long getMessageExpiryDate() {
        return messageExpiryDate;
    }

    public void setMessageExpiryDate(long messageExpiryDate) {
        this.messageExpiryDate = messageExpiryDate;
    }

    public String getMessageFrom() {
        return messageFrom;
    }

    public void setMessageFrom(String messageFrom) {
        this.messageFrom = messageFrom;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessagePriority() {
        return messagePriority;
    }

    public void setMessagePriority(String messagePriority) {
        this.messagePriority = messagePriority;
    }

    public long getMessageTimestamp() {
        return messageTimestamp;
    }

    public void setMessageTimestamp(long messageTimestamp) {
        this.messageTimestamp = messageTimestamp;
    }

    public String getMessageVer() {
        return messageVer;
    }

    public void setMessageVer(String messageVer) {
        this.messageVer = messageVer;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public MessageBody getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(MessageBody messageBody) {
        this.messageBody = messageBody;
    }

    /**
     * departmentId is passed unchanged to MCController. The listener is invoked without a null
     * check, so it must not be null. The method returns at once: results arrive later on the main
     * thread, except for the offline error, which arrives before it returns.
     */
    public static void getShiftLeaders(final int departmentId, final Context context,
                                       final ShiftLeaderResponseListener shiftLeaderResponseListener) {
        // When offline, no task is created, and onError fires on the calling thread before
        // getShiftLeaders returns.
        if (MCUtil.isNetworkConnected()) {
            // The String params and the no-argument execute() carry nothing. departmentId reaches
            // the background work through the captured final variable.
            new AsyncTask<String, Void, GetShiftLeaderResponse>() {
                @Override
                protected GetShiftLeaderResponse doInBackground(String... params) {
                    GetShiftLeaderResponse shiftLeaderResponse = null;
                    // The listed checked exceptions are only printed. The null result that follows
                    // makes onPostExecute report no_shift_leader, so network and storage failures
                    // look the same as an empty result to the listener.
                    try {
                        shiftLeaderResponse = MCController.getInstance().getShiftLeaderResponse(departmentId);
                    } catch (NetworkException | IOException | UnavailableStorageException e) {
                        e.printStackTrace();
                    }
                    return shiftLeaderResponse;
                }

                @Override
                protected void onPostExecute(GetShiftLeaderResponse response) {
                    super.onPostExecute(response);
                    // A missing response, body or list is treated the same as a list that ends up
                    // empty after filtering.
                    if (response != null && response.getMessageBody() != null && response.getMessageBody().getShiftLeadersList() != null) {
                        List<ShiftLeader> shiftLeaders = new ArrayList<>();

                        for (ShiftLeader shiftLeader : response.getMessageBody().getShiftLeadersList()) {
                            // Concatenating with "" turns a null into the text "null", so one
                            // trim-and-compare rejects null, the literal "null" in any case, empty
                            // and whitespace-only values. For example, a leader name of null
                            // becomes "null" and is dropped, while "  A  " becomes "A" and is
                            // kept. The added ShiftLeader still holds its original untrimmed
                            // value.
                            String slotEndTime = (shiftLeader.getSlotEndTime() + "").trim();
                            String leaderName = (shiftLeader.getLeaderName() + "").trim();
                            //We should not show shift leaders with null, empty slot end time or leader name
                            if (!slotEndTime.equalsIgnoreCase("null") && slotEndTime.length() != 0 &&
                                    !leaderName.equalsIgnoreCase("null") && leaderName.length() != 0) {
                                shiftLeaders.add(shiftLeader);
                            }
                        }
                        // Leaders are kept in the server's order. If all of them are filtered out,
                        // the caller gets no_shift_leader, not an empty success.
                        if (shiftLeaders.size() > 0) {
                            shiftLeaderResponseListener.onSuccess(shiftLeaders);
                        } else {
                            shiftLeaderResponseListener.onError(R.string.no_shift_leader);
                        }
                    } else {
                        shiftLeaderResponseListener.onError(R.string.no_shift_leader);
                    }
                }
            }.execute();
        } else {
            shiftLeaderResponseListener.onError(R.string.network_not_available);
        }
    }

    public interface ShiftLeaderResponseListener {
        void onSuccess(List<ShiftLeader> shiftLeaders);

        void onError(@StringRes int errorMessageStringResourceId);
    }
}
