package com.fenranex.aconyx.mcf.userprofile;

import com.fenranex.aconyx.mcf.McfUtil;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.file.FileAdapter;
import com.fenranex.aconyx.mcf.userprofile.updateShiftTime.request.MessageBody;
import com.fenranex.aconyx.mcf.userprofile.updateShiftTime.request.UpdateShiftTimeRequest;
import com.fenranex.aconyx.mcf.userprofile.updateShiftTime.response.UpdateShiftTimeResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for logged in user profile management. Currently these operations are
 * supported.
 * 
 * <ul>
 * <li>Edit user profile.</li>
 * <li>Change password</li>
 * <li>Fetching the security questions</li>
 * </ul>
 * 
 * Security questions. The list of security questions can be fetched from the
 * server and users can choose their questions.
 * 
 */
public class UserProfileAdapter {

    private static final String TAG = "UserProfileAdapter";
    private final String mServer;
    private final String mAccountNo;
    private final String mSessionId;
    private final UserProfile mUserProfile;
    private String mPasswordChangeFailureReason;
    private String mPasscodeChangeFailureReason;
    // Server paths for upload and download
    private String mUploadUserPicPath;
    private String mDownloadUserPicPath;
    private String mDownloadHomeLogoPath;

    // Timeout for connecting and sending request.
    private static final int CONNECTION_TIMEOUT = 5000;
    private static final int REQUEST_TIMEOUT = 20000;

    public static final String SUCCESS = "success";
    public static final int PASSWORD_CHANGE_FAILED = 0;
    public static final int PASSWORD_CHANGED = 1;
    public static final int MATCHES_PREVIOUS_PASSWORDS = 2;

    /**
     * Return values for passcode change.
     */
    public static final int PASSCODE_CHANGE_FAILED = 3;
    public static final int PASSCODE_CHANGED = 4;
    public static final int MATCHES_PREVIOUS_PASSCODES = 5;

    /**
     * Constructor.
     * 
     * @param server
     *            Server URL
     * @param accountNo
     *            Client account number
     * @param sessionId
     *            User sessionId which is obtained at authentication.
     * @param userProfile
     *            UserProfile object.
     */
    public UserProfileAdapter(String server, String accountNo, String sessionId,
            UserProfile userProfile) {

        mServer = server;
        mAccountNo = accountNo;
        mSessionId = sessionId;
        mUserProfile = userProfile;
        mPasswordChangeFailureReason = "";
        mPasscodeChangeFailureReason = "";

        // These are the default paths, and they can be replaced through the setters below before
        // any upload or download is made.
        mUploadUserPicPath = "/UploadAvatarImage";
        mDownloadUserPicPath = "/DownloadVoicePage";
        mDownloadHomeLogoPath = "/LogoDownloadServlet";
    }

    /**
     * 
     * @return Path on the server to which user pics are uploaded.
     */
    public String getUploadUserPicPath() {

        return mUploadUserPicPath;
    }

    /**
     * 
     * @param uploadUserPicPath
     *            server path for uploading user pics.
     */
    public void setUploadUserPicPath(String uploadUserPicPath) {

        // A leading "/" is added when it is missing, so "LogoServlet" is stored as "/LogoServlet"
        // and can be appended straight after the server URL. A null argument throws
        // NullPointerException.
        if (uploadUserPicPath.startsWith("/")) {
            mUploadUserPicPath = uploadUserPicPath;
        } else {
            mUploadUserPicPath = "/" + uploadUserPicPath;
        }
    }

    /**
     * 
     * @return Path on the server from which user pics are downloaded.
     */
    public String getDownloadUserPicPath() {

        return mDownloadUserPicPath;
    }

    /**
     * 
     * @param downloadUserPicPath
     *            server path for downloading user pics.
     */
    public void setDownloadUserPicPath(String downloadUserPicPath) {

        if (downloadUserPicPath.startsWith("/")) {
            mDownloadUserPicPath = downloadUserPicPath;
        } else {
            mDownloadUserPicPath = "/" + downloadUserPicPath;
        }
    }

    /**
     * 
     * @return Path on the server from which home screen logo is downloaded.
     */
    public String getDownloadHomeLogoPath() {

        return mDownloadHomeLogoPath;
    }

    /**
     * 
     * @param downloadHomeLogoPath
     *            server path for downloading home screen logo.
     */
    public void setDownloadHomeLogoPath(String downloadHomeLogoPath) {

        if (downloadHomeLogoPath.startsWith("/")) {
            mDownloadHomeLogoPath = downloadHomeLogoPath;
        } else {
            mDownloadHomeLogoPath = "/" + downloadHomeLogoPath;
        }
    }

    /**
     * 
     * @return Reason for password change failure.
     */
    public String getPasswordChangeFailureReason() {

        return mPasswordChangeFailureReason;
    }

    /**
     * 
     * @return Reason for passcode change failure.
     */
    public String getPINChangeFailureReason() {

        return mPasscodeChangeFailureReason;
    }

    /**
     * Edit the user profile on the server. This is a synchronous method.
     * 
     * <u>Prerequisites</u>
     * <ol>
     * <li>Client should be connected to the Internet.</li>
     * <li>Server URL, accountNo and sessionId should be valid.</li>
     * </ol>
     * 
     * @return Success message from the server on successful profile update or
     *         reason for failure.
     * @see #SUCCESS
     * @throws NetworkException
     *             if there are any issues
     * @throws IOException
     *             on N/W errors
     * 
     */
    public String editProfile() throws NetworkException, IOException {
        String status;
        JSONObject request;
        JSONObject responseJSON;
        NetworkAdapter networkAdapter;

        request = UserProfileRequests.getEditProfileJSONRequest(mAccountNo,
                mSessionId, mUserProfile);
        LogAdapter.debug("Edit profile request: " + request.toString());

        networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
        responseJSON = networkAdapter.executeJSONRequest(mServer, request,
                REQUEST_TIMEOUT);

        // The result stays null when there is no response, when the message type differs, or when
        // parsing throws.
        status = null;
        if (responseJSON != null) {
            LogAdapter.debug("Edit profile response: " + responseJSON.toString());
            try {
                status = processCommonJSONResponse(responseJSON);
            } catch (JSONException ex) {
                LogAdapter.trace("editProfile", ex);
            }
        }

        return status;
    }

    /**
     * Change the password of the user. This is a synchronous method.
     * 
     * @param username
     *            User ID or null for the logged in user.
     * @param oldPassword
     *            Current password.
     * @param newPassword
     *            New password.
     * @param confirmPassword
     *            New password confirmation.
     * @param selectedSecurityQuestionAnswer
     *            Answer to the selected security question.
     * @return PASSWORD_CHANGED, MATCHES_PREVIOUS_PASSWORDS or
     *         PASSWORD_CHANGE_FAILED.
     * @throws NetworkException
     * @throws IOException
     */
    public int changePassword(String username, String oldPassword,
            String newPassword, String confirmPassword,
            String selectedSecurityQuestionAnswer) throws NetworkException,
            IOException {

        // This starts as the failed value, so a null response or a parse error reports
        // PASSWORD_CHANGE_FAILED without touching the stored failure reason.
        int status = PASSWORD_CHANGE_FAILED;
        JSONObject request;
        JSONObject responseJSON;
        NetworkAdapter networkAdapter;
        String userName;

        // A null username means the logged-in user's id from the profile is used.
        userName = username == null ? mUserProfile.getUserId() : username;
        request = UserProfileRequests.getChangePasswordJSONRequest(mAccountNo,
                mSessionId, userName, oldPassword, newPassword,
                confirmPassword, selectedSecurityQuestionAnswer);

        networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
        responseJSON = networkAdapter.executeJSONRequest(mServer, request,
                REQUEST_TIMEOUT);

        if (responseJSON != null) {
            LogAdapter.debug("Change Password response: " + responseJSON.toString());
            try {
                status = processChangePasswordJSONResponse(responseJSON);
            } catch (JSONException ex) {
                LogAdapter.trace("changePassword", ex);
            }
        }

        return status;
    }

    
    
    /**
     * This sends a shift-length update for the given user, or for the logged-in user when username
     * is null. It returns the parsed response, or null when the server gives no response.
     */
    public UpdateShiftTimeResponse updateShiftTime(String username,String shiftTime) throws NetworkException,
			IOException {
    	
    	// The null fallback has to happen before the message body and messageFrom are filled,
    	// because both use the resolved name.
    	if(username == null){
    		username = mUserProfile.getUserId();
    	}
    	
    	UpdateShiftTimeRequest updateShiftRequest = new UpdateShiftTimeRequest();
    	MessageBody  messageBody = new MessageBody();
    	messageBody.setUserName(username);
    	messageBody.setShiftLength(shiftTime);
    	
    	// One millisecond timestamp is used as the message id, the timestamp and the expiry date
    	// all at once, so two calls made within the same millisecond share an id.
    	long messageId = System.currentTimeMillis();
		updateShiftRequest.setMessageBody(messageBody);
		updateShiftRequest.setSessionId(mSessionId);
		updateShiftRequest.setAccountNo(mAccountNo);
		updateShiftRequest.setMessageFrom(username);
		updateShiftRequest.setMessageId("" + messageId);
		updateShiftRequest.setMessageTimestamp(messageId);
		updateShiftRequest.setMessageExpiryDate(messageId);
		

		UpdateShiftTimeResponse responseObject = null;
		
		// The adapter factory comes from McfUtil and is registered on this Gson instance. The same
		// instance both builds the request tree and parses the response.
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(new McfUtil.NullToEmptyStringAdapterFactory<>()).
				create();
		
		JsonElement jsonElement = gson.toJsonTree(updateShiftRequest);
		JsonObject jsonStatus = jsonElement.getAsJsonObject();

		NetworkAdapter networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
		JSONObject responseJSON = networkAdapter.executeGSONRequest(mServer,
				jsonStatus, REQUEST_TIMEOUT);

		if (responseJSON != null) {

			LogAdapter.debug("updateShiftTime response: " + responseJSON.toString());

			// A non-null response is mapped field by field onto UpdateShiftTimeResponse without
			// checking its message type. A null response returns null.
			responseObject = gson.fromJson(responseJSON.toString(), UpdateShiftTimeResponse.class);
		}
		return responseObject;
	}
    
    
    /**
     * Validate the answer for the security question chosen by the user.
     * 
     * @param questionId
     *            Question ID
     * @param answer
     *            Answer
     * @param answerConfirmation
     *            Answer confirmation.
     * @return Status from the server or null on failure.
     * @throws NetworkException
     * @throws IOException
     */
    public String validateSqcQes(String questionId, String answer,
            String answerConfirmation) throws NetworkException, IOException {

        String status;
        JSONObject request;
        JSONObject responseJSON;
        NetworkAdapter networkAdapter;

        request = UserProfileRequests.getValidateSecQuesJSONRequest(mAccountNo,
                mSessionId, questionId, answer, answerConfirmation);
        LogAdapter.debug("Validate Qeustion request created.");

        networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
        responseJSON = networkAdapter.executeJSONRequest(mServer, request,
                REQUEST_TIMEOUT);

        status = null;
        if (responseJSON != null) {
            LogAdapter.debug("Validate Qeustion response " + responseJSON.toString());
            try {
                status = processValidateSecQuesJSONResponse(responseJSON);
            } catch (JSONException ex) {
                LogAdapter.trace("validateSqcQes", ex);
            }
        }

        return status;
    }

    /**
     * Fetch the security question list from the server.
     * 
     * @return Security question list or null on failure.
     * @throws NetworkException
     * @throws IOException
     */
    public ArrayList<SecurityQuestions> getSecurityQuestions()
            throws NetworkException, IOException {

        ArrayList<SecurityQuestions> securityQuestionsList = null;
        JSONObject request;
        JSONObject responseJSON;
        NetworkAdapter networkAdapter;

        request = UserProfileRequests.getSecurityQuestionJSONRequest(
                mAccountNo, mSessionId, mUserProfile.getUserId());
        LogAdapter.debug("Get Security Questions request: " + request.toString());

        networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
        responseJSON = networkAdapter.executeJSONRequest(mServer, request,
                REQUEST_TIMEOUT);

        if (responseJSON != null) {
            LogAdapter.debug("Get Security Questions response: " + responseJSON.toString());
            try {
                securityQuestionsList = processSecQuesJSONResponse(responseJSON);
            } catch (JSONException ex) {
                LogAdapter.trace("changePassword", ex);
            }
        }

        return securityQuestionsList;
    }

    /**
     * Change the passcode of the logged in user.
     * 
     * @param newPasscode
     *            New passcode.
     * @return PASSCODE_CHANGED, MATCHES_PREVIOUS_PASSCODES or
     *         PASSCODE_CHANGE_FAILED.
     * @throws NetworkException
     * @throws IOException
     */
    public int changePasscode(String newPasscode) throws NetworkException,
            IOException {

        int status;
        JSONObject request;
        JSONObject responseJSON;
        NetworkAdapter networkAdapter;

        // A null response or a JSON error leaves the result at PASSCODE_CHANGE_FAILED.
        status = PASSCODE_CHANGE_FAILED;
        request = UserProfileRequests.getChangePasscodeJSONRequest(mAccountNo,
                mSessionId, mUserProfile.getUserId(), newPasscode);
        LogAdapter.debug("Change Passcode request created.");

        networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
        responseJSON = networkAdapter.executeJSONRequest(mServer, request,
                REQUEST_TIMEOUT);

        if (responseJSON != null) {
            LogAdapter.debug("Change Passcode response: " + responseJSON.toString());
            try {
                status = processChangePasscodeJSONResponse(responseJSON);
            } catch (JSONException ex) {
                LogAdapter.trace("changePasscode", ex);
            }
        }

        return status;
    }

    /**
     * Change the status of the user at the server. This operation is
     * synchronous.
     * 
     * @param customStatus
     *            Custom status or null.
     * @param presence
     *            True if the user is available else false.
     * @return Status from the server on success, failure reason on failure or
     *         null on an unexpected response.
     * @throws NetworkException
     *             if there are any issues
     * @throws IOException
     *             on N/W errors
     */
    public String changeStatus(String customStatus, boolean presence)
            throws NetworkException, IOException {

        String status;
        NetworkAdapter networkAdapter;
        JSONObject responseJSON;
        JSONObject requestJSON;

        requestJSON = UserProfileRequests.getChangeStatusJSONRequest(mAccountNo,
                mSessionId, mUserProfile.getUserId(), customStatus, presence);
        LogAdapter.debug("Change Status request: " + requestJSON.toString());

        status = null;
        networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
        responseJSON = networkAdapter.executeJSONRequest(mServer, requestJSON,
                REQUEST_TIMEOUT);
        if (responseJSON != null) {
            LogAdapter.debug("Change Status response: " + responseJSON.toString());
            try {
                status = processCommonJSONResponse(responseJSON);
            } catch (JSONException ex) {
                LogAdapter.trace("changeStatus", ex);
            }
        }

        return status;
    }

    /**
     * Get the list of predefined status for this user. This operation is
     * synchronous.
     * 
     * @throws IOException
     *             on n/w errors
     * @throws NetworkException
     */
    public ArrayList<CustomStatus> getCustomStatusList()
            throws NetworkException, IOException {

        ArrayList<CustomStatus> customStatus;
        JSONObject requestJSON;
        JSONObject responseJSON;
        NetworkAdapter networkAdapter;

        requestJSON = UserProfileRequests.getCustomStatusJSONRequest(mAccountNo,
                mSessionId, mUserProfile.getUserId());
        LogAdapter.debug("Get custom status request: " + requestJSON.toString());

        customStatus = null;
        networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
        responseJSON = networkAdapter.executeJSONRequest(mServer, requestJSON,
                REQUEST_TIMEOUT);
        if (responseJSON != null) {
            LogAdapter.debug("Get custom status response: " + responseJSON.toString());
            try {
                customStatus = processCustomStatusJSONResponse(responseJSON);
            } catch (JSONException ex) {
                LogAdapter.trace("editProfile", ex);
            }

        }

        return customStatus;
    }

    /**
     * Upload the user avatar picture to the server. This is a synchronous API.
     * 
     * <u>Note</u>: If a profile pic was uploaded before then it is overwritten.
     * 
     * @param filePath
     *            Absolute path of the image to be uploaded
     * @return Status from the server on success, failure reason on failure or
     *         empty string if the file upload returned no file name.
     * @throws IOException
     *             on N/W errors
     * @throws NetworkException
     *             on server errors
     */
    public String uploadUserAvatarPicture(String filePath) throws IOException,
            NetworkException {

        NetworkAdapter networkAdapter;
        JSONObject requestJSON;
        JSONObject responseJSON;
        String status;
        String responseFileName;
        String userId;

        // The starting value "" is what gets returned on an empty upload result, on a null
        // completion response, or on a parse error.
        status = "";
        networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);

        // A literal '+' in a query string is decoded as a space by the server, so it is
        // percent-encoded here. For example "+15551234" becomes "%2B15551234". No other characters
        // are escaped.
        userId = mUserProfile.getUserId().replace("+", "%2B");
        responseFileName = networkAdapter.uploadFile(mServer
                + getUploadUserPicPath() + "?accountNo=" + mAccountNo
                + "&fileExtension=png&fileName=" + userId, filePath,
                REQUEST_TIMEOUT);

        // A null or empty file name from the upload means nothing was stored, so the completion
        // request is skipped and "" is returned instead of null.
        if (responseFileName == null || responseFileName.equals("")) {
            return status;
        }

        try {
            // Send the request to server to complete the upload picture
            // process.
            requestJSON = UserProfileRequests.getUploadUserPicJSONRequest(
                    mAccountNo, mSessionId, mUserProfile.getUserId(),
                    responseFileName);
            LogAdapter.debug("Upload user pic request: " + requestJSON.toString());

            responseJSON = networkAdapter.executeJSONRequest(mServer,
                    requestJSON, REQUEST_TIMEOUT);

            if (responseJSON != null) {
                LogAdapter.debug("Upload user pic response: " + responseJSON.toString());
                status = processCommonJSONResponse(responseJSON);
            }
        } catch (JSONException ex) {
            LogAdapter.trace("uploadUserAvatarPicture", ex);
        }

        return status;
    }

    /**
     * Remove user avatar picture from the server. This is a synchronous API.
     * 
     * @return Status from the server on success or failure reason on failure;
     *         empty string if there is no response.
     * @throws NetworkException
     * @throws IOException
     */
    public String removeUserAvatarPicture() throws NetworkException,
            IOException {

        String status;
        JSONObject requestJSON;
        JSONObject responseJSON;
        NetworkAdapter networkAdapter;

        // Unlike most other calls here, a missing response yields "" rather than null.
        status = "";
        requestJSON = UserProfileRequests.getRemoveUserPicJSONRequest(
                mAccountNo, mSessionId, mUserProfile.getUserId());
        LogAdapter.debug("Remove user pic request: " + requestJSON.toString());

        networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
        responseJSON = networkAdapter.executeJSONRequest(mServer, requestJSON,
                REQUEST_TIMEOUT);

        if (responseJSON != null) {
            LogAdapter.debug("Remove user pic response: " + responseJSON.toString());
            try {
                status = processCommonJSONResponse(responseJSON);
            } catch (JSONException ex) {
                LogAdapter.trace("removeUserAvatarPicture", ex);
            }
        }

        return status;
    }

    /**
     * Download the user avatar picture. This is a synchronous API.
     * 
     * @param userId
     *            The user ID of the user whose image is to be downloaded.
     * @param filePath
     *            Absolute path where the profile pic has to be downloaded.
     * @throws NetworkException
     *             if there are any issues
     * @throws IOException
     *             on N/W errors
     */
    public void downloadUserAvatarPicture(String userId, String filePath)
            throws NetworkException, IOException {

        NetworkAdapter networkAdapter;
        FileAdapter fileAdapter;
        InputStream inputStream;
        String uri;

        // This has the same '+' encoding as the upload. A null userId throws NullPointerException
        // here before any network call is made.
        userId = userId.replace("+", "%2B");
        uri = mServer + getDownloadUserPicPath() + "?fileName=" + userId
                + "&accountNo=" + mAccountNo;

        LogAdapter.debug("user pic download path: " + uri);
        networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
        inputStream = networkAdapter.downloadFile(uri, REQUEST_TIMEOUT);
        fileAdapter = new FileAdapter(filePath);
        // A failed write deletes the partial file and swallows the exception, so the caller cannot
        // tell failure from success except by checking the file.
        try {
            fileAdapter.writeToFile(inputStream);
        } catch (IOException ex) {
            fileAdapter.deleteFile();
        }
    }

    /**
     * Download the user avatar picture. This is a synchronous API.
     * 
     * @param userId
     *            The user ID of the user whose image is to be downloaded.
     * @throws NetworkException
     *             if there are any issues
     * @throws IOException
     *             on N/W errors
     */
    public InputStream downloadUserAvatar(String userId)
            throws NetworkException, IOException {

        NetworkAdapter networkAdapter;
        InputStream inputStream;
        String uri;

        userId = userId.replace("+", "%2B");
        uri = mServer + getDownloadUserPicPath() + "?fileName=" + userId
                + "&accountNo=" + mAccountNo;

        LogAdapter.debug("user avtar download path: " + uri);
        networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
        // The caller owns the returned stream and has to close it, because nothing here reads or
        // closes it.
        inputStream = networkAdapter.downloadFile(uri, REQUEST_TIMEOUT);

        return inputStream;
    }

    /**
     * Download the home screen logo. This is a synchronous API.
     * 
     * @param phoneType
     *            Phone type sent to the server.
     * @param filePath
     *            Absolute path on the phone where the logo has to be stored.
     * @throws NetworkException
     *             if there are any issues
     * @throws IOException
     *             on N/W errors
     */
    public void downloadHomeScreenLogo(String phoneType, String filePath)
            throws NetworkException, IOException {

        NetworkAdapter networkAdapter;
        FileAdapter fileAdapter;
        InputStream inputStream;
        String uri;

        uri = mServer + getDownloadHomeLogoPath() + "?phoneType=" + phoneType
                + "&accountNo=" + mAccountNo;

        LogAdapter.debug("Home screen logo download path: " + uri);
        networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
        inputStream = networkAdapter.downloadFile(uri, REQUEST_TIMEOUT);

        fileAdapter = new FileAdapter(filePath);
        // This works like the avatar download: on a write failure the file is deleted and the
        // IOException is not rethrown.
        try {
            fileAdapter.writeToFile(inputStream);
        } catch (IOException ex) {
            fileAdapter.deleteFile();
        }
    }

    /**
     * Process the get custom status list response.
     * 
     * @param jsonObject
     *            JSON response object.
     * @return Custom status list or JSONException on bad response from server.
     * @throws JSONException
     */
    private ArrayList<CustomStatus> processCustomStatusJSONResponse(
            JSONObject jsonObject) throws JSONException {

        String messageType;
        JSONObject messageBody;
        JSONArray statusArray;
        ArrayList<CustomStatus> customStatusList;

        statusArray = null;
        customStatusList = new ArrayList<CustomStatus>();
        // getString throws when message-type is absent, and getCustomStatusList then returns null.
        messageType = jsonObject.getString("message-type");
        if (messageType != null
                && messageType.equals("get-custom-status-response")) {
            messageBody = jsonObject.getJSONObject("message-body");
            // A missing list produces an empty list rather than null. A response with a different
            // message type also gives an empty list.
            statusArray = messageBody.optJSONArray("custom-status-list");
            if (statusArray != null) {
                for (int i = 0; i < statusArray.length(); ++i) {
                    JSONObject statusObject = statusArray.getJSONObject(i);
                    customStatusList.add(new CustomStatus(statusObject
                            .optString("custom-status"), statusObject
                            .optLong("custom-status-time")));
                }
            }
        }

        return customStatusList;
    }

    /**
     * Get user sound profile. This is a synchronous operation.
     * 
     * <u>Prerequisites</u>
     * <ol>
     * <li>Client should be connected to the Internet.</li>
     * <li>Server URL, accountNo and sessionId should be valid.</li>
     * </ol>
     * 
     * @return User sound profile object on success or null on failure.
     * @throws NetworkException
     *             if there are any issues
     * @throws IOException
     *             on N/W errors
     */
    public UserSoundProfile getUserSoundProfile() throws NetworkException,
            IOException {

        UserSoundProfile userSoundProfile;
        JSONObject request;
        JSONObject responseJSON;
        NetworkAdapter networkAdapter;

        request = UserProfileRequests.getUserSoundProfileJSONRequest(mAccountNo,
                mSessionId, mUserProfile.getUserId());
        LogAdapter.debug("Get user sound profile request: " + request.toString());

        networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
        responseJSON = networkAdapter.executeJSONRequest(mServer, request,REQUEST_TIMEOUT);

        userSoundProfile = null;
        if (responseJSON != null) {
            LogAdapter.debug("Get user sound profile response: "
                    + responseJSON.toString());
            try {
                userSoundProfile = processUsedrSoundJSONResponse(responseJSON);
            } catch (JSONException ex) {
                LogAdapter.trace("editProfile", ex);
            }
        }

        return userSoundProfile;
    }

    /**
     * Set user sound profile synchronously.
     * 
     * @param usp
     *            UserSoundProfile object.
     * @return Status from the server on success, failure reason on failure or
     *         null on an unexpected response.
     * @throws NetworkException
     *             on network errors.
     * @throws IOException
     *             on N/W errors
     */
    public String setUserSoundProfile(UserSoundProfile usp)
            throws NetworkException, IOException {

        JSONObject request;
        JSONObject responseJSON;
        NetworkAdapter networkAdapter;
        String status;

        request = UserProfileRequests.setUserSoundProfileJSONRequest(mAccountNo,
                mSessionId, mUserProfile.getUserId(), usp);
        LogAdapter.debug("Set user sound profile request: " + request.toString());

        networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
        responseJSON = networkAdapter.executeJSONRequest(mServer, request,REQUEST_TIMEOUT);

        status = null;
        if (responseJSON != null) {
            LogAdapter.debug("Set user sound profile response: "
                    + responseJSON.toString());
            try {
                status = processCommonJSONResponse(responseJSON);
            } catch (JSONException ex) {
                LogAdapter.trace("editProfile", ex);
            }
        }

        return status;
    }

    /**
     * Process GetUserSoundProfile JSON response.
     * 
     * @param jsonObject
     *            JSONObject from server.
     * @return UserSoundProfile object or exception on error.
     * @throws JSONException
     *             if the JSON response has invalid format.
     */
    private UserSoundProfile processUsedrSoundJSONResponse(JSONObject jsonObject)
            throws JSONException {

        String messageType;
        JSONObject messageBody;
        UserSoundProfile usp;

        usp = null;
        messageType = jsonObject.getString("message-type");
        // Only this message type produces a profile; any other leaves the result null.
        if (messageType != null
                && messageType.equals("get-sound-settings-response")) {

            messageBody = jsonObject.getJSONObject("message-body");
            usp = new UserSoundProfile();
            usp.setIsSound(messageBody.optInt("sound"));
            usp.setIsVibrate(messageBody.optInt("vibration"));
            usp.setSilentModeNotifactionSound(messageBody
                    .optInt("device_slient_mode_critical_msg_alert_tone"));
            usp.setCallRingTone(messageBody.optInt("call-tone"));
            usp.setAlertRingTone(messageBody.optInt("alert-tone"));
            usp.setMessageRingTone(messageBody.optInt("message-tone"));
            usp.setMessageAlertInterval(messageBody
                    .optInt("msg_alert_interval"));
            // Here a non-zero value enables the conversation tone, so 1 means on and 0 means off,
            // and a missing key reads as 0 and so as disabled.
            usp.setMsgConversationToneEnable(messageBody
                    .optInt("msg_conv_tone") != 0);
            // A zero from the server enables the critical tone and any non-zero value disables it,
            // the reverse of msg_conv_tone above; the group and non-critical tone flags and
            // sms_alert below follow the same inverted rule.
            usp.setMsgCriticalToneEnable(messageBody.optInt("msg_critical_tone") == 0);
            usp.setMsgNonCriticalToneEnable(messageBody
                    .optInt("msg_non_critical_tone") == 0);
            usp.setMsgGrpCriticalToneEnable(messageBody
                    .optInt("msg_grp_critical_tone") == 0);
            usp.setMsgGrpNonCriticalToneEnable(messageBody
                    .optInt("msg_grp_non_critical_tone") == 0);
            usp.setMsgCriticalReadReportEnable(messageBody
                    .optInt("msg_critical_rr") != 0);
            usp.setMsgNonCriticalReadReportEnable(messageBody
                    .optInt("msg_non_critical_rr") != 0);
            usp.setOfflineSmsEnable(messageBody.optInt("sms_alert") == 0);
            // Unlike the other fields, a missing video_stream_type defaults to 1 rather than 0.
            usp.setVideoStream(messageBody.optInt("video_stream_type", 1));
        }

        return usp;
    }

    /**
     * Process common JSON response.
     * 
     * @param jsonObject
     *            JSON response object
     * @return "success" on success, reason for failure otherwise, or null if
     *         the message type does not match.
     * @throws JSONException
     *             if the response has invalid format.
     */
    private String processCommonJSONResponse(JSONObject jsonObject)
            throws JSONException {

        String messageType;
        JSONObject messageBody;
        String status = null;

        // getString throws JSONException when message-type is missing, and every caller catches
        // that and returns its own failure default. A different message type yields null.
        messageType = jsonObject.getString("message-type");
        if (messageType != null && messageType.equals("Common-Response")) {
            messageBody = jsonObject.getJSONObject("message-body");
            status = messageBody.getString("status");
            // On "success" the lowercase string from the server is returned, which equals the
            // SUCCESS constant, so callers comparing with SUCCESS by equals will match.
            // Any other status is replaced by status-reason, which optString turns into "" when
            // the key is absent.
            if (status == null || (!status.equals("success"))) {
                status = messageBody.optString("status-reason");
            }
        }

        return status;
    }

    /**
     * Process change password response from server.
     * 
     * @param jsonObject
     * @return PASSWORD_CHANGED, MATCHES_PREVIOUS_PASSWORDS or
     *         PASSWORD_CHANGE_FAILED
     * @throws JSONException
     */
    private int processChangePasswordJSONResponse(JSONObject jsonObject)
            throws JSONException {

        String messageType;
        int status;
        String changePasswordResponse;
        JSONObject messageBody;

        messageType = jsonObject.getString("message-type");
        status = PASSWORD_CHANGE_FAILED;
        if (messageType != null
                && messageType.equals("Change-Password-Response")) {
            messageBody = jsonObject.getJSONObject("message-body");
            changePasswordResponse = messageBody.optString("status");
            if (changePasswordResponse != null) {
                if (changePasswordResponse.equals("success")) {
                    status = PASSWORD_CHANGED;
                } else if (changePasswordResponse
                        .equals("MATCHES_PREV_PASSWORDS")) {
                    status = MATCHES_PREVIOUS_PASSWORDS;
                } else {
                    // The reason is stored only on this branch, so a later success does not clear
                    // the text kept from an earlier failure.
                    mPasswordChangeFailureReason = messageBody
                            .optString("status-reason");
                }
            }

        }

        return status;
    }

    /**
     * Process validate security question response from the server.
     * 
     * @param jsonObject
     * @return Status from the server or null if the message type does not
     *         match.
     * @throws JSONException
     */
    private String processValidateSecQuesJSONResponse(JSONObject jsonObject)
            throws JSONException {

        String status;
        String messageType;
        JSONObject messageBody;

        status = null;
        messageType = jsonObject.getString("message-type");
        if (messageType != null
                && messageType.equals("validate-security-question-response")) {

            messageBody = jsonObject.getJSONObject("message-body");
            status = messageBody.optString("status");
        }

        return status;
    }

    /**
     * Process get security questions response from the server.
     * 
     * @param jsonObject
     *            JSON response
     * @return Security question list or null on failure.
     * @throws JSONException
     */
    private ArrayList<SecurityQuestions> processSecQuesJSONResponse(
            JSONObject jsonObject) throws JSONException {

        String status;
        String messageType;
        JSONObject messageBody;
        ArrayList<SecurityQuestions> questionList;

        questionList = null;
        messageType = jsonObject.getString("message-type");
        if (messageType != null
                && messageType.equals("get-security-question-list-response")) {

            messageBody = jsonObject.getJSONObject("message-body");
            status = messageBody.optString("status");
            // optString never returns null and gives "" for a missing status, so this check cannot
            // throw; any status other than "success" yields null rather than an empty list.
            if (status.equals("success")) {
                questionList = getQuestionsfromResponse(messageBody);
            }
        }

        return questionList;
    }

    /**
     * Build the security question list from the message body.
     * 
     * @param messageBody
     * @return Security question list, empty if there are no questions.
     * @throws JSONException
     */
    private ArrayList<SecurityQuestions> getQuestionsfromResponse(
            JSONObject messageBody) throws JSONException {

        JSONArray questionsArray;
        ArrayList<SecurityQuestions> securityQuestionList;

        securityQuestionList = new ArrayList<SecurityQuestions>();
        // A missing or non-array security-question-list yields an empty list.
        questionsArray = messageBody.optJSONArray("security-question-list");
        if (questionsArray != null) {
            for (int i = 0; i < questionsArray.length(); ++i) {
                JSONObject question = questionsArray.getJSONObject(i);
                securityQuestionList.add(new SecurityQuestions(question
                        .optString("security-question-id"), question
                        .optString("security-question")));
            }
        }

        return securityQuestionList;
    }

    /**
     * Process change passcode response from server.
     * 
     * @param jsonObject
     * @return PASSCODE_CHANGED, MATCHES_PREVIOUS_PASSCODES or
     *         PASSCODE_CHANGE_FAILED
     * @throws JSONException
     */
    private int processChangePasscodeJSONResponse(JSONObject jsonObject)
            throws JSONException {

        String messageType;
        int status;
        String changePasscodeResponse;
        JSONObject messageBody;

        messageType = jsonObject.getString("message-type");
        status = PASSCODE_CHANGE_FAILED;
        if (messageType != null
                && messageType.equals("Change-Passcode-Response")) {
            messageBody = jsonObject.getJSONObject("message-body");
            changePasscodeResponse = messageBody.optString("status");
            if (changePasscodeResponse != null) {
                if (changePasscodeResponse.equals("success")) {
                    status = PASSCODE_CHANGED;
                } else if (changePasscodeResponse
                        .equals("MATCHES_PREV_PASSWORDS")) {
                    status = MATCHES_PREVIOUS_PASSCODES;
                } else {
                    // The failure reason is stored only for an unrecognised status; on success or
                    // a previous-passcode match the reason left over from an earlier call stays in
                    // place.
                    mPasscodeChangeFailureReason = messageBody
                            .optString("status-reason");
                }
            }
        }

        return status;
    }

    // signup api


    /* registerUser
	* @return response from server
	* @throws NetworkException
	* @throws IOException
	*/

    public String registerUser(String userId, String userPass, String passcode,String firstName, String lastName, String email, String mobile,
                               String countryCode,String deviceType, String deviceId, String pushToken, String q1, String q1Answer,String q2,String q2Answer,
                               String q3,String q3Answer,String dob,String gender,String language) throws NetworkException , IOException{

        String status;
        JSONObject requestJSON;
        JSONObject responseJSON;
        NetworkAdapter networkAdapter;

        // Sign-up sends no session id, because the account number alone goes with the request.
        requestJSON = UserProfileRequests.getUserSignupJSONRequest(mAccountNo,userId, userPass, passcode, firstName, lastName, email, mobile,
                countryCode, deviceType, deviceId,pushToken, q1 , q1Answer , q2 , q2Answer, q3 , q3Answer  ,dob, gender, language);

        LogAdapter.debug("Sign up user request created.");

        networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
        responseJSON = networkAdapter.executeJSONRequest(mServer, requestJSON, REQUEST_TIMEOUT);

        status = null;
        if(responseJSON != null){
            LogAdapter.debug("Sign up user response: " + responseJSON.toString());
            try{
                status = processCommonJSONResponse(responseJSON);
            }catch (JSONException ex){
                LogAdapter.trace("registerUser",ex);
            }
        }
        return  status;
    }

    /*
  validateSignUpOTP method
 @return response from server
 @throws NetworkException
 @throws IOException
 */

    public String validateSignUpOTP(String userId,String otp) throws NetworkException, IOException{

        String status;
        JSONObject requestJSON;
        JSONObject responseJSON;
        NetworkAdapter networkAdapter;

        // As with sign-up, this request carries the account number and no session id.
        requestJSON = UserProfileRequests.getUserSignupValidationOTPJSONRequest(mAccountNo,userId,otp);

        LogAdapter.debug("Sign up validation request created.");
        networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
        responseJSON = networkAdapter.executeJSONRequest(mServer,requestJSON,REQUEST_TIMEOUT);

        status = null;
        if(responseJSON != null){
            LogAdapter.debug("Sign up validation response: " +responseJSON.toString());
            try{
                status = processCommonJSONResponse(responseJSON);
            }catch (JSONException ex){
                LogAdapter.trace("validateSIgnUpOTP",ex);
            }
        }
        return  status;
    }
/*
  resendSignUpOTP method
 @return response from server
 @throws NetworkException
 @throws IOException
 */
    public String resendSignUpOTP(String userId) throws NetworkException, IOException {

        String status;
        JSONObject requestJSON;
        JSONObject responseJSON;
        NetworkAdapter networkAdapter;

        requestJSON = UserProfileRequests.getUserSignupResendOTPJSONRequest(mAccountNo,userId);

        LogAdapter.debug("Sign up OTP resend request: " +requestJSON.toString());
        networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
        responseJSON = networkAdapter.executeJSONRequest(mServer,requestJSON,REQUEST_TIMEOUT);
        status = null;
        if(responseJSON != null){
            LogAdapter.debug("Sign up  OTP resend response: " +responseJSON.toString());
            try{
                status = processCommonJSONResponse(responseJSON);
            }catch (JSONException ex){
                LogAdapter.trace("resendSIgnUpOTP",ex);
            }
        }
        return  status;
    }

}
