package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.CustomControls.CustomButton;
import com.torvonex.app.CustomControls.CustomEditText;
import com.torvonex.app.CustomControls.CustomTextView;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Verifies a new user's mobile number with the OTP sent to it. Started with the "mobile" and
 * "country" extras; the right OTP leads to the login screen, "resend" asks for another OTP.
 */
public class OTPVerificationActivity extends AppCompatActivity implements View.OnClickListener {
    private CustomEditText otpInput;
    private String mobile, countryId;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        new ActivityHelper(this).init();
        mobile = getIntent().getStringExtra(getString(R.string.mobile));
        countryId = getIntent().getStringExtra(getString(R.string.country));
        otpInput = (CustomEditText) findViewById(R.id.otp);
        ((CustomButton) findViewById(R.id.verify)).setOnClickListener(this);
        ((CustomTextView) findViewById(R.id.resend)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.resend) {
            Intent intent = new Intent(this, GenerateOTPActivity.class);
            intent.putExtra(getString(R.string.mobile), mobile);
            intent.putExtra(getString(R.string.country), countryId);
            startActivity(intent);
            finish();
        } else if (otpInput.getText().toString().equals("")) {
            otpInput.setError(getString(R.string.enter_otp));
        } else {
            verifyOtp(otpInput.getText().toString());
        }
    }

    private void verifyOtp(final String otp) {
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.processing));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        StringRequest request = new StringRequest(Request.Method.POST, ApiEndpoints.VERIFY_OTP_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject data = new JSONObject(response).getJSONObject(getString(R.string.data));
                    if (data.getBoolean(getString(R.string.status))) {
                        ToastHelper.showToast(R.string.otp_verified, getApplicationContext());
                        startActivity(new Intent(OTPVerificationActivity.this, LoginActivity.class));
                        finish();
                    } else {
                        ToastHelper.showToast(R.string.otp_notmatch, getApplicationContext());
                    }
                } catch (JSONException e) {
                    ToastHelper.showToast(R.string.try_latter, getApplicationContext());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                ToastHelper.showToast(R.string.try_latter, getApplicationContext());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(getString(R.string.key_mobile), mobile);
                params.put(getString(R.string.key_country_id), countryId);
                params.put(getString(R.string.otp), otp);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }
}
