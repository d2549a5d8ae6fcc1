/*
 * Keeps the messaging token in private shared preferences behind one process-wide instance. The
 * context handed to the first getInstance call is the one every later read and write uses.
 */
package com.torvonex.app.FCM;

import android.content.Context;
import android.content.SharedPreferences;

public class FcmTokenStore {
    private static FcmTokenStore instance;
    /**
     * This is static and set only by the constructor. Later getInstance calls ignore their
     * argument.
     */
    private static Context context;
    private FcmTokenStore(Context ctx) {
        context = ctx;
    }

    public static synchronized FcmTokenStore getInstance(Context context) {
        if (instance == null) {
            instance = new FcmTokenStore(context);
        }
        return instance;
    }

    public String getToken() {
        SharedPreferences sharedPref = context.getSharedPreferences("FCMSharedPref", Context.MODE_PRIVATE);
        // Returns null until saveToken has run at least once.
        return sharedPref.getString("tagtoken",null);
    }

    public boolean saveToken(String newToken) {
        SharedPreferences sharedPref = context.getSharedPreferences("FCMSharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("tagtoken", newToken);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        // The returned true therefore says nothing about whether the disk write succeeded.
        editor.apply();
        return true;
    }
}
