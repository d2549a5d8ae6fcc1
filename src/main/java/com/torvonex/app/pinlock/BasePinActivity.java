/*
 * Provides the shared screen for the pinlock package: it inflates activity_pin, registers itself
 * as the Keypad's PinListener, and drives the StatusDots row from onPinChanged. Subclasses supply
 * onPinEntered and may replace onForgotPin, which by default posts a request to
 * ApiEndpoints.forgotPinUrl using the token read from the "TorvoNex" preferences. Cancel and back
 * both leave for SplashScreen.
 */
package com.torvonex.app.pinlock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonex.app.Activity.SplashScreen;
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

public abstract class BasePinActivity extends Activity implements PinListener {
    private String token;
    private TextView forgotPinView;
    private TextView cancelView;
    private TextView labelView;
    private StatusDots statusDots;

    private void bindButtons() {
        // Cancel reports result code 1 to any caller, then opens SplashScreen and closes this
        // screen.
        cancelView = (TextView) findViewById(R.id.cancelButton);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setResult(1);
                Intent intent = new Intent(BasePinActivity.this, SplashScreen.class);
                startActivity(intent);
                finish();
            }
        });
        forgotPinView = (TextView) findViewById(R.id.forgotPin);
        forgotPinView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onForgotPin();
            }
        });
    }

    public void sendPinRequest() {
        // Sends a POST whose only payload is the "token" header; getParams returns an empty map,
        // so no form fields go in the body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.forgotPinUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // Expects a body of the form {"data":{"status":..., "message":...}}; a
                            // true status shows the server's message, a false one shows "Server
                            // Busy".
                            JSONObject jobj = new JSONObject(response);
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
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // token is null when nothing was stored under "token" in "TorvoNex".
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
        // Volley retry policy: an initial timeout of 5000 * 18 = 90000 ms, one retry, and a
        // backoff multiplier of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000 * 18, 1, 1f));
    }

    public void setLabel(String text) {
        labelView.setText(text);
    }

    public void disableForgotPin() {
        forgotPinView.setEnabled(false);
        // Disables clicks and greys the text so the link looks inactive.
        forgotPinView.setTextColor(Color.parseColor("#a9abac"));
    }

    public void onForgotPin() {
        sendPinRequest();
    }

    @Override
    public void onPinChanged(int length) {
        // The Keypad reports the current digit count, and StatusDots fills that many dots.
        statusDots.updateDots(length);
    }

    @Override
    public void onBackPressed() {

        // After the default back handling finishes this screen, it still opens SplashScreen.
        super.onBackPressed();
        Intent intent = new Intent(BasePinActivity.this, SplashScreen.class);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the keypad, label, dots and buttons are looked up below.
        setContentView(R.layout.activity_pin);

        //Bind Keypad
        Keypad keypad = (Keypad) findViewById(R.id.keypad);
        keypad.setPinListener(this);

        labelView = (TextView) findViewById(R.id.label);
        statusDots = (StatusDots) findViewById(R.id.statusDots);

        bindButtons();
        // Read once here; sendPinRequest places it in the request header.
        token = getSharedPreferences("TorvoNex", MODE_PRIVATE).getString("token", null);
    }

}
