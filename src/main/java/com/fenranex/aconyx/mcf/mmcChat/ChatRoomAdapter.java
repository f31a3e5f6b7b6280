/*
 * Builds the chat WebSocket URL from an http(s) server URL plus room and user details, opens a
 * ChatWSClient, and turns chat, info and presenter actions into JSON strings queued on that
 * client. connect must run first: before it, every send method quietly does nothing, while
 * setChatListener and close throw IllegalStateException. A JSON build failure in a send is logged
 * and the message is dropped; only connect turns it into an IOException.
 */
package com.fenranex.aconyx.mcf.mmcChat;

import com.fenranex.aconyx.mcf.logger.LogAdapter;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomAdapter {

    private ChatWSClient mWSClient = null;
    private String mServer;
    private String mRoomId;
    private String mUserName;
    private String mDisplayName;

    private static final String CHAT_PATH = "/websocket/chat";

    /**
     * The scheme check ignores case and accepts both http and https.
     */
    public ChatRoomAdapter(String serverUrl, String roomId, String userName, String displayName) {
        if (serverUrl == null || !serverUrl.toLowerCase().startsWith("http")) {
            throw new IllegalArgumentException("Server URL is invalid.");
        }
        this.mServer = serverUrl.replace("http", "ws");
        this.mRoomId = roomId;
        this.mUserName = userName;
        this.mDisplayName = displayName;
    }

    private URI prepareConnectionURI() throws URISyntaxException {

        // Values go into the query as given, without encoding, so a display name containing a
        // space makes the URI constructor throw URISyntaxException; the user name fills both
        // username and sipusername.
        StringBuilder connURIBuilder = new StringBuilder(mServer).append(CHAT_PATH)
                .append("?username=").append(mUserName)
                .append("&confid=").append(mRoomId)
                .append("&dispname=").append(mDisplayName)
                .append("&sipusername=").append(mUserName);
        return new URI(connURIBuilder.toString());
    }

    public void connect(int timeoutSec, ChatListener listener) throws URISyntaxException, IOException {

        URI uri = prepareConnectionURI();
        // The client takes milliseconds, so a timeout of 10 seconds becomes 10000.
        mWSClient = new ChatWSClient(uri, timeoutSec * 1000, listener);
        try {
            // Only queues the connect; connect returns before the handshake, and the
            // "Connecting.." info frame goes out on the sender thread right after the socket
            // opens.
            mWSClient.sendConnectMessage(prepareInfoJson("Connecting.."));
        } catch (JSONException e) {
            throw new IOException("Incorrect JSON. Could not connect.");
        }
    }

    /**
     * Swaps the listener on the live client, so later events go to the new one; needs connect to
     * have run.
     */
    public void setChatListener(ChatListener listener) {
        if (mWSClient != null) {
            mWSClient.setChatListener(listener);
        } else {
            throw new IllegalStateException("WS connection is null");
        }
    }

    /**
     * Closing happens on a separate thread, so this returns before the socket is closed.
     */
    public void close() {
        if (mWSClient != null) {
            mWSClient.closeConnection();
        } else {
            throw new IllegalStateException("WS connection is null");
        }
    }

    public void sendPrivateChat(String targetUser, String message) {
        sendChat(targetUser, message);
    }

    public void sendRoomChat(String message) {
        // "togroup" as the target sends the message to the whole room rather than one user.
        sendChat("togroup", message);
    }

    public void sendInfo(String message) {
        if (mWSClient != null) {
            try {
                mWSClient.sendMessage(prepareInfoJson(message));
            } catch (JSONException e) {
                LogAdapter.trace("Unable to prepare info message json", e);
            }
        }
    }

    /**
     * The JSON is logged only after it has been queued; the send itself happens later on the
     * sender thread.
     */
    public void sendMakePresenterInfo(String presenter, String sessionKey) {
        if (mWSClient != null) {
            try {
                String msgJson = prepareMakePresenterJson(presenter, sessionKey);
                mWSClient.sendMessage(msgJson);
                LogAdapter.debug("Sent make presenter: " + msgJson);
            } catch (JSONException e) {
                LogAdapter.trace("Unable to prepare make presenter info message json", e);
            }
        }
    }

    public void sendRevokePresenterInfo(String presenter) {
        if (mWSClient != null) {
            try {
                mWSClient.sendMessage(prepareRevokePresenterJson(presenter));
            } catch (JSONException e) {
                LogAdapter.trace("Unable to prepare revoke presenter info message json", e);
            }
        }
    }

    /**
     * Produces {"Action":"Chat","To":to,"Message":message,"From":user name}, used by both private
     * and room chat.
     */
    private String prepareMessageJson(String to, String message) throws JSONException {
        JSONObject msgJson = new JSONObject();
        msgJson.put("Action", "Chat");
        msgJson.put("To", to);
        msgJson.put("Message", message);
        msgJson.put("From", mUserName);
        return msgJson.toString();
    }

    private String prepareInfoJson(String message) throws JSONException {
        JSONObject msgJson = new JSONObject();
        msgJson.put("Action", "Info");
        msgJson.put("Message", message);
        return msgJson.toString();
    }

    private String prepareMakePresenterJson(String presenter, String sessionKey)
            throws JSONException {
        JSONObject msgJson = new JSONObject();
        msgJson.put("Action", "MakePresenterEvent");
        msgJson.put("presenter", presenter);
        msgJson.put("sessionKey", sessionKey);
        return msgJson.toString();
    }

    private String prepareRevokePresenterJson(String presenter) throws JSONException {
        JSONObject msgJson = new JSONObject();
        msgJson.put("Action", "RevokePresenterEvent");
        msgJson.put("presenter", presenter);
        return msgJson.toString();
    }

    /**
     * Shared by private and room chat; before connect the message is dropped without a log entry.
     */
    private void sendChat(String to, String message) {
        if (mWSClient != null) {
            try {
                mWSClient.sendMessage(prepareMessageJson(to, message));
            } catch (JSONException e) {
                LogAdapter.trace("Unable to prepare message json", e);
            }
        }
    }
}
