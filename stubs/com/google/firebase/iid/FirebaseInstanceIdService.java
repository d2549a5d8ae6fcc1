package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase can't run here; later
 * firebase-iid releases dropped this class). A plain Service: once a token is issued through
 * FirebaseInstanceId.setToken, whoever plays FCM (a test) calls onTokenRefresh.
 */
public class FirebaseInstanceIdService extends Service {

    /** Called when the instance token is issued or changes; does nothing in the base class. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
