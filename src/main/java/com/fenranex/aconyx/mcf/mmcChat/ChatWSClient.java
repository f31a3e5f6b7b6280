/*
 * WebSocket client behind ChatRoomAdapter: it sets up a TLS socket, queues outgoing frames on one
 * sender thread and turns each incoming JSON frame into a ChatListener call chosen by the frame's
 * "type". sendConnectMessage has to be the first task queued, because sendMessage tasks only call
 * send and rely on the socket that task opened. The listener can be replaced at any time through
 * setChatListener; each library callback throws IllegalStateException if it is null. A failure to
 * connect or to send is printed and the frame is lost; nothing is retried.
 */
package com.fenranex.aconyx.mcf.mmcChat;

import android.os.Build;

import com.fenranex.aconyx.mcf.logger.LogAdapter;

import java.net.URI;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The connect and the sends run in turn on one thread, so messages go out in the order sent and
 * after the connection has opened. Close runs on its own new thread.
 */
class ChatWSClient extends WebSocketClient {

    /**
     * Read by every callback on the library's thread; replaced by setChatListener from the
     * caller's thread.
     */
    private ChatListener mListener;
    /**
     * With a core size of 0, a maximum of 1 and an unbounded queue, at most one thread runs tasks
     * in FIFO order; it exits after one idle second and a new one is started for the next task.
     */
    private final Executor mSender = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public ChatWSClient(URI uri, int connectionLostTimeout, ChatListener listener) {
        // Draft_17 is the RFC 6455 handshake; no extra headers are sent.
        super(uri, new Draft_17(), null, connectionLostTimeout);
        this.mListener = listener;
        LogAdapter.debug("Connecting to: " + uri.toString());
    }

    public void setChatListener(ChatListener listener) {
        this.mListener = listener;
    }

    /**
     * Every connection attempt uses a TLS socket, whatever the scheme of the URI.
     */
    private void connectServer() {

        try {
            // TLS socket validated by the platform's default trust managers
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform defaults.
            sc.init(null, null, new SecureRandom());
            SSLSocket socket = (SSLSocket) sc.getSocketFactory().createSocket();
            // The host-name check is there from API 24 (N) on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                SSLParameters params = socket.getSSLParameters();
                // "HTTPS" makes the TLS handshake check that the server certificate matches the
                // host name.
                params.setEndpointIdentificationAlgorithm("HTTPS");
                socket.setSSLParameters(params);
            }
            // Must come before connectBlocking, so the library connects over this socket instead
            // of creating its own.
            this.setSocket(socket);
            // Blocks the sending thread until the handshake completes or fails. Any exception here
            // is only printed, and the thread carries on.
            this.connectBlocking();
            LogAdapter.debug("WS Connect blocking");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        if (mListener != null) {
            mListener.onOpen(handshakedata);
        } else {
            throw new IllegalStateException("onOpen: Web Socket listener is NULL.");
        }
    }

    /**
     * Every raw frame is logged before it is parsed.
     */
    @Override
    public void onMessage(String message) {
        LogAdapter.debug("WS message:  " + message);
        if (mListener != null) {
            processMessage(message);
        } else {
            throw new IllegalStateException("onMessage: Web Socket listener is NULL.");
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (mListener != null) {
            mListener.onClose(code, reason, remote);
        } else {
            throw new IllegalStateException("onClose: Web Socket listener is NULL.");
        }
    }

    @Override
    public void onError(Exception ex) {
        if (mListener != null) {
            mListener.onError(ex);
        } else {
            throw new IllegalStateException("onError: Web Socket listener is NULL.");
        }
    }

    /**
     * Connect and first send share one task, so the first frame waits for the handshake; if the
     * connect failed, send throws WebsocketNotConnectedException, which is printed, and the frame
     * is lost.
     */
    public void sendConnectMessage(final String message) {

        mSender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    connectServer();
                    send(message);
                } catch (WebsocketNotConnectedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs outside mSender, so it does not wait for queued sends and may close before they go out.
     */
    public void closeConnection() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                close();
            }
        }, "ChatThread").start();
    }

    /**
     * A send on a socket that is not open throws WebsocketNotConnectedException, which is printed,
     * and the message is dropped.
     */
    public void sendMessage(final String message) {

        mSender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    send(message);
                } catch (WebsocketNotConnectedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * optString returns an empty string for a missing key, so a frame without "type" matches no
     * branch and is ignored.
     */
    private void processMessage(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String type = json.optString("type");
            String data = json.optString("data");
            String user = json.optString("user");
            String sender = json.optString("From");
            String to = json.optString("To");

            if (type == null) {
                throw new IllegalStateException("onMessage: Invalid message format."
                        + " type: " + type + " data: " + data + " user: " + user + "sender " + sender);
            }

            // Info frames are told apart by their text: typing matches by prefix, "has joined."
            // and "has left." must match whole but ignoring case; any other text is ignored.
            if (type.equalsIgnoreCase("Info") && data != null) {
                if (data.startsWith("is typing some text..")) {
                    mListener.onTypingStart(user);
                } else if (data.equalsIgnoreCase("has joined.")) {
                    mListener.onParticipantJoined(user);
                } else if (data.equalsIgnoreCase("has left.")) {
                    mListener.onParticipantDisconnect(user);
                }
            } else if (type.equalsIgnoreCase("Chat") && data != null) {
                // The "user" field is passed as from and the "From" field as sender.
                mListener.onMessage(user, data, sender, to);
            } else if (type.equalsIgnoreCase("userlist")) {
                List<ChatParticipant> participants = getChatParticipantsFromJson(json);
                // A missing or empty "list1" array produces no callback.
                if (participants != null && participants.size() > 0) {
                    mListener.onParticipantList(participants);
                }
            } else if (type.equalsIgnoreCase("ScreenshareStartedEvent")
                    || type.equalsIgnoreCase("ScreenshareInfo")) {
                String screenShareStart = json.optString("share");
                String sessionKey = json.optString("sessionKey");

                // share "true" with a non-empty sessionKey reports a start; "false" reports info
                // even with an empty key; "true" without a key, or any other value, does nothing.
                if (screenShareStart.equalsIgnoreCase("true") && sessionKey.length() > 0) {
                    String presenter = json.optString("presenter");
                    String displayName = json.optString("displayName");

                    // The presenter fills the listener's to argument and the display name fills
                    // from.
                    mListener.onScreenShareStart(presenter, displayName, sessionKey);
                } else if (screenShareStart.equalsIgnoreCase("false")) {
                    mListener.onScreenShareInfo(sessionKey);
                }
            } else if (type.equalsIgnoreCase("ScreenshareStoppedEvent")) {
                String sessionKey = json.optString("sessionKey");
                mListener.onScreenShareStopped(sessionKey);
            } else if (type.equalsIgnoreCase("ScreensharePausedEvent")) {
                String sessionKey = json.optString("sessionKey");
                mListener.onScreenSharePaused(sessionKey);
            } else if (type.equalsIgnoreCase("MakePresenterEventAck")) {
                // Presenter acknowledgements carry the presenter in the "user" field.
                mListener.onMakePresenterAck(user);
            } else if (type.equalsIgnoreCase("RevokePresenterEventAck")) {
                mListener.onRevokePresenterAck(user);
            }
        } catch (JSONException e) {
            LogAdapter.error("Invalid JSON message: " + message);
        }
    }

    /**
     * Returns null when "list1" is absent, otherwise one participant per entry, with empty strings
     * for missing keys.
     */
    private List<ChatParticipant> getChatParticipantsFromJson(JSONObject json) throws JSONException {

        JSONArray participantJsonList = json.optJSONArray("list1");
        List<ChatParticipant> participantList = null;

        if (participantJsonList != null) {

            int len = participantJsonList.length();
            participantList = new ArrayList<>();

            for (int i = 0; i < len; i++) {
                // Each entry must be a JSON object; any other value makes the cast throw
                // ClassCastException, which the caller does not catch.
                JSONObject jsonObj = (JSONObject) participantJsonList.get(i);
                if (jsonObj != null) {
                    String identityName = jsonObj.optString("identityName");
                    String displayName = jsonObj.optString("name");
                    participantList.add(new ChatParticipant(identityName, displayName));
                }
            }
        }

        return participantList;
    }
}
