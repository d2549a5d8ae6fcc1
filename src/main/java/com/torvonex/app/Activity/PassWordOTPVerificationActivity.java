/*
 * Reuses the shared OTP layout but makes no network call of its own; the verify button is the only
 * way out. It checks only that the field is not empty, then copies the launching intent's mobile
 * and countryid extras, plus the typed OTP, into an intent for ChangePasswordActivity and closes
 * itself.
 */
package com.torvonex.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.CustomControls.CustomButton;
import com.torvonex.app.CustomControls.CustomEditText;
import com.torvonex.app.R;

/**
 * Takes the password-reset OTP and hands it, with the mobile number and country id it was started
 * with, on to ChangePasswordActivity, where the server checks it.
 */
public class PassWordOTPVerificationActivity extends AppCompatActivity {
    private CustomEditText otpInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        new ActivityHelper(this).init();
        // Hidden because nothing on this screen can send an OTP again.
        findViewById(R.id.resend).setVisibility(View.GONE);
        otpInput = (CustomEditText) findViewById(R.id.otp);
        ((CustomButton) findViewById(R.id.verify)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is refused; any other text, even spaces, is passed on
                // unchecked.
                if (otpInput.getText().toString().equals("")) {
                    otpInput.setError(getString(R.string.enter_otp));
                    return;
                }
                // The mobile and countryid extras are read under the same resource keys they are
                // written with, so the launching screen must have put them there; a missing key is
                // passed on as null.
                Bundle extras = getIntent().getExtras();
                Intent intent = new Intent(PassWordOTPVerificationActivity.this, ChangePasswordActivity.class);
                intent.putExtra(getString(R.string.mobile), extras.getString(getString(R.string.mobile)));
                intent.putExtra(getString(R.string.countryid), extras.getString(getString(R.string.countryid)));
                intent.putExtra(getString(R.string.otp), otpInput.getText().toString());
                startActivity(intent);
                // Closing here means Back from the change-password screen does not return to the
                // OTP entry.
                finish();
            }
        });
    }
}
