package com.torvonex.app.Activity;

import android.app.ProgressDialog;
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
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Completes the Aadhaar KYC check with the OTP that AADHAAR_VERIFY_URL sent. Started by
 * AadhaarCardFragment with the "aadhaarno" extra; the right OTP ends the screen.
 */
public class OtpVerificationForKYC extends AppCompatActivity implements View.OnClickListener {
    private CustomEditText otpInput;
    private String aadhaarNo;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification_kyc);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        new ActivityHelper(this).init();
        aadhaarNo = getIntent().getStringExtra("aadhaarno");
        otpInput = (CustomEditText) findViewById(R.id.otp);
        ((CustomButton) findViewById(R.id.verify)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (otpInput.getText().toString().equals("")) {
            otpInput.setError(getString(R.string.enter_otp));
        } else {
            verifyOtp(otpInput.getText().toString());
        }
    }

    private void verifyOtp(final String otp) {
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.processing));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        StringRequest request = new StringRequest(Request.Method.POST, ApiEndpoints.AADHAAR_OTP_VERIFY_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject data = new JSONObject(response).getJSONObject(getString(R.string.data));
                    if (data.getBoolean(getString(R.string.status))) {
                        ToastHelper.showToast(R.string.kyc_aadhaar_verified, getApplicationContext());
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
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(getString(R.string.token), Dashboard.authToken);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("aadhaarno", aadhaarNo);
                params.put(getString(R.string.otp), otp);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }
}
