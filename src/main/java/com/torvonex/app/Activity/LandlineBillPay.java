/*
 * A landline bill payment screen. onCreate starts three independent Volley requests for the bill
 * providers, the wallet balance and the live buy rate, and the pay button posts the bill straight
 * away through submitPayment. Provider names fill the spinner, and an id-to-name map lets
 * getParams turn the chosen name back into an id. walletBalance and buyRate are shared by the
 * balance and rate callbacks, so the converted value is shown whichever response comes last. A
 * true status opens SuccessMessage and a false one opens TransactionFail, and both close this
 * screen. Parse or network errors on submit leave it open with a try-later toast.
 */
package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LandlineBillPay extends AppCompatActivity {

    private Spinner operatorSpinner;
    private Button payButton;
    private EditText mobileEdit, amountEdit;
    /**
     * Maps provider id to name and is filled only from the provider response, with no placeholder
     * entry. getParams reads it by value to find the id of the selected name.
     */
    private HashMap<String, String> providerIdToName;
    /**
     * Filled in step, so position i of providerNames names providerIds at i. providerNames backs
     * the spinner.
     */
    private ArrayList providerIds, providerNames;
    /**
     * Shared by fetchProviders and submitPayment, and dismissed by whichever of their listeners
     * runs.
     */
    private ProgressDialog progressDialog;
    private TextView walletText, inrText;
    /**
     * walletBalance starts at "0" so the rate product can parse it before the wallet response; it
     * is set only by a successful wallet response. selectedProviderId starts null.
     */
    private String walletBalance = "0", selectedProviderId;
    /** The buy rate once the live rate response has come, else null. */
    private String buyRate;

    /**
     * Shows a progress dialog and loads providers from the bill endpoint, which takes no
     * service_type query.
     */
    public void fetchProviders(){

        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiEndpoints.billProvidersUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed on any response before parsing.
                        progressDialog.dismiss();
                        try {

                            JSONObject bodyObject = new JSONObject(response);
                            JSONObject dataObject = bodyObject.getJSONObject(getString(R.string.data));
                            JSONArray array = dataObject.getJSONArray(getString(R.string.service_provider));
                            // If data.status or the provider array is missing, a JSONException
                            // skips the adapter and the spinner stays empty.
                            boolean status = dataObject.getBoolean(getString(R.string.status));

                            if(status)
                            {
                                for(int i = 0; i < array.length(); i++) {
                                    JSONObject object = (JSONObject) array.get(i);
                                    providerIds.add(object.getString(getString(R.string.key_id)));
                                    providerNames.add(object.getString(getString(R.string.name)));
                                    // A repeated id replaces its map entry but adds another name
                                    // to the list.
                                    providerIdToName.put(object.getString(getString(R.string.key_id)), object.getString(getString(R.string.name)));
                                }
                                // With no placeholder, the first provider in the response is
                                // selected as soon as the adapter is set.
                                ArrayAdapter adapter = new ArrayAdapter(LandlineBillPay.this, android.R.layout.simple_dropdown_item_1line, providerNames);
                                operatorSpinner.setAdapter(adapter);
                            }
                            else{
                                // On a false status no adapter is set and the spinner stays empty.
                                Toast.makeText(LandlineBillPay.this, R.string.no_provider_available, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(getString(R.string.token), Dashboard.authToken);
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
    }

    /**
     * Reads data.amount from the wallet endpoint with the token header and shows it. A JSON error
     * is printed and a network error ignored, leaving walletBalance at its previous value.
     */
    public void fetchWalletBalance(){
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiEndpoints.walletBalanceUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject bodyObject = new JSONObject(response);
                            JSONObject dataObject = bodyObject.getJSONObject(getString(R.string.data));
                            walletBalance = dataObject.getString(getString(R.string.amount));
                            walletText.setText(getString(R.string.wallet_balance) + walletBalance);
                            // The rate may have come first: convert the balance at it now.
                            if (buyRate != null) {
                                // Example: a balance of "8" at a rate of "0.5" shows "4.0".
                                inrText.setText(String.valueOf(Double.parseDouble(walletBalance)*Double.parseDouble(buyRate)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(getString(R.string.token), Dashboard.authToken);
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest);
        // 90000 ms timeout and one retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
    }

    /**
     * Uses the live rate endpoint. The rate is kept only to convert a balance that comes later.
     */
    public void fetchLiveRate(){
        StringRequest stringRequest = new StringRequest(Request.Method.GET , ApiEndpoints.liveRateUrl , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject bodyObject = new JSONObject(response);
                    JSONObject liveRateObject = bodyObject.getJSONObject(getString(R.string.current_liverate));
                    // Balance times buy rate, e.g. "10" * "2.5" gives "25.0". If the wallet
                    // response has not set walletBalance yet, it converts again when it does.
                    String inrString =String.valueOf(Double.parseDouble(walletBalance)*Double.parseDouble(liveRateObject.getString(getString(R.string.buy_rate))));
                    inrText.setText(inrString);
                    // Stored after the text is set, so buyRate stays null if parsing fails before
                    // this line.
                    buyRate = liveRateObject.getString(getString(R.string.buy_rate));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            public Map<String, String> getHeaders() {

                // No token header is sent to the rate endpoint.
                HashMap<String, String> headers = new HashMap<String, String>();

                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
    }

    /**
     * Posts the bill to the same recharge endpoint as the landline recharge screen, with the token
     * header and the form from getParams.
     */
    public void submitPayment(){
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Timeout of 90000 ms and no retry, so the payment is never sent twice.
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, ApiEndpoints.rechargeUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Dismissed before parsing, so a malformed body leaves the screen open
                        // with a try-later message.
                        progressDialog.dismiss();
                        try {

                            JSONObject bodyObject = new JSONObject(response);
                            JSONObject dataObject = bodyObject.getJSONObject(getString(R.string.data));
                            // A true status means paid. Anything else goes to the failure screen
                            // with data.errors.
                            boolean status = dataObject.getBoolean(getString(R.string.status));

                            if(status)
                            {
                                // The amount is cleared before the success screen opens and this
                                // activity finishes.
                                amountEdit.setText("");
                                Intent intent = new Intent(getApplicationContext(),SuccessMessage.class);
                                intent.putExtra(getString(R.string.title),getString(R.string.recharge_successfull));
                                intent.putExtra(getString(R.string.message),getString(R.string.recharge_confirm));
                                startActivity(intent);
                                finish();
                            }
                            else{
                                Intent intent = new Intent(getApplicationContext(),TransactionFail.class);
                                // A missing errors field throws here and falls through to the
                                // try-later toast, leaving this screen open.
                                intent.putExtra(getString(R.string.Error),dataObject.getString(getString(R.string.errors)));
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LandlineBillPay.this, R.string.try_latter, Toast.LENGTH_SHORT).show();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // A network failure keeps the screen open with the entered number and amount.
                Toast.makeText(LandlineBillPay.this, R.string.try_latter, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(getString(R.string.token), Dashboard.authToken);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {

                // Look up the id of the provider whose name is selected in the spinner
                for(Map.Entry<String,String > entry: providerIdToName.entrySet()){
                    // The last provider in HashMap iteration order whose name matches wins. If
                    // nothing matches, the id from an earlier press is reused.
                    if(operatorSpinner.getSelectedItem().toString().equals(entry.getValue())){
                        selectedProviderId = entry.getKey();
                    }
                }

                Map<String, String> params = new HashMap<String, String>();
                // A landline bill is a landline payment: service type four, as on the recharge
                // screen (two is the datacard's).
                params.put(getString(R.string.service_type), getString(R.string.four));
                params.put(getString(R.string.service_providers), selectedProviderId);
                // The landline number typed in mobileEdit is sent under the mobilenumber key.
                params.put(getString(R.string.mobilenumber), mobileEdit.getText().toString());
                // Sent as typed. This screen does no parsing or conversion of the amount.
                params.put(getString(R.string.amount), amountEdit.getText().toString());
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1.0f));
    }


    /**
     * Sets up the toolbar, locale and views, wires the pay button, creates the provider
     * collections and then starts the three requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landline_bill_pay);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        ActivityHelper helper = new ActivityHelper(this);
        helper.init();

        String langCode = "en";

        // Any code other than hi or gu falls back to en.
        if (Dashboard.languageCode.equalsIgnoreCase("hi")) {
            langCode = "hi";
        } else if (Dashboard.languageCode.equalsIgnoreCase("gu")) {
            langCode = "gu";

        }

        AppController.setLocale(langCode);

        operatorSpinner = (Spinner) findViewById(R.id.spinneroperator);
        mobileEdit = (EditText) findViewById(R.id.usermobile);
        amountEdit = (EditText) findViewById(R.id.rechargeamount);
        payButton = (Button) findViewById(R.id.rechargebtn);
        inrText = (TextView)findViewById(R.id.currentinrtxt);
        walletText = (TextView)findViewById(R.id.currentwallettxt);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Submits at once. There is no confirmation popup and no input check on this
                // screen.
                submitPayment();

            }
        });

        // Created before fetchProviders, because its response callback appends to these
        // collections.
        providerIds = new ArrayList();
        providerNames = new ArrayList();
        providerIdToName = new HashMap<>();

        // The three requests run concurrently, and only fetchProviders shows a progress dialog.
        fetchProviders();
        fetchWalletBalance();
        fetchLiveRate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes this screen, then the event goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
