package com.fenranex.aconyx.mcf.gcm;

import android.util.Log;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.controller.MCController;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * this class is used to register the Fcm token again with the server when the token is refreshed
 */
public class FCMInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FCMInstanceIDService";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d(TAG, "FCM token: " + refreshedToken);
        // Registration with the server is only retried when there is a token and a non-blank user
        // id. Failures are only printed.
        if(refreshedToken!=null)
        {
            String userId = MobileCare.getAppUser().getUserId();
            if(userId!=null && ! userId.trim().isEmpty())
            {

                try {
                    MCController.getInstance().registerFCM();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
