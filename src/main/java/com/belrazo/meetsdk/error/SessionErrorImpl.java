/*
 * Immutable error value with a numeric code and a message, plus a static table of default messages
 * grouped by code range. create takes the message from the caller, such as a server description.
 * createFromCode looks the code up in the table. A code with no entry gives an empty message,
 * because the constructor keeps "" whenever the message is null.
 */
package com.belrazo.meetsdk.error;

import com.belrazo.meetsdk.SessionError;

import java.util.HashMap;

public class SessionErrorImpl implements SessionError {

    private int code;
    /**
     * Defaults to "" so getErrorMessage and toString never show null.
     */
    private String message = "";

    static final String TAG = "a";
    /**
     * Filled once in the static block below and only read afterwards; keys are error codes, values
     * their default messages.
     */
    static HashMap<Integer, String> errorMessages = new HashMap<>();

    static {
        errorMessages.put(2, "Invalid parameters!");
        errorMessages.put(3, "Network Proxy error, please set proxy parameter");
        errorMessages.put(4, "Connect server failed!");
        errorMessages.put(5, "The API must be called in Main Thread!");
        errorMessages.put(258, "Already in one session, end or leave the session firstly!");
        errorMessages.put(259, "Session invalid, you have quited session or session has been ended!");
        errorMessages.put(260, "Component invalid, component has already been ended or session has been ended!");
        errorMessages.put(261, "Component initialization failed!");

        errorMessages.put(513, "Screen share conference is not ready!");
        errorMessages.put(514, "ScreenShare already in progress!");
        errorMessages.put(515, "No screen share in progress!");
        errorMessages.put(516, "Screen share privilege not acquired");
        errorMessages.put(517, "Create screen share page failed!");
        errorMessages.put(531, "ScreenShare isn't in start/resume state!");

        errorMessages.put(769, "File presenting already in progress!");
        errorMessages.put(770, "File presenting privilege not acquired");
        errorMessages.put(771, "Input file doesn't exist!");
        errorMessages.put(772, "Fail to upload file to server!");

        errorMessages.put(1025, "Audio conference not ready!");
        errorMessages.put(1026, "VOIP already in progress!");
        errorMessages.put(1027, "Audio recording device not found!");
        errorMessages.put(1028, "Audio playback device not found!");

        errorMessages.put(1281, "Video conference not ready!");
        errorMessages.put(1282, "Video already in progress!");
        errorMessages.put(1283, "Camera capture device not found or occupied by other application!");
        errorMessages.put(1284, "Video camera has not been turned on!");

        errorMessages.put(1537, "Chat already in progress!");

        errorMessages.put(1793, "Already started recording");

    }

    private SessionErrorImpl(int code, String errorMsg) {
        this.code = code;
        // A null message leaves the default "" in place.
        if (errorMsg != null) {
            this.message = errorMsg;

        }
    }

    public static SessionError create(int code, String errorMsg) {
        return new SessionErrorImpl(code, errorMsg);
    }

    public static SessionError createFromCode(int code) {
        // Example: createFromCode(260) yields code 260 with the "Component invalid" text; a code
        // without an entry yields its number and "".
        return new SessionErrorImpl(code, errorMessages.get(code));
    }

    @Override
    public int getErrorCode() {
        return code;
    }

    @Override
    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Example: code 2 prints as "error code=[2] message=Invalid parameters!".
        return "error code=[" + this.code + "] message=" + this.message;
    }
}
