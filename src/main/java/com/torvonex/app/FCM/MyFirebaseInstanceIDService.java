/*
 * Whenever the messaging token is refreshed, fetches the current token and passes it to
 * FcmTokenStore. That store then returns the latest value.
 */
package com.torvonex.app.FCM;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {


    private void storeToken (String token){
        FcmTokenStore.getInstance(getApplicationContext()).saveToken(token);
    }
    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        storeToken(refreshedToken);
    }

}
