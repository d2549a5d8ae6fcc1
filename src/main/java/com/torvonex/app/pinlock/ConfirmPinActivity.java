/*
 * Adds the unlock prompt to the base PIN screen: it sets the enter-PIN label and overrides back so
 * that leaving reports result code 1 and simply closes, without the base's jump to SplashScreen.
 */
package com.torvonex.app.pinlock;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.torvonex.app.R;

public abstract class ConfirmPinActivity extends BasePinActivity {
    private SharedPreferences prefs;
    private String storedToken;

    @Override
    public void onBackPressed() {
        setResult(1);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLabel(getString(R.string.message_enter_pin));
        prefs = getSharedPreferences(
                "TorvoNex", MODE_PRIVATE);
        storedToken = prefs.getString("token", null);
    }
}
