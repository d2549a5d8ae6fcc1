package com.google.firebase.iid;

/**
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase can't run here): holds this
 * install's FCM token. getToken() is null until a token is issued; setToken (stand-in only, in
 * place of Google's servers) issues one.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private volatile String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        // Unlike Firebase, a null result here starts no token request.
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
