/*
 * Wraps a java-websocket client and forwards its events to a ChannelBase: open and close become
 * signalOpen and signalClose, text frames go to dispatchText, and binary frames go to
 * dispatchData. connect returns once the client starts, so the callbacks arrive later on the
 * library's thread; send and close act on the client stored by the latest connect.
 */
package com.belrazo.binder.net;

import android.util.Log;

import com.belrazo.binder.desktopshare.ChannelBase;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

/**
 * Binary WebSocket client of a channel: reports open, close, binary and text frames to it.
 */
public class ClientSocket {
    private static final String TAG = "ClientSocket";
    private WebSocketClient client;

    public void connect(String url, final ChannelBase channel, HashMap<String, String> headers) {
        URI uri = URI.create(url);
        // A connect timeout of 0 is passed on to the socket, where 0 means waiting without limit.
        client = new WebSocketClient(uri, new Draft_6455(), headers, 0) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                channel.signalOpen();
            }

            @Override
            public void onMessage(String message) {
                channel.dispatchText(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                // The frame is copied out of the library's buffer so the channel owns its array;
                // get advances the buffer to its end.
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                channel.dispatchData(data);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.w(TAG, "onClose code=" + code + " reason=" + reason);
                channel.signalClose();
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "onError " + e);
            }
        };
        try {
            // Only wss URLs get a TLS socket from the default factory; if creating it fails, the
            // error is logged and connect still goes ahead.
            if ("wss".equals(uri.getScheme())) client.setSocket(SSLSocketFactory.getDefault().createSocket());
        } catch (Exception e) {
            Log.e(TAG, "connect " + e);
        }
        client.connect();
    }

    // send and close exclude each other: a request's check and its send see the same state of the socket
    public synchronized void send(byte[] data) {
        try {
            if (client != null && client.isOpen()) client.send(data);
        } catch (WebsocketNotConnectedException e) {
            // the server closed it between the check and the send: dropped
            Log.w(TAG, "send dropped, socket closed");
        }
    }

    public synchronized void close() {
        if (client != null) client.close();
    }
}
