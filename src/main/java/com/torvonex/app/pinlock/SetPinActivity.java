/*
 * Turns the base PIN screen into a new-PIN prompt: it shows the new-PIN label, disables the
 * forgot-PIN link, and sets result code 1 before the base back handling.
 */
package com.torvonex.app.pinlock;

import android.os.Bundle;

import com.torvonex.app.R;

public abstract class SetPinActivity extends BasePinActivity {
    private String pinBuffer = "";

    @Override
    public void onBackPressed() {

        setResult(1);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLabel(getString(R.string.message_enter_new_pin));
        disableForgotPin();
    }
}
