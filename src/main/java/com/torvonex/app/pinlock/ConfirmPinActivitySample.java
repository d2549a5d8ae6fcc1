/*
 * Unlocks by comparing the PIN reported by the Keypad with the one stored under "mpin" in
 * "MpinFile", returning RESULT_OK to the caller on a match. It replaces the base forgot-PIN action
 * with a yes/no dialog; only a yes sends the request, here wrapped in a progress dialog that is
 * dismissed on either outcome. onCreate loads the stored PIN and the "TorvoNex" token once, so
 * later changes to either are not seen while this screen is open.
 */
package com.torvonex.app.pinlock;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.Toast;

import com.dialog.view.info.DialogBuilder;
import com.dialog.view.info.listener.DialogClickListener;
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

public class ConfirmPinActivitySample extends ConfirmPinActivity {
    private SharedPreferences prefs;
    private String token;
    private ProgressDialog progressDialog;
    private String storedPin;

    @Override
    public void onForgotPin() {

        // The dialog is cancelable, and only the positive button leads to a request.
        DialogBuilder builder = new DialogBuilder(this)
                .setTitle(R.string.areyousure)
                .setMessage(R.string.transfermessage)
                .setHeaderColor(R.color.dialogInfoBackgroundColor)
                .setDialogIcon(R.drawable.ic_dialog_info, R.color.white)
                .setCancelable(true)
                .setPositiveButtonText(getString(R.string.dialog_yes_button))
                .setPositiveButtonBackgroundColor(R.color.dialogInfoBackgroundColor)
                .setPositiveButtonTextColor(R.color.white)
                .setNegativeButtonText(getString(R.string.dialog_no_button))
                .setNegativeButtonBackgroundColor(R.color.dialogInfoBackgroundColor)
                .setNegativeButtonTextColor(R.color.white)
                .setPositiveButtonClick(new DialogClickListener() {

                    @Override
                    public void onClick() {
                        requestPinWithProgress();
                    }
                })
                .setNegativeButtonClick(new DialogClickListener() {

                    // The negative handler is empty, so no request is sent.
                    @Override
                    public void onClick() {

                    }
                });

        builder.show();

    }

    public void requestPinWithProgress() {

        // The dialog's content is then replaced with progress_fragment_dialog on a transparent
        // window background.
        progressDialog = ProgressDialog.show(this,
                getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.forgotPinUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so the dialog closes even when the body is not
                        // the expected JSON.
                        progressDialog.dismiss();
                        try {

                            JSONObject jobj = new JSONObject(response);
                            // Same response shape as BasePinActivity.sendPinRequest: data.status
                            // picks between the server message and "Server Busy".
                            JSONObject object = jobj.getJSONObject("data");
                            boolean state = object.getBoolean("status");
                            Toast mToast;
                            if (state) {
                                mToast = Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_SHORT);
                            } else {
                                mToast = Toast.makeText(getApplicationContext(), "Server Busy", Toast.LENGTH_SHORT);
                            }
                            mToast.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                ,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Server Busy", Toast.LENGTH_LONG).show();
                // Network failures, timeouts included, show "Server Busy" and close the progress
                // dialog.
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // Sends the token read in onCreate as the only header; the empty getParams map
                // means no form fields.
                headers.put("token", token);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<String, String>();
                return data;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
        // 90000 ms initial timeout with one retry, as in the base request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000 * 18, 1, 1f));


    }

    /** The PIN set in pin_lock1 / SetPinActivitySample unlocks; any other is refused. */
    @Override
    public void onPinEntered(String pin) {
        // Example: with "1234" stored, entering "1234" returns RESULT_OK and closes; "1243" only
        // changes the label and the screen stays open for another try.
        if (pin.equals(storedPin)) {
            setResult(RESULT_OK);
            finish();
        } else {
            setLabel(getString(R.string.wrong_pin));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        storedPin = getSharedPreferences("MpinFile", MODE_PRIVATE).getString("mpin", "");

        prefs = getSharedPreferences(
                "TorvoNex", MODE_PRIVATE);
        token = prefs.getString("token", null);
    }

}
