/*
 * Lets the user pay a gas bill from the wallet: it loads the provider list, the wallet balance and
 * the live buy rate, then posts a recharge. onCreate seeds the provider collections with a
 * placeholder and fires the three GET requests, whose Volley callbacks fill the spinner, the
 * balance text and the INR text in whatever order they return. walletBalance and the static
 * buyRate are the state those callbacks share, and the recharge button will not get past
 * validation until buyRate is set. The button validates the form and shows the ALC to be deducted.
 * Only on Ok does it call submitRecharge, which maps the chosen name back to a provider id and
 * hands the result to SuccessMessage or TransactionFail.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.CustomControls.CustomButton;
import com.torvonex.app.CustomControls.CustomEditText;
import com.torvonex.app.CustomControls.CustomTextView;
import com.torvonex.app.R;
import com.torvonex.app.dialog.DialogCallback;
import com.torvonex.app.dialog.DialogStyle;
import com.torvonex.app.dialog.DialogVisibility;
import com.torvonex.app.dialog.PopupDialog;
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

public class GasBillPayment extends AppCompatActivity {

    private Spinner operatorSpinner;
    /**
     * Parallel lists: index i of providerIds and providerNames describes the same provider, and
     * index 0 is the "0" / select_provider placeholder added in onCreate. providerNames backs the
     * spinner adapter.
     */
    private ArrayList providerIds,providerNames;
    /**
     * Maps provider id to display name, and submitRecharge's getParams searches it by value to
     * turn the selected name back into an id. A repeated id keeps only the last name, while
     * providerNames still lists both.
     */
    private HashMap<String, String> providerNameById;
    private CustomButton rechargeButton;
    private CustomTextView walletBalanceText,inrText,changeText,customerNoText,amountText;
    private CustomEditText serviceNoInput,amountInput;
    /**
     * Kept as text and parsed when needed. The "0" default lets the live-rate response compute an
     * INR figure before the wallet response arrives.
     */
    private String walletBalance = "0";
    /**
     * Written by getParams while the recharge body is built. It starts null and keeps its last
     * value when no entry matches.
     */
    private String selectedProviderId;
    private ProgressDialog progressDialog;

    /**
     * Static, so these outlive the activity instance and are shared by every GasBillPayment.
     * buyRate stays null until a live-rate response parses, and totalAlc holds the figure shown in
     * the confirmation dialog.
     */
    private static String buyRate,totalAlc;


    /**
     * Fetches the wallet amount with the auth token header and keeps it as a string. Whichever of
     * this and loadLiveRate answers last shows the INR figure. A failed request or a JSON error
     * leaves walletBalance at its previous value, which starts as "0".
     */
    public void loadWalletBalance(){
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiEndpoints.walletBalanceUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // The amount is read from the object under the data resource key. A missing
                    // key raises JSONException, which is caught below and leaves the texts
                    // unchanged.
                    JSONObject data = result.getJSONObject(getString(R.string.data));
                    walletBalance = data.getString(getString(R.string.amount));
                    walletBalanceText.setText(getString(R.string.wallet_balance) + walletBalance);
                    // The INR shows once the rate is in; a balance arriving after it recomputes it.
                    if (inrText.getText().length() > 0) {
                        inrText.setText(String.valueOf(Double.parseDouble(walletBalance) * Double.parseDouble(buyRate)));
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A network error is ignored: no toast is shown, and the balance text keeps whatever
            // it showed before.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                // The auth header is keyed by the token string resource and carries
                // Dashboard.authToken.
                Map<String, String> params = new HashMap<>();
                params.put(getString(R.string.token), Dashboard.authToken);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest);
        // A 90 second timeout with one retry, and a backoff multiplier of 1.0, so the retry also
        // waits 90 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
    }

    /**
     * Fetches the live rate without any header. The INR figure is walletBalance × buy_rate, so a
     * balance of "2.5" at a rate of "80" shows 200.0. It uses whatever walletBalance holds when
     * this response arrives. Before the wallet response that is "0", which shows 0.0 until the
     * wallet response recomputes it.
     */
    public void loadLiveRate(){
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiEndpoints.liveRateUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // The rate sits under the current_liverate key, not under data as in the other
                    // responses.
                    JSONObject data = result.getJSONObject(getString(R.string.current_liverate));
                    inrText.setText(String.valueOf(Double.parseDouble(walletBalance) * Double.parseDouble(data.getString(getString(R.string.buy_rate)))));
                    // buyRate is stored only after the INR text is set. The wallet callback takes
                    // a non-empty INR text as its sign that buyRate is available.
                    buyRate = data.getString(getString(R.string.buy_rate));
                } catch (JSONException | NumberFormatException e) {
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
                // No token header is sent for this endpoint; the map is empty.
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
    }

    /**
     * Fetches the providers for the service type given by the six string resource, sent as the
     * service_type query parameter. On a true status it appends each provider's id and name to the
     * three collections and builds the spinner adapter over providerNames. On a false status it
     * shows no_provider_available. The progress dialog is dismissed first on both the response and
     * the error path.
     */
    public void loadServiceProviders(){
        // Each call reassigns the shared progressDialog field, and the callbacks dismiss whichever
        // dialog the field holds when they run.
        progressDialog = ProgressDialog.show(GasBillPayment.this, getString(R.string.please_wait), getString(R.string.loading));
        // The stock dialog content is replaced by the custom progress layout and the window made
        // transparent, so only that layout shows.
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiEndpoints.serviceProvidersUrl + "?service_type=" + getString(R.string.six), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject result = new JSONObject(response);
                    JSONObject data = result.getJSONObject(getString(R.string.data));
                    // The array is read before status is tested. A response without it lands in
                    // the catch and shows no toast, even when status is false.
                    JSONArray service_provider = data.getJSONArray(getString(R.string.service_provider));
                    if(data.getBoolean(getString(R.string.status))){
                        // The lists are appended to, not cleared, so the placeholder stays at
                        // index 0 and providers follow in server order.
                        for (int i = 0; i < service_provider.length(); i++) {
                            final JSONObject jsonObject = (JSONObject) service_provider.get(i);
                            providerIds.add(jsonObject.getString(getString(R.string.key_id)));
                            providerNames.add(jsonObject.getString(getString(R.string.name)));
                            providerNameById.put(jsonObject.getString(getString(R.string.key_id)), jsonObject.getString(getString(R.string.name)));
                        }
                        // The adapter is created only here. A failed or false response leaves the
                        // spinner with no items.
                        ArrayAdapter adapter = new ArrayAdapter(GasBillPayment.this, android.R.layout.simple_dropdown_item_1line, providerNames);
                        operatorSpinner.setAdapter(adapter);
                    }else{
                        Toast.makeText(GasBillPayment.this, R.string.no_provider_available, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put(getString(R.string.token), Dashboard.authToken);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
    }

    /**
     * Posts the recharge with the token header and the fields from getParams. A true status clears
     * the amount, opens SuccessMessage with its title and message, and finishes. A false status
     * passes the server's errors text to TransactionFail and finishes. Unparsable JSON or a
     * network error dismisses the dialog and shows try_latter, keeping the form open for another
     * attempt.
     */
    public void submitRecharge(){
        progressDialog = ProgressDialog.show(GasBillPayment.this, getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.rechargeUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject result = new JSONObject(response);
                    JSONObject data = result.getJSONObject(getString(R.string.data));
                    if(data.getBoolean(getString(R.string.status))){
                        amountInput.setText("");
                        Intent intent = new Intent(getApplicationContext(), SuccessMessage.class);
                        intent.putExtra(getString(R.string.title), getString(R.string.recharge_successfull));
                        intent.putExtra(getString(R.string.message), getString(R.string.recharge_confirm));
                        startActivity(intent);
                        finish();
                    }else{
                        Intent intent = new Intent(getApplicationContext(), TransactionFail.class);
                        // If the errors key is missing, getString throws, and the catch shows
                        // try_latter without leaving the screen.
                        intent.putExtra(getString(R.string.Error), data.getString(getString(R.string.errors)));
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(GasBillPayment.this, R.string.try_latter, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(GasBillPayment.this, R.string.try_latter, Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put(getString(R.string.token), Dashboard.authToken);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Find the id of the provider selected in the spinner
                for (Map.Entry<String, String> entry : providerNameById.entrySet()) {
                    // The loop runs over every entry without breaking. If two ids share the
                    // selected name, the last one in HashMap order wins.
                    if(entry.getValue() == operatorSpinner.getSelectedItem().toString()){
                        selectedProviderId = entry.getKey();
                    }
                }
                Map<String, String>  params = new HashMap<String, String>();
                // service_type uses the same six resource as the provider query, tying the
                // recharge to the list that loadServiceProviders fetched.
                params.put(getString(R.string.service_type), getString(R.string.six));
                params.put(getString(R.string.service_providers), selectedProviderId);
                // The customer number is sent under the mobilenumber key.
                params.put(getString(R.string.mobilenumber), serviceNoInput.getText().toString());
                params.put(getString(R.string.amount), amountInput.getText().toString());
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest);
        // No retry: a payment that timed out may still have been made.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1.0f));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gas_bill_payment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        ActivityHelper helper = new ActivityHelper(this);
        helper.init();

        // Only hi and gu pass through, matched ignoring case, and anything else falls back to en.
        // For example, "GU" gives gu and "fr" gives en.
        String languageCode= Dashboard.languageCode.equalsIgnoreCase("hi")?"hi":
                Dashboard.languageCode.equalsIgnoreCase("gu")?"gu":"en";
        AppController.setLocale(languageCode);

        operatorSpinner = (Spinner) findViewById(R.id.spinneroperator);
        changeText = (CustomTextView) findViewById(R.id.Changetxt);
        serviceNoInput = (CustomEditText) findViewById(R.id.serviceno);
        amountInput = (CustomEditText) findViewById(R.id.rechargeamount);
        rechargeButton = (CustomButton) findViewById(R.id.rechargebtn);
        walletBalanceText = (CustomTextView) findViewById(R.id.currentwallettxt);
        inrText = (CustomTextView) findViewById(R.id.currentinrtxt);
        customerNoText = (CustomTextView) findViewById(R.id.customer_no);
        amountText = (CustomTextView) findViewById(R.id.amount);


        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: provider, then customer number, then amount. Only the first
                // failing field is flagged. The placeholder is recognised by comparing with the
                // select_provider string, ignoring case. With no provider list loaded nothing is
                // selected, and the message is shown as a toast.
                if(operatorSpinner.getSelectedItem() == null || operatorSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.select_provider))) {
                    TextView errorText = (TextView) operatorSpinner.getSelectedView();
                    if (errorText == null) {
                        Toast.makeText(GasBillPayment.this, R.string.provider_not_selected, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The spinner has no error field of its own, so the selected TextView gets an
                    // empty error marker, red text and the provider_not_selected message in place
                    // of the placeholder label.
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);
                    errorText.setText(R.string.provider_not_selected);
                }else if(serviceNoInput.getText().toString().equalsIgnoreCase("")){
                    serviceNoInput.setError(getString(R.string.enter_customer_no));
                }else if(amountInput.getText().toString().equalsIgnoreCase("")){
                    amountInput.setError(getString(R.string.enter_amount));
                }else if(!amountInput.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")){
                    amountInput.setError(getString(R.string.enter_valid_amount));
                }else if(buyRate == null){
                    // buyRate is set only after loadLiveRate has answered.
                    Toast.makeText(GasBillPayment.this, R.string.try_latter, Toast.LENGTH_SHORT).show();
                }else{
                     // ALC to deduct = amount ÷ buy rate, so 400 at a rate of 80 gives 5.0.
                     totalAlc = String.valueOf(Double.parseDouble(amountInput.getText().toString())/ Double.parseDouble(buyRate));
                    // Nothing is sent until the user presses Ok. Cancel's callback is empty, and a
                    // dismissed dialog sends nothing either.
                    new PopupDialog.Builder(GasBillPayment.this)
                            .setTitle("Are you sure ?")
                            .setMessage("Total ALC deduct :  "+totalAlc)
                            .setNegativeButton("Cancel")
                            .setPositiveButton("Ok")
                            .setStyle(DialogStyle.POP)
                            .setCancelable(true)
                            .setIcon(R.drawable.small_logo, DialogVisibility.Visible)
                            .setPositiveCallback(new DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    submitRecharge();
                                }
                            })
                            .setNegativeCallback(new DialogCallback() {
                                @Override
                                public void onConfirm() {

                                }
                            })
                            .show();
                }
            }
        });

        // Raw lists created here, before any request starts, so the response callbacks can append
        // to them.
        providerIds = new ArrayList();
        providerNames = new ArrayList();
        providerNameById = new HashMap<String, String>();
        // The placeholder goes in with id "0" at index 0 of both lists and in the map, so the
        // spinner opens on select_provider and the button's check can recognise it.
        providerIds.add("0");
        providerNames.add(getString(R.string.select_provider));
        providerNameById.put("0",getString(R.string.select_provider));


        changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The three requests run concurrently and may answer in any order, which the wallet and
        // rate callbacks allow for.
        loadServiceProviders();
        loadWalletBalance();
        loadLiveRate();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation finishes the activity, and super is still called for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
