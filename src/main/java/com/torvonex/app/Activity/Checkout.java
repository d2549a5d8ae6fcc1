/*
 * Shows a gold purchase quote and lets the user accept it while a 30-second countdown runs. The
 * launching screen passes the weight, the ALC total and the live rate as string extras. onCreate
 * fills the views with them, stamps the current date and time, and starts the timer. The submit
 * button calls buyGold, which posts the same three values with Dashboard's auth token. On success
 * the timer is cancelled and the server's purchase record is handed to InvoiceGold; if the timer
 * runs out first, the screen closes.
 */
package com.torvonex.app.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Checkout extends AppCompatActivity{

    Button submitButton;
    /**
     * Each Checkout instance holds its own timer, so a recreated screen's quote is not cancelled
     * by the timer of the screen it replaced.
     */
    CountDownTimer countDownTimer;
    TextView totalText, redeemText, timerText, dateTimeText, gramsText;
    boolean priceValid=true;

    /**
     * Counts 30 000 ms down in 1 000 ms ticks. The division by 1000 drops the remainder, so 29 500
     * ms left is shown as 29.
     */
    void startCountdown() {
        countDownTimer = new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {
                timerText.setText("Price Valid for: " + millisUntilFinished / 1000);
            }

            // Cancels and clears the field before leaving, so cancelCountdown and the up button
            // later find no timer to stop; the user then sees the toast and the screen is left.
            public void onFinish() {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;}

                if (countDownTimer == null){

                    ToastHelper.showToast("Time Up!",Checkout.this);
                    onBackPressed();
                    finish();

                }

            }

        }.start();

    }

    /**
     * Does nothing when no timer was started or onFinish already cleared it. Cancelling stops both
     * further ticks and onFinish, so a late expiry cannot close the screen.
     */
    void cancelCountdown(){

        if (countDownTimer != null) {

            countDownTimer.cancel();

        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        gramsText=(TextView)findViewById(R.id.grams);
        dateTimeText=(TextView)findViewById(R.id.date_time);
        timerText=(TextView)findViewById(R.id.timer);
        submitButton=(Button)findViewById(R.id.sub);
        redeemText=(TextView)findViewById(R.id.redeem);
        totalText=(TextView)findViewById(R.id.total);
        new ActivityHelper(this).init();

        // The extras are shown exactly as received; a missing extra is concatenated as the text
        // 'null', giving 'nullg gold'.
        gramsText.setText(getIntent().getStringExtra("finalweight")+"g gold");
        totalText.setText(getIntent().getStringExtra("alc")+" ALC");
        redeemText.setText(getIntent().getStringExtra("liverate")+" ALC");

        // The stamp uses the device's clock and default time zone, written as day/month/year
        // followed by 24-hour time.
        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy, HH:mm");
        Date date = Calendar.getInstance().getTime();
        String currDate = dateFormat.format(date);

        dateTimeText.setText(currDate);
        startCountdown();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyGold();
            }
        });

    }


    /**
     * Hands the quote on to the server, which debits the wallet and records the purchase; the
     * invoice then shows what the server recorded. A refusal (rate changed, short balance) is
     * toasted and the quote stays up until it expires.
     */
    void buyGold() {
        StringRequest request = new StringRequest(Request.Method.POST, ApiEndpoints.GOLD_BUY_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    if (data.getBoolean("status")) {
                        JSONObject purchase = data.getJSONObject("purchase");
                        // The timer is stopped before leaving so its onFinish cannot toast 'Time
                        // Up!' or call onBackPressed on a screen that is already finishing.
                        cancelCountdown();

                        Intent intent=new Intent(Checkout.this,InvoiceGold.class);
                        intent.putExtra("grams", purchase.getString("grams"));
                        intent.putExtra("alc", purchase.getString("alc"));
                        intent.putExtra("rate", purchase.getString("rate"));
                        intent.putExtra("transaction_id", purchase.getString("transaction_id"));
                        intent.putExtra("created_at", purchase.getString("created_at"));
                        startActivity(intent);
                        finish();
                    } else {
                        ToastHelper.showToast(data.getString("errors"), Checkout.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP failure shows the same message; the timer keeps running and
                // the button can be pressed again.
                ToastHelper.showToast("Server Busy", Checkout.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", Dashboard.authToken);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("weight", String.valueOf(getIntent().getStringExtra("finalweight")));
                params.put("alc", String.valueOf(getIntent().getStringExtra("alc")));
                params.put("rate", String.valueOf(getIntent().getStringExtra("liverate")));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
        // Volley's default timeout and no retry: the purchase is never sent again on a timeout, so
        // the gold cannot be bought twice.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The timer is cancelled first so its onFinish cannot run after this screen has gone;
            // finish then closes the screen.
            case android.R.id.home:
                if (countDownTimer != null) {
                    countDownTimer.cancel();

                }
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
