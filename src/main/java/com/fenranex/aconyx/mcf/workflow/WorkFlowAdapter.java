/*
 * Sends workflow and assessment operations for one signed-in account to a single server and turns
 * each reply into a callback. Each public method follows the same path. It gets a Retrofit
 * instance for the server and builds a request object stamped with the session, account and user
 * values fixed at construction. It serializes that object to JSON inside a form field, posts it
 * through the same service method, then strips a fixed prefix from the reply and parses the rest
 * with Gson. Once a call is queued, a body status equal to "success" (ignoring case) reaches the
 * operation's success callback, and anything else, including transport errors, reaches onFailure.
 */
package com.fenranex.aconyx.mcf.workflow;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.workflow.getAssessmentRecord.request.GetAssessmentRecordRequest;
import com.fenranex.aconyx.mcf.workflow.getAssessmentRecord.response.GetAssessmentRecordResponse;
import com.fenranex.aconyx.mcf.workflow.getNotAssessedReason.request.GetNotAssessedReasonRequest;
import com.fenranex.aconyx.mcf.workflow.getNotAssessedReason.response.AssessedListResponse;
import com.fenranex.aconyx.mcf.workflow.getWorkFlowAssessment.request.GetWorkflowAssessmentRequest;
import com.fenranex.aconyx.mcf.workflow.getWorkFlowAssessment.response.WorkFlowAssessmentResponse;
import com.fenranex.aconyx.mcf.workflow.getWorkFlows.request.GetAssessWorkFlowsRequest;
import com.fenranex.aconyx.mcf.workflow.getWorkFlows.response.MessageBody;
import com.fenranex.aconyx.mcf.workflow.getWorkFlows.response.WorkFlowListResponse;
import com.fenranex.aconyx.mcf.workflow.setNotAssessedReason.request.SetNotAssessedReasonRequest;
import com.fenranex.aconyx.mcf.workflow.setNotAssessedReason.response.SetNotAssessedReasonResponse;
import com.fenranex.aconyx.mcf.workflow.submitWorkFlowRequest.request.SubmitWorkFlowRequest;
import com.fenranex.aconyx.mcf.workflow.submitWorkFlowRequest.response.SubmitWorkFlowResponse;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WorkFlowAdapter {

    /**
     * Log tag for the request JSON, the raw reply text and transport failures.
     */
    private static final String TAG = "WorkFlowAdapter";

    /**
     * Passed as the only argument when the NetworkAdapter is built in the constructor.
     */
    private static final int CONNECTION_TIMEOUT = 5000;
    private static final int REQUEST_TIMEOUT = 20000;
    /**
     * Base URL with at most one trailing slash removed; it is also passed to each service call as
     * that call's URL.
     */
    private final String server;

    private final NetworkAdapter networkAdapter;
    private final String accountNo;
    private final String username;
    private final String sessionID;
    /**
     * Compared against each reply's body status ignoring case, so "SUCCESS" and "Success" also
     * count as success.
     */
    public static final String SUCCESS = "success";

    /**
     * Each request built later carries accountNo, sessionID and username (as the sender) exactly
     * as given here; a null server throws NullPointerException at endsWith.
     */
    public WorkFlowAdapter(String server, String accountNo, String username, String sessionID) {
        if (server.endsWith("/")) {
            this.server = server.substring(0, server.length() - 1);
        } else {
            this.server = server;
        }

        this.accountNo = accountNo;
        this.username = username;
        this.sessionID = sessionID;
        // Each adapter creates its own NetworkAdapter, which supplies both the Retrofit instance
        // and the Gson used for requests and replies.
        networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
    }

    /**
     * Loads the workflow lists for one patient; on success it calls onWorkFlowLoaded with the
     * body's clinical and historical lists, then onPercentageUpdate with its percentage, in that
     * order.
     */
    public void getWorkFlows(String patientId, final WorkFlowDataSource.LoadWorkFlowsCallback callback) {
        Retrofit retrofit = networkAdapter.getRetrofit(server);
        // With no Retrofit instance, the method returns without touching the callback, so the
        // caller gets neither success nor failure.
        if (retrofit == null) {
            return;
        }
        // The service proxy is created anew on each call; nothing is cached between calls.
        WorkFlowService patientListService = retrofit.create(WorkFlowService.class);
        // The request is built on the calling thread, so its timestamp and id are taken before the
        // call is queued.
        final RequestBody requestBody = getRequestBody(mapAssessWorkFlowObject(patientId));
        // The server URL is passed to the call together with the form body; only the JSON inside
        // that body differs between this class's operations.
        Call<ResponseBody> patientLocationListCall = patientListService.getWorkFlows(server, requestBody);
        // enqueue runs the call asynchronously, so this method returns before any callback fires.
        patientLocationListCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // Retrofit also calls onResponse for HTTP error statuses; their body() is null, so
                // getResponseBody returns null and the else branch reports failure.
                WorkFlowListResponse workFlowListResponse = getResponseBody(response, WorkFlowListResponse.class);
                // Success needs a parsed reply, a body and a status of "success". A body with a
                // null status reaches onFailure.
                if (workFlowListResponse != null && workFlowListResponse.getMessageBody() != null && SUCCESS.equalsIgnoreCase(workFlowListResponse.getMessageBody().getStatus())) {
                    MessageBody messageBody = workFlowListResponse.getMessageBody();
                    callback.onWorkFlowLoaded(messageBody.getClinicalWorkflows(), messageBody.getHistoricalWorkflows());
                    callback.onPercentageUpdate(messageBody.getWorkflowPercentage());
                } else {
                    callback.onFailure();
                }
            }

            // Network errors such as timeouts or an unreachable host arrive here instead of in
            // onResponse.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailure();
                Log.d(TAG, "onFailure() called with: call = [" + call + "], t = [" + t + "]");
            }
        });
    }

    /**
     * Fetches the reason list for one patient and workflow and hands the body's reasons to
     * onReasonsLoaded.
     */
    public void getNotAssessedReasons(@NonNull String patientId, @NonNull String workflowId, @NonNull final WorkFlowDataSource.LoadNotAssessedReasonsCallback callback) {
        Retrofit retrofit = networkAdapter.getRetrofit(server);
        // As in getWorkFlows, a null Retrofit ends the call with no callback at all.
        if (retrofit == null) {
            return;
        }
        WorkFlowService patientListService = retrofit.create(WorkFlowService.class);
        final RequestBody requestBody = getRequestBody(mapGetNotAssessedReasonRequestObject(patientId, workflowId));
        // Uses the same service method as getWorkFlows; the server must tell the operations apart
        // from the JSON in the jsonRequest field.
        Call<ResponseBody> patientLocationListCall = patientListService.getWorkFlows(server, requestBody);
        patientLocationListCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // Parsed as AssessedListResponse; the same three-part success test as the other
                // operations applies.
                AssessedListResponse workFlowListResponse = getResponseBody(response, AssessedListResponse.class);
                if (workFlowListResponse != null && workFlowListResponse.getMessageBody() != null && SUCCESS.equalsIgnoreCase(workFlowListResponse.getMessageBody().getStatus())) {
                    com.fenranex.aconyx.mcf.workflow.getNotAssessedReason.response.MessageBody messageBody = workFlowListResponse.getMessageBody();
                    callback.onReasonsLoaded(messageBody.getReasons());
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailure();
                Log.d(TAG, "onFailure() called with: call = [" + call + "], t = [" + t + "]");
            }
        });
    }

    /**
     * Requests one assessment question. assessmentId and answer may be null, and index is passed
     * on as the question id in the body; on success the body's question goes to onQuestionLoaded.
     */
    public void getWorkflowAssessmentQuestion(@Nullable String assessmentId, @NonNull String patientId, @NonNull String workflowId, long index, @Nullable String answer, @NonNull final WorkFlowDataSource.GetWorkflowAssessmentCallback callback) {
        Retrofit retrofit = networkAdapter.getRetrofit(server);
        if (retrofit == null) {
            return;
        }
        WorkFlowService patientListService = retrofit.create(WorkFlowService.class);
        // The mapper reorders the arguments, so the body receives patientId before assessmentId.
        final RequestBody requestBody = getRequestBody(mapGetWorkflowAssessmentRequestObject(assessmentId, patientId, workflowId, index, answer));
        Call<ResponseBody> patientLocationListCall = patientListService.getWorkFlows(server, requestBody);
        patientLocationListCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                WorkFlowAssessmentResponse workFlowListResponse = getResponseBody(response, WorkFlowAssessmentResponse.class);
                if (workFlowListResponse != null && workFlowListResponse.getMessageBody() != null && SUCCESS.equalsIgnoreCase(workFlowListResponse.getMessageBody().getStatus())) {
                    com.fenranex.aconyx.mcf.workflow.getWorkFlowAssessment.response.MessageBody messageBody = workFlowListResponse.getMessageBody();
                    callback.onQuestionLoaded(messageBody.getAssessmentQuestion());
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "onFailure() called with: call = [" + call + "], t = [" + t + "]");
                callback.onFailure();
            }
        });
    }

    /**
     * Fetches the recorded question answers for a patient and workflow and passes them to
     * onQuestionAnswers.
     */
    public void getAssessmentRecord(@NonNull String patientId, @NonNull String workflowId, @NonNull final WorkFlowDataSource.GetAssessmentRecordResponseCallback callback) {
        Retrofit retrofit = networkAdapter.getRetrofit(server);
        if (retrofit == null) {
            return;
        }
        WorkFlowService patientListService = retrofit.create(WorkFlowService.class);
        final RequestBody requestBody = getRequestBody(mapGetAssessmentRecordRequestObject(patientId, workflowId));
        Call<ResponseBody> patientLocationListCall = patientListService.getWorkFlows(server, requestBody);
        patientLocationListCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                GetAssessmentRecordResponse assessmentRecordResponse = getResponseBody(response, GetAssessmentRecordResponse.class);
                if (assessmentRecordResponse != null && assessmentRecordResponse.getMessageBody() != null && SUCCESS.equalsIgnoreCase(assessmentRecordResponse.getMessageBody().getStatus())) {
                    com.fenranex.aconyx.mcf.workflow.getAssessmentRecord.response.MessageBody messageBody = assessmentRecordResponse.getMessageBody();
                    callback.onQuestionAnswers(messageBody.getAssessmentQuestionAnswer());
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "onFailure() called with: call = [" + call + "], t = [" + t + "]");
                callback.onFailure();
            }
        });
    }

    /**
     * Submits a workflow for a patient; success carries no data, so only onSubmit() is called.
     */
    public void submitWorkFlow(@NonNull String patientId, @NonNull String workflowId, @NonNull final WorkFlowDataSource.SubmitWorkflowCallback callback) {
        Retrofit retrofit = networkAdapter.getRetrofit(server);
        if (retrofit == null) {
            return;
        }
        WorkFlowService patientListService = retrofit.create(WorkFlowService.class);
        final RequestBody requestBody = getRequestBody(mapSubmitWorkFlowRequestObject(patientId, workflowId));
        Call<ResponseBody> patientLocationListCall = patientListService.getWorkFlows(server, requestBody);
        patientLocationListCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // Only the status is read from this reply; the rest of the parsed body is ignored.
                SubmitWorkFlowResponse workFlowListResponse = getResponseBody(response, SubmitWorkFlowResponse.class);
                if (workFlowListResponse != null && workFlowListResponse.getMessageBody() != null && SUCCESS.equalsIgnoreCase(workFlowListResponse.getMessageBody().getStatus())) {
                    callback.onSubmit();
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "onFailure() called with: call = [" + call + "], t = [" + t + "]");
                callback.onFailure();
            }
        });
    }

    /**
     * Stores a reason for a patient's workflow; on success onReasonsSet is called with no data.
     */
    public void setNotAssessedReasons(@NonNull String patientId, @NonNull String workflowId, @NonNull String reason, @NonNull final WorkFlowDataSource.SetNotAssessedReasonCallback callback) {
        Retrofit retrofit = networkAdapter.getRetrofit(server);
        if (retrofit == null) {
            return;
        }
        WorkFlowService patientListService = retrofit.create(WorkFlowService.class);
        // The mapper expects reason before workflowId, the reverse of this method's own
        // parameters; keep this order when editing either signature.
        final RequestBody requestBody = getRequestBody(mapSetNotAssessedReasonRequestObject(patientId, reason, workflowId));
        Call<ResponseBody> patientLocationListCall = patientListService.getWorkFlows(server, requestBody);
        patientLocationListCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                SetNotAssessedReasonResponse assessedReasonResponse = getResponseBody(response, SetNotAssessedReasonResponse.class);
                if (assessedReasonResponse != null && assessedReasonResponse.getMessageBody() != null && SUCCESS.equalsIgnoreCase(assessedReasonResponse.getMessageBody().getStatus())) {
                    callback.onReasonsSet();
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailure();
                Log.d(TAG, "onFailure() called with: call = [" + call + "], t = [" + t + "]");
            }
        });
    }

    /**
     * Returns null for an empty body, a read error, a null or too short string, or malformed
     * JSON.
     */
    @Nullable
    private <T> T getResponseBody(@NonNull Response<ResponseBody> response, Class<T> responseClass) {
        // For error statuses Retrofit leaves body() null and puts the content in errorBody(),
        // which this method does not read.
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return null;
        }

        // Stays null if reading throws, and the null check below relies on that.
        String substring = null;
        try {
            // string() reads the whole body into memory and closes it, so the body can be read
            // only once per reply.
            String s = responseBody.string();
            Log.d(TAG, "getResponseBody: " + s);
            // For example, a 20-character reply keeps its last 11 characters, while an 8-character
            // reply makes the method return null.
            if (s != null && s.length() >= 9) {
                // the first 9 characters precede the JSON payload
                substring = s.substring(9);
            } else {
                return null;
            }
        } catch (IOException e) {
            // A read failure is only printed; control falls through to the null check, and the
            // method returns null.
            e.printStackTrace();
        }

        if (substring == null) {
            return null;
        }
        try {
            // Gson maps the remaining text onto responseClass; keys missing from the JSON leave
            // the matching fields at their defaults.
            return networkAdapter.getGson().fromJson(substring, responseClass);
        } catch (JsonSyntaxException e) {
            // Malformed text or a type mismatch is printed and turned into null, which the callers
            // report as onFailure.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Wraps the serialized request in a URL-encoded form with the single field jsonRequest, so the
     * server receives form data rather than a raw JSON body.
     */
    @NonNull
    private RequestBody getRequestBody(Object getWorkFlowListRequest) {
        // getAsJsonObject throws IllegalStateException if the argument does not serialize to a
        // JSON object, so the argument must be a non-null request object.
        String requestJson = networkAdapter.getGson().toJsonTree(getWorkFlowListRequest).getAsJsonObject().toString();
        Log.d(TAG, "getRequestBody: " + requestJson);

        // FormBody URL-encodes the value, so a "{" in the JSON goes over the wire as "%7B".
        FormBody requestBodyBuilder = new FormBody.Builder()
                .add("jsonRequest", requestJson)
                .build();

        return requestBodyBuilder;
    }

    /**
     * Builds the workflow-list request: the header fields come from the constructor, and the body
     * holds only the patient id.
     */
    @NonNull
    private GetAssessWorkFlowsRequest mapAssessWorkFlowObject(String patientId) {
        GetAssessWorkFlowsRequest workFlowRequest = new GetAssessWorkFlowsRequest();

        workFlowRequest.setSessionId(sessionID);
        workFlowRequest.setAccountNo(accountNo);
        workFlowRequest.setMessageFrom(username);

        // One clock reading feeds the message id, the timestamp and the expiry date, so all three
        // are the same string, such as "1234567890123"; two requests built in the same millisecond
        // share a message id.
        long currentTime = System.currentTimeMillis();
        workFlowRequest.setMessageId(String.valueOf(currentTime));
        workFlowRequest.setMessageTimestamp(String.valueOf(currentTime));
        workFlowRequest.setMessageExpiryDate(String.valueOf(currentTime));

        // Written with the full package name because the MessageBody imported at the top is the
        // response type of this operation.
        com.fenranex.aconyx.mcf.workflow.getWorkFlows.request.MessageBody messageBody = new com.fenranex.aconyx.mcf.workflow.getWorkFlows.request.MessageBody();
        messageBody.setPatientId(patientId);

        workFlowRequest.setMessageBody(messageBody);
        return workFlowRequest;
    }

    /**
     * Same header as mapAssessWorkFlowObject; the request's own setter fills the body from the
     * patient and workflow ids.
     */
    @NonNull
    private GetNotAssessedReasonRequest mapGetNotAssessedReasonRequestObject(String patientId, String workFlowId) {
        GetNotAssessedReasonRequest workFlowRequest = new GetNotAssessedReasonRequest();

        workFlowRequest.setSessionId(sessionID);
        workFlowRequest.setAccountNo(accountNo);
        workFlowRequest.setMessageFrom(username);

        long currentTime = System.currentTimeMillis();
        workFlowRequest.setMessageId(String.valueOf(currentTime));
        workFlowRequest.setMessageTimestamp(String.valueOf(currentTime));
        workFlowRequest.setMessageExpiryDate(String.valueOf(currentTime));

        workFlowRequest.setMessageBody(patientId, workFlowId);
        return workFlowRequest;
    }

    /**
     * Same header stamping; the body gets the patient and workflow ids in that order.
     */
    @NonNull
    private GetAssessmentRecordRequest mapGetAssessmentRecordRequestObject(String patientId, String workFlowId) {
        GetAssessmentRecordRequest workFlowRequest = new GetAssessmentRecordRequest();

        workFlowRequest.setSessionId(sessionID);
        workFlowRequest.setAccountNo(accountNo);
        workFlowRequest.setMessageFrom(username);

        long currentTime = System.currentTimeMillis();
        workFlowRequest.setMessageId(String.valueOf(currentTime));
        workFlowRequest.setMessageTimestamp(String.valueOf(currentTime));
        workFlowRequest.setMessageExpiryDate(String.valueOf(currentTime));

        workFlowRequest.setMessageBody(patientId, workFlowId);
        return workFlowRequest;
    }

    /**
     * Same header stamping as the other mappers; the submit body carries the patient and workflow
     * ids.
     */
    @NonNull
    private SubmitWorkFlowRequest mapSubmitWorkFlowRequestObject(String patientId, String workFlowId) {
        SubmitWorkFlowRequest workFlowRequest = new SubmitWorkFlowRequest();

        workFlowRequest.setSessionId(sessionID);
        workFlowRequest.setAccountNo(accountNo);
        workFlowRequest.setMessageFrom(username);

        long currentTime = System.currentTimeMillis();
        workFlowRequest.setMessageId(String.valueOf(currentTime));
        workFlowRequest.setMessageTimestamp(String.valueOf(currentTime));
        workFlowRequest.setMessageExpiryDate(String.valueOf(currentTime));

        workFlowRequest.setMessageBody(patientId, workFlowId);
        return workFlowRequest;
    }

    /**
     * Parameter order here is patient, reason, workflow, matching the body setter's argument
     * order.
     */
    @NonNull
    private SetNotAssessedReasonRequest mapSetNotAssessedReasonRequestObject(String patientId, String reason, String workFlowId) {
        SetNotAssessedReasonRequest workFlowRequest = new SetNotAssessedReasonRequest();

        workFlowRequest.setSessionId(sessionID);
        workFlowRequest.setAccountNo(accountNo);
        workFlowRequest.setMessageFrom(username);

        long currentTime = System.currentTimeMillis();
        workFlowRequest.setMessageId(String.valueOf(currentTime));
        workFlowRequest.setMessageTimestamp(String.valueOf(currentTime));
        workFlowRequest.setMessageExpiryDate(String.valueOf(currentTime));

        workFlowRequest.setMessageBody(patientId, reason, workFlowId);
        return workFlowRequest;
    }

    /**
     * Builds the question request with the same header; questionId is the index passed in by
     * getWorkflowAssessmentQuestion.
     */
    @NonNull
    private GetWorkflowAssessmentRequest mapGetWorkflowAssessmentRequestObject(String assessmentId, String patientId, String workFlowId, long questionId, String answer) {
        GetWorkflowAssessmentRequest workFlowRequest = new GetWorkflowAssessmentRequest();

        workFlowRequest.setSessionId(sessionID);
        workFlowRequest.setAccountNo(accountNo);
        workFlowRequest.setMessageFrom(username);

        long currentTime = System.currentTimeMillis();
        workFlowRequest.setMessageId(String.valueOf(currentTime));
        workFlowRequest.setMessageTimestamp(String.valueOf(currentTime));
        workFlowRequest.setMessageExpiryDate(String.valueOf(currentTime));

        // The body receives patientId first and then assessmentId, unlike this method's own
        // parameter order; the nullable assessmentId and answer are passed through unchanged.
        workFlowRequest.setMessageBody(patientId, assessmentId, workFlowId, questionId, answer);
        return workFlowRequest;
    }
}
