/*
 * Builds, sends and parses the assignment web requests: creating a shift assignment, adding or
 * removing its patients, fetching the user's assignment, cancelling it, and listing a department's
 * shift leaders. The constructor fixes the server, account, user name and session ID that go into
 * every request envelope, and creates one NetworkAdapter that all calls share. Each public method
 * fills an operation-specific message body, wraps it in an envelope stamped with one clock
 * reading, serializes it with Gson and sends it to the server. The JSONObject reply is then parsed
 * back with the same Gson instance into a typed response. Network failures in five of the six
 * methods pass through handleSessionTimeoutException, which may start a logout and always
 * rethrows; the shift-leader lookup logs the failure and returns null instead.
 */
package com.fenranex.aconyx.mcf.assignment;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.view.MCAuthenticate;
import com.fenranex.aconyx.mcf.McfUtil;
import com.fenranex.aconyx.mcf.assignment.addPatient.request.AddPatientRequest;
import com.fenranex.aconyx.mcf.assignment.addPatient.response.AddPatientResponse;
import com.fenranex.aconyx.mcf.assignment.cancelAssignment.request.CancelAssignmentRequest;
import com.fenranex.aconyx.mcf.assignment.cancelAssignment.request.PatientToBeDeleted;
import com.fenranex.aconyx.mcf.assignment.cancelAssignment.response.CancelAssignmentResponse;
import com.fenranex.aconyx.mcf.assignment.createAssignment.request.CreateAssignmentReq;
import com.fenranex.aconyx.mcf.assignment.createAssignment.request.MessageBody;
import com.fenranex.aconyx.mcf.assignment.createAssignment.request.PatientToBeAdded;
import com.fenranex.aconyx.mcf.assignment.createAssignment.response.CreateAssignmentResponse;
import com.fenranex.aconyx.mcf.assignment.getAssignment.request.GetAssignmentRequest;
import com.fenranex.aconyx.mcf.assignment.getAssignment.response.GetAssignmentResponse;
import com.fenranex.aconyx.mcf.assignment.removePatient.request.PatientToBeRemoved;
import com.fenranex.aconyx.mcf.assignment.removePatient.request.RemovePatientRequest;
import com.fenranex.aconyx.mcf.assignment.removePatient.response.RemovePatientResponse;
import com.fenranex.aconyx.mcf.assignment.shiftLeader.request.GetShiftLeadersRequest;
import com.fenranex.aconyx.mcf.assignment.shiftLeader.response.GetShiftLeaderResponse;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AssignmentAdapter {
    /**
     * Given once to the NetworkAdapter constructor, whereas REQUEST_TIMEOUT is passed separately
     * with every executeGSONRequest call.
     */
    private static final int CONNECTION_TIMEOUT = 5000;
    private static final String JSON_REQUEST_PREFIX = "?jsonRequest=";
    private static final String TAG = "AssignmentAdapter";
    private static final int REQUEST_TIMEOUT = 20000;

    public static final String SUCCESS = "Success";
    public static final String SHIFT_ALREADY_ACTIVE = "SHIFT ALREADY ACTIVE";
    public static final String SHIFT_EXPIRED = "SHIFT EXPIRED";
    public static final String NO_RECORD_FOUND="NO RECORD FOUND";
    
    /**
     * Held without a trailing slash and used as the request target for every operation.
     */
    private final String server;
    private final String accountNo;
    private final String sessionID;
    /**
     * One adapter per AssignmentAdapter, reused by all methods; nothing here synchronizes the
     * network calls themselves.
     */
    private final NetworkAdapter networkAdapter;
    private final String username;

    public AssignmentAdapter(String server, String accountNo, String username,  String sessionId) {

        // Only one trailing slash is removed: "abc/" becomes "abc", but "abc//" becomes "abc/". A
        // null server throws NullPointerException here.
        if (server.endsWith("/")) {
            this.server = server.substring(0, server.length() - 1);
        } else {
            this.server = server;
        }

        this.accountNo = accountNo;
        this.username = username;
        this.sessionID = sessionId;

        networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
    }

    /**
     * Create assignment
     *
     * @param departmentId    department id
     * @param shiftStartTime  shift start time
     * @param shiftEndTime    shift end time
     * @param patientToBeAdds list of patients to be added
     * @return create assignment response or null if the operation was unsuccessful
     * @throws NetworkException network exception
     */
    @Nullable
    public CreateAssignmentResponse createAssignment(int departmentId,
                                                     @NonNull String shiftStartTime, @NonNull String shiftEndTime,
                                                     @Nullable List<PatientToBeAdded> patientToBeAdds) throws NetworkException, IOException {

        // Unlike the other operations, this body carries the department, shift window and user
        // name together with the patient list.
        CreateAssignmentReq createAssignmentReq = new CreateAssignmentReq();

        MessageBody messageBody = new MessageBody();

        messageBody.setDeptId(departmentId);
        messageBody.setStartTime(shiftStartTime);
        messageBody.setEndTime(shiftEndTime);
        // The list is stored as given, so null reaches the serializer unchanged.
        messageBody.setPatientToBeAddedList(patientToBeAdds);
        messageBody.setUserName(username);

        createAssignmentReq.setMessageBody(messageBody);
        createAssignmentReq.setSessionId(sessionID);
        createAssignmentReq.setAccountNo(accountNo);
        // The user name is sent twice for this operation: inside the body and as the envelope
        // sender.
        createAssignmentReq.setMessageFrom(username);

        // One reading feeds the ID, timestamp and expiry so they agree; a reading of 123456 gives
        // message ID "123456". Two requests built in the same millisecond therefore share an ID.
        long millis = System.currentTimeMillis();

        createAssignmentReq.setMessageId(millis + "");
        createAssignmentReq.setMessageTimestamp(millis);
        // Expiry is set equal to the timestamp, with no offset added.
        createAssignmentReq.setMessageExpiryDate(millis);

        // gson
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new McfUtil.NullToEmptyStringAdapterFactory<>()).create();

        // The Gson built just above, with the null-to-empty-string factory registered, is used
        // both to serialize this request and to parse the reply below.
        JsonObject jsonObject = gson.toJsonTree(createAssignmentReq).getAsJsonObject();

        LogAdapter.debug("createAssignment request : "+ jsonObject.toString());

        JSONObject response = null;

        // network request
        try {
            // Blocks the calling thread until the server replies, the request timeout passes or
            // the adapter throws.
            response = networkAdapter.executeGSONRequest(server, jsonObject, REQUEST_TIMEOUT);
        } catch (NetworkException e) {
            // handleSessionTimeoutException rethrows e in every case, so a NetworkException leaves
            // this method here and reaches the caller instead of producing a null result.
            handleSessionTimeoutException(e);

            LogAdapter.debug(TAG,"createAssignment: " + e);
        }

        CreateAssignmentResponse createAssignmentResponse = null;

        // Reached with null only if executeGSONRequest returned null without throwing.
        if (response != null) {
            LogAdapter.debug("createAssignment responce : "+ response.toString());
            // The org.json reply is turned back into text so Gson can map it onto the response
            // class.
            createAssignmentResponse = gson
                    .fromJson(response.toString(), CreateAssignmentResponse.class);
        }

        return createAssignmentResponse;
    }


    /**
     * Add patients to a shift
     *
     * @param shiftId         shift id patients to be added to
     * @param patientToBeAdds list of patients to be added
     * @return add patients response or null if the operation was unsuccessful
     * @throws NetworkException network exception
     */
    @Nullable
    public AddPatientResponse addPatientToAssignment(@NonNull String shiftId,
                                                     @Nullable List<PatientToBeAdded> patientToBeAdds) throws NetworkException, IOException {

        AddPatientRequest addPatientRequest = new AddPatientRequest();

        // Fully qualified because each operation has its own MessageBody class with the same
        // simple name, and only createAssignment's is imported.
        com.fenranex.aconyx.mcf.assignment.addPatient.request.MessageBody messageBody = new com.fenranex.aconyx.mcf.assignment.addPatient.request.MessageBody();

        // This body holds only the shift and its patients; the user appears only as the envelope
        // sender.
        messageBody.setShiftId(shiftId);
        messageBody.setPatientToBeAddedList(patientToBeAdds);

        addPatientRequest.setMessageBody(messageBody);
        addPatientRequest.setSessionId(sessionID);
        addPatientRequest.setAccountNo(accountNo);
        addPatientRequest.setMessageFrom(username);

        long millis = System.currentTimeMillis();

        addPatientRequest.setMessageId(millis + "");
        addPatientRequest.setMessageTimestamp(millis);
        addPatientRequest.setMessageExpiryDate(millis);

        // gson
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new McfUtil.NullToEmptyStringAdapterFactory<>()).create();

        JsonObject jsonObject = gson.toJsonTree(addPatientRequest).getAsJsonObject();

        JSONObject response = null;

        // network request
        try {
            response = networkAdapter.executeGSONRequest(server, jsonObject, REQUEST_TIMEOUT);
        } catch (NetworkException e) {
            // A session-timeout code here triggers the logout path before the exception is
            // rethrown.
            handleSessionTimeoutException(e);

            LogAdapter.debug(TAG,"addPatientToAssignment: " + e);
        }

        AddPatientResponse addPatientResponse = null;

        if (response != null) {
            LogAdapter.debug("addPatientToAssignment response: " + response.toString());
            addPatientResponse = gson.fromJson(response.toString(), AddPatientResponse.class);
        }

        return addPatientResponse;
    }


    /**
     * Remove patients from a shift
     *
     * @param shiftId         shift id patients to be removed from
     * @param patientToBeRemoved list of patients to be removed
     * @return remove patients response or null if the operation was unsuccessful
     * @throws NetworkException network exception
     */
    @Nullable
    public RemovePatientResponse removePatientFromAssignment(@NonNull String shiftId,
                                                             @Nullable List<PatientToBeRemoved> patientToBeRemoved) throws NetworkException, IOException {

        RemovePatientRequest removePatientRequest = new RemovePatientRequest();

        // Another operation-specific MessageBody, written out in full for the same name clash.
        com.fenranex.aconyx.mcf.assignment.removePatient.request.MessageBody messageBody = new com.fenranex.aconyx.mcf.assignment.removePatient.request.MessageBody();

        messageBody.setShiftId(shiftId);
        // Removal uses setPatientList with PatientToBeRemoved items, not the PatientToBeAdded list
        // of the add operations.
        messageBody.setPatientList(patientToBeRemoved);

        removePatientRequest.setMessageBody(messageBody);
        removePatientRequest.setSessionId(sessionID);
        removePatientRequest.setAccountNo(accountNo);
        removePatientRequest.setMessageFrom(username);

        long millis = System.currentTimeMillis();

        removePatientRequest.setMessageId(millis + "");
        removePatientRequest.setMessageTimestamp(millis);
        removePatientRequest.setMessageExpiryDate(millis);

        // gson
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new McfUtil.NullToEmptyStringAdapterFactory<>()).create();

        JsonObject jsonObject = gson.toJsonTree(removePatientRequest).getAsJsonObject();

        JSONObject response = null;

        // network request
        try {
            response = networkAdapter.executeGSONRequest(server, jsonObject, REQUEST_TIMEOUT);
        } catch (NetworkException e) {
            handleSessionTimeoutException(e);

            LogAdapter.debug(TAG,"removePatientFromAssignment: " + e);
        }

        RemovePatientResponse removePatientResponse = null;

        if (response != null) {
            LogAdapter.debug("removePatientFromAssignment response: " + response.toString());
            removePatientResponse = gson.fromJson(response.toString(), RemovePatientResponse.class);
        }

        return removePatientResponse;
    }

    /**
     * Get Assignment patient list
     *
     * @return  patients response or null if the operation was unsuccessful
     * @throws NetworkException network exception
     */
    @Nullable
    public GetAssignmentResponse getAssignment() throws NetworkException, IOException {

        GetAssignmentRequest getAssignmentRequest = new GetAssignmentRequest();

        // The body carries only the user name, so the server selects the assignment from that and
        // the envelope fields.
        com.fenranex.aconyx.mcf.assignment.getAssignment.request.MessageBody messageBody = new com.fenranex.aconyx.mcf.assignment.getAssignment.request.MessageBody();

        messageBody.setUserName(username);
        // The clock is read before the envelope is filled, but the same single value still feeds
        // the ID, timestamp and expiry.
        long millis = System.currentTimeMillis();

        getAssignmentRequest.setMessageBody(messageBody);
        getAssignmentRequest.setSessionId(sessionID);
        getAssignmentRequest.setAccountNo(accountNo);
        getAssignmentRequest.setMessageFrom(username);
        getAssignmentRequest.setMessageId(millis + "");
        getAssignmentRequest.setMessageTimestamp(millis);
        getAssignmentRequest.setMessageExpiryDate(millis);


        // gson
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new McfUtil.NullToEmptyStringAdapterFactory<>()).create();


        JsonObject jsonObject = gson.toJsonTree(getAssignmentRequest).getAsJsonObject();

        JSONObject response = null;

        // network request
        try {
            response = networkAdapter.executeGSONRequest(server, jsonObject, REQUEST_TIMEOUT);
        } catch (NetworkException e) {
            // As in the other operations, the exception is rethrown here, so the request log below
            // runs only when the call returned normally.
            handleSessionTimeoutException(e);

            LogAdapter.debug(TAG,"getAssignment: " + e);
        }

        GetAssignmentResponse getAssignmentResponse = null;

        // Logged after the network call, so a failed request is never written out by this line.
        LogAdapter.debug("getAssignment request: " + jsonObject.toString());

        if (response != null) {
            LogAdapter.debug("getAssignment response: " + response.toString());
            getAssignmentResponse = gson.fromJson(response.toString(), GetAssignmentResponse.class);
        }
        return getAssignmentResponse;
    }

    /**
     * Cancel Assignment
     * @param shiftId It is shift id
     * @param patientToBeDeleteds it contains list of Patient to be deleted data
     * @return cancel assignment response or null if the operation was unsuccessful
     * @throws NetworkException network exception
     */

    @Nullable
    public CancelAssignmentResponse cancelAssignment(@NonNull String shiftId,
            ArrayList<PatientToBeDeleted> patientToBeDeleteds) throws NetworkException, IOException {

        CancelAssignmentRequest cancelAssignmentRequest = new CancelAssignmentRequest();
        // Yet another same-named MessageBody class, specific to cancellation.
        com.fenranex.aconyx.mcf.assignment.cancelAssignment.request.MessageBody messageBody = new com.fenranex.aconyx.mcf.assignment.cancelAssignment.request.MessageBody();

        messageBody.setShiftId(shiftId);
        // The list parameter is typed ArrayList rather than List and has no nullness annotation;
        // it is stored as given.
        messageBody.setPatientToBeDeletedList(patientToBeDeleteds);

        long millis = System.currentTimeMillis();

        cancelAssignmentRequest.setMessageBody(messageBody);
        cancelAssignmentRequest.setSessionId(sessionID);
        cancelAssignmentRequest.setAccountNo(accountNo);
        cancelAssignmentRequest.setMessageFrom(username);
        cancelAssignmentRequest.setMessageId(millis + "");
        cancelAssignmentRequest.setMessageTimestamp(millis);
        // Same envelope stamping as the other operations: sender is the user name, and ID,
        // timestamp and expiry all come from one reading.
        cancelAssignmentRequest.setMessageExpiryDate(millis);

        // gson
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new McfUtil.NullToEmptyStringAdapterFactory<>()).create();

        JsonObject jsonObject = gson.toJsonTree(cancelAssignmentRequest).getAsJsonObject();

        JSONObject response = null;

        // network request
        try {
            response = networkAdapter.executeGSONRequest(server, jsonObject, REQUEST_TIMEOUT);
        } catch (NetworkException e) {

            // On session timeout this starts the logout before rethrowing; for any other code it
            // only rethrows.
            handleSessionTimeoutException(e);
            LogAdapter.debug(TAG,"cancelAssignment: " + e);

        }

        CancelAssignmentResponse cancelAssignmentResponse = null;

        if (response != null) {
            LogAdapter.debug("cancelAssignment response: " + response.toString());
            cancelAssignmentResponse = gson.fromJson(response.toString(), CancelAssignmentResponse.class);
        }

        return cancelAssignmentResponse;
    }

    /**
     * Synchronized on this adapter, so concurrent failures from the same instance pass through the
     * check one at a time, although the logout it starts runs on its own thread outside that lock.
     */
    private synchronized void handleSessionTimeoutException(NetworkException e) throws NetworkException {
        // 104: session timed out, log the user out
        if (e.getErrorCode() == NetworkAdapter.SESSION_TIMEOUT_ERROR) {
            // The logout runs on a separate thread, so this method does not wait for it;
            // actionSessionTimeout below may run before or while the logout is in progress.
            new Thread() {

                @Override
                public void run() {
                    // MobileCare.getAppUser() is read when the thread runs, not when the exception
                    // was caught, and true is passed as the second logout argument.
                    MCController.getInstance().logoutUser(MobileCare.getAppUser().getUserId(), true);
                }
            }.start();
            // Called on the thread that caught the exception, with the application object held in
            // MobileCare.app.
            MCAuthenticate.actionSessionTimeout(MobileCare.app);
        }
        // Rethrown unconditionally, so callers always see the original exception, timeout or not.
        throw e;
    }

    /**
     * Get Shift Leaders
     *
     * @param departmentId    department id
     * @return  get shift leader response or null if the operation was unsuccessful
     * @throws NetworkException network exception
     */
    @Nullable
    public GetShiftLeaderResponse getAssignmentShiftLeaders(int departmentId) throws NetworkException, IOException {

        // Same envelope-and-Gson sequence as the other operations, but failures are handled
        // differently below.
        GetShiftLeadersRequest getShiftLeaderRequest = new GetShiftLeadersRequest();

        com.fenranex.aconyx.mcf.assignment.shiftLeader.request.MessageBody messageBody = new com.fenranex.aconyx.mcf.assignment.shiftLeader.request.MessageBody();

        messageBody.setUserName(username);
        // The setter name is kept exactly as the body class defines it.
        messageBody.setDepartmentid(departmentId);

        long millis = System.currentTimeMillis();

        getShiftLeaderRequest.setMessageBody(messageBody);
        getShiftLeaderRequest.setSessionId(sessionID);
        getShiftLeaderRequest.setAccountNo(accountNo);
        getShiftLeaderRequest.setMessageFrom(username);
        getShiftLeaderRequest.setMessageId(millis + "");
        getShiftLeaderRequest.setMessageTimestamp(millis);
        // Expiry again equals the timestamp taken from the single clock reading.
        getShiftLeaderRequest.setMessageExpiryDate(millis);

        // gson
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new McfUtil.NullToEmptyStringAdapterFactory<>()).create();

        JsonObject jsonObject = gson.toJsonTree(getShiftLeaderRequest).getAsJsonObject();

        JSONObject response = null;

        // network request
        try {
            // If this call throws, response stays null and the method returns null.
            response = networkAdapter.executeGSONRequest(server, jsonObject, REQUEST_TIMEOUT);
        } catch (NetworkException e) {
            // No handleSessionTimeoutException call here: every NetworkException, including a
            // session timeout, is logged and swallowed, so no logout starts and callers must treat
            // null as a failure.
            LogAdapter.debug(TAG,"getShiftLeader: " + e);
        }

        GetShiftLeaderResponse getShiftLeaderResponse = null;

        // Logged after the call, so the request is written out even when the network call failed.
        LogAdapter.debug("getShiftLeader request: " + jsonObject.toString());

        if (response != null) {
            LogAdapter.debug("getShiftLeader response: " + response.toString());
            // Parsed with the same Gson instance and null-to-empty-string factory used to build
            // the request.
            getShiftLeaderResponse = gson.fromJson(response.toString(), GetShiftLeaderResponse.class);
        }
        return getShiftLeaderResponse;
    }

}
