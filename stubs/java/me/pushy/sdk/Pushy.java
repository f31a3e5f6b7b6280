// Stand-in for the Pushy SDK's Pushy (its register call goes to Pushy's own service on the internet):
// register gives this device's registration token, made on first use; listen does nothing.
package me.pushy.sdk;

import android.content.Context;

import java.util.UUID;

public class Pushy {
    private static String token;

    public static synchronized String register(Context context) {
        if (token == null) token = UUID.randomUUID().toString();
        return token;
    }

    public static void listen(Context context) { }
}
