/*
 * Geocodes one coordinate pair on a new background thread and always reports back through the
 * caller's Handler, so the Handler's thread gets a message even when the lookup fails or finds
 * nothing.
 */
package com.torvonex.app.Constants;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torvonex.app.R;

import java.util.List;
import java.util.Locale;

/**
 * Turns coordinates into a postal address off the main thread and hands it to a Handler as
 * Message what == 1, the text under the key R.string.address ("" when none is found).
 */
public class NearbyMerchantsApi {

    public void getAddressFromLocation(final double latitude, final double longitude, final Context context, final Handler handler) {
        // The application context is used inside the thread so the running lookup does not hold on
        // to the caller's context, such as an Activity.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder result = new StringBuilder();
                try {
                    // Asks for at most one result; the Geocoder call can throw, for instance when
                    // no network is available, and the catch below absorbs that.
                    List<Address> addresses = new Geocoder(appContext, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            if (i > 0) {
                                result.append("\n");
                            }
                            result.append(address.getAddressLine(i));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Built after the try, so a failed lookup still sends a message carrying an empty
                // string instead of leaving the Handler waiting.
                Message message = Message.obtain(handler, 1);
                Bundle bundle = new Bundle();
                bundle.putString(appContext.getString(R.string.address), result.toString());
                message.setData(bundle);
                message.sendToTarget();
            }
        }).start();
    }
}
