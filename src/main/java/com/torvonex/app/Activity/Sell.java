/*
 * Converts an amount the user types into a value using gold rates fetched from two server
 * endpoints. onCreate binds the views, attaches a text watcher, then calls fetchLiveRate and
 * fetchSellRate. fetchLiveRate reads data.sale_at into saleRate and shows it, and fetchSellRate
 * reads response[0].UnitRatePerGram into unitRatePerGram. On each keystroke the watcher multiplies
 * the input by saleRate while gramMode is false, or by unitRatePerGram while it is true, and
 * writes the product below the field. toggleUnit flips gramMode, swaps the labels and clears both
 * fields; the proceed button rejects empty input.
 */
package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sell extends AppCompatActivity implements View.OnClickListener {
    TextView liveRateView, changeValueView, alcView, gramAmountView;
    EditText amountInput;
    Button proceedButton;
    /**
     * False means the input is multiplied by saleRate; true means it is multiplied by
     * unitRatePerGram and the hint asks for ALC.
     */
    boolean gramMode=false;
    RequestQueue requestQueue;
    /**
     * Both rates are kept as the server's strings and stay null until their requests succeed.
     */
    String saleRate, unitRatePerGram;
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        liveRateView=(TextView)findViewById(R.id.live_rate);
        changeValueView=(TextView)findViewById(R.id.change_value);
        amountInput=(EditText)findViewById(R.id.enter);
        alcView=(TextView)findViewById(R.id.alc);
        gramAmountView=(TextView)findViewById(R.id.gram_amount);

        ActivityHelper activityHelper=new ActivityHelper(this);
        activityHelper.init();
        proceedButton=(Button)findViewById(R.id.proceed);
        proceedButton.setOnClickListener(this);
        changeValueView.setOnClickListener(this);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if(gramMode == false){
                        // For input "2" and saleRate "5000.5" this shows "10001.0". An empty field
                        // or a rate not yet loaded throws inside Double.valueOf, and the catch
                        // below leaves the old output in place.
                        double res = Double.valueOf(amountInput.getText().toString())*Double.valueOf(saleRate);
                        gramAmountView.setText(String.valueOf(res));
                    }else {
                        double res = Double.valueOf(amountInput.getText().toString()) * Double.valueOf(unitRatePerGram);
                        // This truncates rather than rounds. 0.01239 becomes "0.0123" and 12.5
                        // becomes "12.500"; whole digits are never cut, so 1500000 stays
                        // "1500000". "%.20f" always yields more than 6 characters, so substring
                        // cannot overflow.
                        String result = String.format("%.20f", res);
                        gramAmountView.setText(result.substring(0, Math.max(6, result.indexOf('.'))));
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the result when the field is emptied, because the failed parse above does
                // not overwrite it.
                if (amountInput.getText().toString().equalsIgnoreCase("")){
                    gramAmountView.setText("");
                }
            }
        });

        fetchLiveRate();
        fetchSellRate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_value:
                toggleUnit();
                break;

            case R.id.proceed:
                // Empty input gets an inline error and the focus, so the user sees which field to
                // fill.
                if(amountInput.getText().toString().equalsIgnoreCase("")) {
                    amountInput.setError("Enter value");
                    amountInput.requestFocus();
                }
                else if(amountInput.getText().toString().length() >= 1){

                }
                else {
                    amountInput.setError("Enter minimum 1 value");
                    amountInput.requestFocus();
                }
                break;
        }
    }

    public void toggleUnit() {
        if (gramMode == false) {
            gramMode = true;
            changeValueView.setText("Get in Grams");
            amountInput.setHint("Enter ALC");
            alcView.setText("g");
        }else{
            gramMode = false;
            changeValueView.setText("Get in ALC");
            amountInput.setHint("Enter Weight");
            alcView.setText("ALC");
        }
        // Clearing the input fires the text watcher; the empty text fails to parse and
        // afterTextChanged then blanks the output, so no value from the old unit remains.
        gramAmountView.setText("");
        amountInput.setText("");
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before the activity is destroyed avoids
        // leaking its window when the user leaves mid-request.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public void fetchLiveRate(){
        // Only this request shows the dialog; fetchSellRate runs without it, so the dialog can
        // close before unitRatePerGram has arrived.
        progressDialog = ProgressDialog.show(Sell.this, "Please wait", "Wait");
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiEndpoints.BASE_URL + "LARAVEL/DEVELOPMENT/APP%20DEVELOPMENT/app/public/api/v1/gold/rate", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing so the dialog closes even if the JSON is malformed; the
                // catch dismisses again on that path.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    JSONObject data=jsonObject.getJSONObject("data");
                    // sale_at is read as a string and shown unchanged; the text watcher parses it
                    // again on every keystroke.
                    saleRate = data.getString("sale_at");
                    liveRateView.setText(saleRate);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
            }
        });
        // Uses the app-wide Volley queue held by AppController rather than a queue owned by this
        // activity.
        requestQueue= AppController.getInstance().getRequestQueue();
        requestQueue.add(stringRequest);
        // The policy sets a 90-second timeout with no retries and a backoff multiplier of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000,
                0,
                1f));
    }
    public void fetchSellRate(){

        // A different endpoint under BASE_URL from the live rate, returning a "response" array
        // rather than a "data" object.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiEndpoints.BASE_URL + "mobile_api/SellRateForAmount.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    JSONArray array=jsonObject.getJSONArray("response");
                    // Only the first array element is read; an empty array throws JSONException,
                    // so unitRatePerGram stays null and gram-mode conversions show nothing.
                    JSONObject obj = (JSONObject) array.get(0);
                    unitRatePerGram = obj.getString("UnitRatePerGram");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A network failure is ignored, which leaves unitRatePerGram null with no message to
            // the user.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        requestQueue= AppController.getInstance().getRequestQueue();
        requestQueue.add(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000,
                0,
                1f));
    }
}
