/*
 * On the button tap it checks the amount and mobile number, then posts them with the note to the
 * request-money endpoint, using Dashboard's session token as a header. A non-cancelable progress
 * dialog covers the screen while the post is in flight, and both the success and the error
 * callbacks dismiss it. Success closes the screen. A refusal shows the server's own error text and
 * leaves the inputs in place.
 */
package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.CustomControls.CustomEditText;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.ToastHelper;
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
 * Screen where the user asks another user (by mobile number) for ALC. It posts the request with
 * the amount and a note; the request then shows in the other user's received list
 * (FragmentReceiveRequestList) and in this user's sent list (FragmentRequestList).
 */
public class ReceiveALC extends AppCompatActivity implements View.OnClickListener {

    private CustomEditText amountField;
    private CustomEditText mobileField;
    private CustomEditText messageField;
    /**
     * Kept as a field so the Volley callbacks, which run after sendRequest has returned, can
     * dismiss it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_money);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        new ActivityHelper(this).init();
        mobileField = (CustomEditText) findViewById(R.id.mobilenumber);
        amountField = (CustomEditText) findViewById(R.id.amount);
        messageField = (CustomEditText) findViewById(R.id.message);
        FloatingActionButton requestButton = (FloatingActionButton) findViewById(R.id.receivemoney);
        requestButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String amount = amountField.getText().toString();
        String mobile = mobileField.getText().toString();
        // An empty amount is caught before parsing; a positive value such as 0.5 passes, while 0
        // or -3 is refused.
        if (amount.equals("") || Double.parseDouble(amount) <= 0) {
            ToastHelper.showToast(R.string.enter_valid_amount, this);
        } else if (mobile.length() < 10 || mobile.equalsIgnoreCase(Dashboard.mobileNo)) {
            ToastHelper.showToast(R.string.enter_valid_phone, this);
        } else {
            sendRequest();
        }
    }

    /** Posts the request; on data.status true confirms and closes, otherwise shows data.errors. */
    private void sendRequest() {
        // The two false arguments make the dialog non-cancelable, so the user cannot leave or
        // resubmit while waiting; its content is then swapped for the progress layout on a
        // transparent window.
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.processing), false, false);
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        StringRequest request = new StringRequest(Request.Method.POST, ApiEndpoints.REQUEST_MONEY_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    // The reply must be an object with a data object holding a boolean status; any
                    // other shape throws JSONException and ends in the generic try-later toast.
                    JSONObject data = new JSONObject(response).getJSONObject(getString(R.string.data));
                    if (data.getBoolean(getString(R.string.status))) {
                        ToastHelper.showToast(R.string.request_sent, getApplicationContext());
                        finish();
                    } else {
                        // The screen stays open with the inputs intact, so the user can correct
                        // them and tap again.
                        ToastHelper.showToast(data.getString(getString(R.string.errors)), getApplicationContext());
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
                // Dashboard.authToken is read when Volley sends the request, not when the request
                // object is built.
                headers.put(getString(R.string.token), Dashboard.authToken);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // The fields are read again at send time, not taken from the strings checked in
                // onClick; the note may be empty.
                Map<String, String> params = new HashMap<>();
                params.put(getString(R.string.key_mobile), mobileField.getText().toString());
                params.put(getString(R.string.amount), amountField.getText().toString());
                params.put(getString(R.string.note), messageField.getText().toString());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
        // 90000 ms timeout, one retry and a backoff multiplier of 1, so the retry also waits up to
        // 90 s.
        request.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1f));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
