/*
 * Confirms a coin transfer with an OTP that the user types into an OtpView. The recipient's
 * mobile, the amount and a note arrive as intent extras. The generate button calls transferCoins,
 * which posts the transfer with the OTP and opens Dashboard on success. The resend button calls
 * requestOtp, which asks the server for a fresh OTP and on success restarts this screen with the
 * same three extras. Both requests send Dashboard's auth token as a header and share one
 * progress-dialog field, and each success path finishes this screen.
 */
package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.CustomControls.CustomButton;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.ToastHelper;
import com.torvonex.app.util.ValidationUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mukesh.OtpView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmTransactionActivity extends AppCompatActivity {

    private OtpView otpView;
    private CustomButton generateOtpButton, resendOtpButton;
    /**
     * Read from the launching intent in initViews and passed on unchanged, either to the restarted
     * screen or to Dashboard; the transfer request sends them as the mobile, amount and note
     * fields.
     */
    private String message, amount, recipient;
    /**
     * Holds the dialog of whichever request was started last; each request assigns it before
     * sending, and each listener path of that request dismisses it.
     */
    private ProgressDialog progressDialog;
    private String transferUrl = ApiEndpoints.transferCoinsUrl;
    private String otpUrl = ApiEndpoints.generateOtpUrl;

    /**
     * Must run after setContentView. generateOtpButton starts transferCoins, which uses the OTP
     * already typed, while resendOtpButton starts requestOtp.
     */
    public void initViews() {
        otpView = (OtpView) findViewById(R.id.number);
        generateOtpButton = (CustomButton) findViewById(R.id.generateotp);
        resendOtpButton = (CustomButton) findViewById(R.id.resendotp);
        recipient = getIntent().getStringExtra(getString(R.string.user));
        amount = getIntent().getStringExtra(getString(R.string.Amount));
        message = getIntent().getStringExtra(getString(R.string.message));
        Log.e("ConfirmTransactionActiv", "initialization: " + recipient + " " + amount + " " + message);
        generateOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferCoins();
            }
        });

        resendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requestOtp();
            }
        });

    }

    public void requestOtp() {
        // The last two arguments make the dialog non-indeterminate and not cancelable, so Back
        // cannot close it while the request is in flight.
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.otp_generating), false, false);
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        StringRequest postRequest = new StringRequest(Request.Method.POST, otpUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response).getJSONObject(getString(R.string.data));

                            boolean is_success = object.getBoolean(getString(R.string.status));
                            if (is_success) {
                                progressDialog.dismiss();
                                ToastHelper.showToast(R.string.otp_sent_tonumber, getApplicationContext());
                                // On success the screen starts a new copy of itself with the same
                                // extras and finishes the old one, so the OTP field is empty and
                                // ready for the new code.
                                Intent intent = new Intent(ConfirmTransactionActivity.this, ConfirmTransactionActivity.class);
                                intent.putExtra(getString(R.string.Amount), amount);
                                intent.putExtra(getString(R.string.user), recipient);
                                intent.putExtra(getString(R.string.message), message);
                                startActivity(intent);
                                finish();

                            } else {
                                // The server's errors string is shown as sent; if that key is
                                // absent, getString throws and the catch shows the generic message
                                // and dismisses the dialog.
                                String errors = object.getString(getString(R.string.errors));
                                ToastHelper.showToast(errors, getApplicationContext());
                                progressDialog.dismiss();

                            }
                        } catch (JSONException e) {
                            ValidationUtils.showMessage(getApplicationContext(), getString(R.string.try_latter));
                            progressDialog.dismiss();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.showToast(R.string.try_latter, getApplicationContext());
                progressDialog.dismiss();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap params = new HashMap<>();
                params.put(getString(R.string.token), Dashboard.authToken);

                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(postRequest);
        // Each attempt may wait up to 90 000 ms, and one retry is allowed before the error
        // listener runs.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1f));
    }


    public void transferCoins() {
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.transfering), false, false);
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        StringRequest postRequest = new StringRequest(Request.Method.POST, transferUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response).getJSONObject(getString(R.string.data));

                            boolean is_success = object.getBoolean(getString(R.string.status));
                            if (is_success) {
                                progressDialog.dismiss();
                                ToastHelper.showToast(R.string.coins_transfer_success, getApplicationContext());
                                // On success it opens Dashboard with the transfer details as
                                // extras and finishes this screen, so Back does not return to the
                                // OTP entry.
                                Intent intent = new Intent(ConfirmTransactionActivity.this, Dashboard.class);
                                intent.putExtra(getString(R.string.Amount), amount);
                                intent.putExtra(getString(R.string.user), recipient);
                                intent.putExtra(getString(R.string.message), message);
                                startActivity(intent);
                                finish();

                            } else {
                                String errors = object.getString(getString(R.string.errors));
                                ToastHelper.showToast(errors, getApplicationContext());
                                progressDialog.dismiss();

                            }
                        } catch (JSONException e) {
                            // A reply without a data object or status makes the JSON calls throw;
                            // the user sees the generic message and can press a button again.
                            ValidationUtils.showMessage(getApplicationContext(), getString(R.string.try_latter));
                            progressDialog.dismiss();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors show the same generic message as an unparsable reply,
                // and the typed OTP stays in the view.
                ToastHelper.showToast(ConfirmTransactionActivity.this.getString(R.string.try_latter), getApplicationContext());
                progressDialog.dismiss();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when Volley sends the request, so the OTP is whatever the OtpView holds at
                // that moment; the recipient's mobile goes under the mobile key.
                Map<String, String> params = new HashMap<String, String>();
                params.put(getString(R.string.key_mobile), recipient);
                params.put(getString(R.string.amount), amount);
                params.put(getString(R.string.note), message);
                params.put(getString(R.string.otp), otpView.getOTP().toString());
                // only the parameter names are logged, never the OTP
                Log.e("ConfirmTransactionActiv", "getParams: " + params.keySet().toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap params = new HashMap<>();
                // Same header as in requestOtp: Dashboard's static authToken, read when the
                // request is built.
                params.put(getString(R.string.token), Dashboard.authToken);
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(postRequest);
        postRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1f));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_transaction);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        initViews();
        new ActivityHelper(this).init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes the screen without sending anything.
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
