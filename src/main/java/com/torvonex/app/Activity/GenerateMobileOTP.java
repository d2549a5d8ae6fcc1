/*
 * Collects a mobile number and posts it, with the country id, to the OTP endpoint, moving on to
 * OTPVerificationActivity when the server reports success. onCreate reads the extras, prefills the
 * number and wires the generate and sign-out buttons. generateOtp builds the request, and its
 * getParams reads the current input when the body is built. The progressDialog field is reused by
 * both the sign-out and the generate flows.
 */
package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests an OTP for a mobile number. It expects the "mobile" and "feedcountry" extras and
 * forwards the country as "country" to OTPVerificationActivity. An optional "type" extra reveals a
 * button that signs the user out.
 */
public class GenerateMobileOTP extends AppCompatActivity {
    private EditText mobileInput;
    private String countryId;
    private Button signOutButton,generateButton;
    /**
     * Static, and set once when the class initialises, so it keeps the endpoint value ApiEndpoints
     * held at that moment.
     */
    private static String otpUrl = ApiEndpoints.generateOtpUrl;
    public ProgressDialog progressDialog;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_otp);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        signOutButton = (Button) findViewById(R.id.login);
        signOutButton.setVisibility(View.GONE);
        mobileInput = (EditText) findViewById(R.id.number);
        generateButton = (Button) findViewById(R.id.generateotp);

        // getExtras returns null for an intent without extras, so this screen must be started with
        // them. A missing key just yields null.
        Bundle bundle = getIntent().getExtras();
        String mobile = bundle.getString("mobile");
        countryId = bundle.getString("feedcountry");

        // A null mobile leaves the field empty, which the generate button then rejects.
        mobileInput.setText(mobile);

        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown and dismissed within the same click, since commit finishes
                // before dismiss runs.
                progressDialog = ProgressDialog.show(GenerateMobileOTP.this, getString(R.string.please_wait), getString(R.string.sign_out));
                progressDialog.setContentView(R.layout.progress_fragment_dialog);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


                // Every key in the preference_client file is removed.
                // commit writes synchronously, so the data is gone before LoginActivity starts.
                SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preference_client), Context.MODE_PRIVATE).edit();
                editor.clear();
                editor.commit();
                progressDialog.dismiss();

                // No intent flags are set, so LoginActivity is pushed onto the current task as
                // this screen finishes.
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                finish();
            }
        });

        // Only the presence of type matters; its value is never read.
        if (getIntent().hasExtra("type")){
            signOutButton.setVisibility(View.VISIBLE);
        }

        ActivityHelper helper = new ActivityHelper(this);
        helper.init();

        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only empty text is rejected. Any other text, spaces included, is sent as
                // entered.
                if (mobileInput.getText().toString().equals("")){
                    mobileInput.setError("Enter Proper Mobile Number!");
                }else {
                    generateOtp();
                }
            }
        });

    }

    /**
     * Shows the progress dialog and POSTs mobile_no and country_id to otpUrl. Every outcome
     * dismisses the dialog. Success toasts, forwards the typed number and countryId, and finishes.
     * A false status toasts Try Again and stays. A network error closes the dialog silently.
     */
    public void generateOtp(){
        progressDialog = ProgressDialog.show(GenerateMobileOTP.this, "Please wait","Otp is Generating");
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, otpUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("GenerateMobileOTP", "onResponse: "+response );
                    JSONObject result = new JSONObject(response);
                    JSONObject data = result.getJSONObject("data");
                    // The response must contain a "data" object with a boolean "status". Otherwise
                    // the JSONException closes the dialog and asks the user to try later.
                    if (data.getBoolean("status")){
                        progressDialog.dismiss();
                        Toast.makeText(GenerateMobileOTP.this.getApplicationContext(), "OTP Sent to your number..", Toast.LENGTH_SHORT).show();

                        Intent intent=new Intent(GenerateMobileOTP.this.getApplicationContext(),OTPVerificationActivity.class);
                        // The number is read from the field again, so any edit made after onCreate
                        // is what gets forwarded.
                        intent.putExtra("mobile",mobileInput.getText().toString());
                        intent.putExtra("country",countryId);

                        startActivity(intent);
                        finish();
                    }else {
                        progressDialog.dismiss();
                        Toast.makeText(GenerateMobileOTP.this.getApplicationContext(), "Try Again..", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(GenerateMobileOTP.this.getApplicationContext(), getString(R.string.try_latter), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only closes the dialog, with no message. The user can press the
                // button again.
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile_no", mobileInput.getText().toString());
                params.put("country_id", countryId);
                Log.e("GenerateMobileOTP", "getParams: " + params.toString());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
        // A 90 second timeout with one retry at the same timeout; the retry sends the same POST
        // again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Up behaves like Back and consumes the event.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
