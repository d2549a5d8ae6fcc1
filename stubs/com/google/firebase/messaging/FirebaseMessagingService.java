package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging
 * can't run here). A plain Service: whoever delivers a push (a test) calls onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    /** Called with each push message; the real base class does nothing here either. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
