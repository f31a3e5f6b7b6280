// Stand-in for Firebase's FirebaseMessagingService: a push arrives as the service's start intent
// (string extras are the data map, "from" the sender) and is handed to onMessageReceived on a worker thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) { }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        final Map<String, String> data = new HashMap<>();
        if (extras != null)
            for (String key : extras.keySet())
                if (!"from".equals(key) && extras.get(key) instanceof String) data.put(key, extras.getString(key));
        final String from = extras == null ? null : extras.getString("from");
        new Thread(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(new RemoteMessage(from, null, data));
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
