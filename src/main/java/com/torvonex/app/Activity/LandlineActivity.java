/*
 * A landline recharge screen that loads the provider list, the wallet balance and a live buy rate
 * through three independent Volley requests started in onCreate, then confirms and submits a
 * recharge. Provider ids and names are kept in two lists and an id-to-name map, all seeded with a
 * placeholder. The spinner shows the names, and at submit the selected name is mapped back to its
 * id. walletBalance and buyRate are shared by the balance and rate callbacks, so whichever
 * response lands second can fill in the converted value. The recharge button checks the provider,
 * number and amount, shows the ALC to be deducted in a popup, and only its Ok button calls
 * submitRecharge, which posts the form and opens a success or failure screen.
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

public class LandlineActivity extends AppCompatActivity {

    private Spinner operatorSpinner;
    private CustomButton rechargeButton;
    private CustomTextView changeText, walletText, inrText, amountText, landlineNumberText;
    /**
     * Maps provider id to display name. onCreate seeds it with id "0" for the placeholder, and
     * getParams scans it by value to recover the id of the name selected in the spinner.
     */
    private HashMap<String, String> providerIdToName;
    /**
     * Filled in step with each other, so position i of providerNames is the name for position i of
     * providerIds. providerNames backs the spinner adapter.
     */
    private ArrayList providerIds, providerNames;
    /**
     * Shared by fetchProviders and submitRecharge. Each call replaces the reference, and its
     * listeners dismiss whichever dialog the field holds when they run.
     */
    private ProgressDialog progressDialog;
    /**
     * walletBalance starts at "0" so the rate callback can parse it before any wallet response.
     * selectedProviderId is assigned only in getParams.
     */
    private String walletBalance = "0", selectedProviderId;
    private CustomEditText serviceNoEdit, amountEdit;
    /**
     * Static, so one value is shared by every instance of this activity for the life of the
     * process. It is null until a rate response is parsed, and the click handler stops while it is
     * null.
     */
    private static String buyRate;
    /**
     * The amount divided by buyRate, kept as text for the confirmation popup. It is recomputed on
     * each valid click and is not posted with the recharge.
     */
    private static String totalAlc;


    /**
     * Reads data.amount from the wallet endpoint and shows it. The balance stays a string and is
     * parsed only when multiplied. A JSON error is only printed and a network error is ignored, so
     * walletBalance and the text keep their earlier values.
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
                                // Balance times rate: a balance of "4" and a rate of "1.5" show
                                // "6.0".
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
                // The token header name comes from R.string.token, and its value is read from
                // Dashboard.authToken each time headers are built.
                headers.put(getString(R.string.token), Dashboard.authToken);
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest);
        // 90000 ms timeout and one retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
    }

    /**
     * Fetches the live buy rate and shows the wallet value converted to INR. It runs independently
     * of fetchWalletBalance, so the product uses whichever balance is held when this response
     * lands; a balance arriving later is converted again by fetchWalletBalance.
     */
    public void fetchLiveRate(){
        StringRequest stringRequest = new StringRequest(Request.Method.GET , ApiEndpoints.liveRateUrl , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject bodyObject = new JSONObject(response);
                    // The rate is read from current_liverate.buy_rate.
                    JSONObject liveRateObject = bodyObject.getJSONObject(getString(R.string.current_liverate));
                    String buyRateFetched = liveRateObject.getString(getString(R.string.buy_rate));
                    // The product uses walletBalance as it stands now, which is "0" if the wallet
                    // response has not arrived yet.
                    String inrString =String.valueOf(Double.parseDouble(walletBalance)*Double.parseDouble(buyRateFetched));
                    inrText.setText(inrString);
                    // buyRate is stored only after the text is set, so any JSONException earlier
                    // leaves it null and blocks the ALC calculation on click.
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

                // This request sends an empty header map, with no token.
                HashMap<String, String> headers = new HashMap<String, String>();

                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
    }

    /**
     * Shows a progress dialog, then requests the providers for service type four and appends each
     * id and name after the placeholder. Because the adapter wraps providerNames, the placeholder
     * stays first in the spinner.
     */
    public void fetchProviders(){

        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        // The service_type query value comes from R.string.four, the same resource submitRecharge
        // posts as service_type.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiEndpoints.serviceProvidersUrl + "?service_type=" + getString(R.string.four),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                            // Dismissed on every response before parsing, so the dialog never
                            // stays up after a malformed body.
                            progressDialog.dismiss();
                        try {

                            JSONObject bodyObject = new JSONObject(response);
                            JSONObject dataObject = bodyObject.getJSONObject(getString(R.string.data));
                            JSONArray array = dataObject.getJSONArray(getString(R.string.service_provider));
                            // Both the array and the status must be present. If either key is
                            // missing, a JSONException skips the adapter and the spinner stays
                            // empty.
                            boolean status = dataObject.getBoolean(getString(R.string.status));

                            if(status)
                            {
                                    for(int i = 0; i < array.length(); i++) {
                                        JSONObject object = (JSONObject) array.get(i);
                                        providerIds.add(object.getString(getString(R.string.key_id)));
                                        providerNames.add(object.getString(getString(R.string.name)));
                                        // A repeated id overwrites its map entry but adds another
                                        // list item, so the spinner can show a name twice.
                                        providerIdToName.put(object.getString(getString(R.string.key_id)), object.getString(getString(R.string.name)));
                                    }
                                // The adapter is set only when status is true. Until then the
                                // spinner has no items and getSelectedItem returns null, which the
                                // click handler checks first.
                                ArrayAdapter adapter = new ArrayAdapter(LandlineActivity.this, android.R.layout.simple_dropdown_item_1line, providerNames);
                                operatorSpinner.setAdapter(adapter);
                            }
                            else{
                                // A false status leaves the spinner without an adapter, so the
                                // button reports that no provider is selected.
                                Toast.makeText(LandlineActivity.this, R.string.no_provider_available, Toast.LENGTH_SHORT).show();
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
     * Posts the recharge with the token header and the form built in getParams. A true status
     * opens SuccessMessage and a false one opens TransactionFail with data.errors. Both finish
     * this screen.
     */
    public void submitRecharge(){
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.rechargeUrl ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                       // Dismissed first, so a JSONException leaves the user on this screen with
                       // no dialog and a try-later message.
                       progressDialog.dismiss();
                        try {

                            JSONObject bodyObject = new JSONObject(response);
                            JSONObject dataObject = bodyObject.getJSONObject(getString(R.string.data));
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
                                // data.errors is read as a string. If it is absent, the
                                // JSONException reaches the catch below and shows the try-later
                                // toast instead of the failure screen.
                                intent.putExtra(getString(R.string.Error),dataObject.getString(getString(R.string.errors)));
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LandlineActivity.this, R.string.try_latter, Toast.LENGTH_SHORT).show();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure dismisses the dialog and asks to try later. The screen stays
                // open with its inputs intact.
                progressDialog.dismiss();
                Toast.makeText(LandlineActivity.this, R.string.try_latter, Toast.LENGTH_SHORT).show();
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
                    // When several providers share the selected name, the last one met in HashMap
                    // iteration order wins. When none matches, the value from an earlier submit
                    // stays.
                    if(operatorSpinner.getSelectedItem().toString().equals(entry.getValue())){
                        selectedProviderId = entry.getKey();
                    }
                }

                Map<String, String> params = new HashMap<String, String>();
                // Service type four, the same value fetchProviders used to list these providers.
                params.put(getString(R.string.service_type), getString(R.string.four));
                params.put(getString(R.string.service_providers), selectedProviderId);
                // The landline number is sent under the mobilenumber key.
                params.put(getString(R.string.mobilenumber), serviceNoEdit.getText().toString());
                // The amount is sent exactly as typed, not the parsed double and not the ALC
                // figure from the popup.
                params.put(getString(R.string.amount), amountEdit.getText().toString());

                return params;

            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest);
        // No retry: the payment is never sent again on a timeout, so it cannot be charged twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1.0f));

    }

    /**
     * Sets up the toolbar, locale, views and click handler, seeds the placeholder, then starts the
     * three requests. The lists must exist before fetchProviders, because its callback appends to
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landline);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        ActivityHelper helper = new ActivityHelper(this);
        helper.init();

        // Any language code other than hi or gu falls back to en.
        String langCode = "en";

        if (Dashboard.languageCode.equalsIgnoreCase("hi")) {
            langCode = "hi";
        } else if (Dashboard.languageCode.equalsIgnoreCase("gu")) {
            langCode = "gu";

        }

        AppController.setLocale(langCode);

        operatorSpinner = (Spinner) findViewById(R.id.spinneroperator);
        changeText = (CustomTextView) findViewById(R.id.Changetxt);
        serviceNoEdit = (CustomEditText) findViewById(R.id.serviceno);
        amountEdit = (CustomEditText) findViewById(R.id.rechargeamount);
        rechargeButton = (CustomButton) findViewById(R.id.rechargebtn);
        walletText = (CustomTextView)findViewById(R.id.currentwallettxt);
        inrText = (CustomTextView)findViewById(R.id.currentinrtxt);
        amountText = (CustomTextView)findViewById(R.id.amount);
        landlineNumberText = (CustomTextView)findViewById(R.id.landline_number);

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no providers loaded the spinner has no item at all.
                if(operatorSpinner.getSelectedItem() == null){
                    Toast.makeText(LandlineActivity.this, R.string.provider_not_selected, Toast.LENGTH_SHORT).show();
                }
                else if(operatorSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.select_provider))){
                    // The placeholder is selected. The message is written into the spinner's
                    // selected TextView with an error mark. The selection itself does not change.
                    TextView errorText = (TextView)operatorSpinner.getSelectedView();
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);
                    errorText.setText(R.string.provider_not_selected);

                }
                else
                {
                    // Emptiness is checked here. A non-numeric amount is refused where it is
                    // parsed below.
                    if (serviceNoEdit.getText().toString().equalsIgnoreCase("")) {
                        serviceNoEdit.setError(getString(R.string.enter_landline_number));
                    } else if (amountEdit.getText().toString().equalsIgnoreCase("")) {
                        amountEdit.setError(getString(R.string.enter_amount));
                    } else {

                        double amount;
                        try {
                            // Example: "abc" throws NumberFormatException here, shows the
                            // valid-amount error and returns before any popup.
                            amount = Double.parseDouble(amountEdit.getText().toString());
                        } catch (NumberFormatException e) {
                            amountEdit.setError(getString(R.string.enter_valid_amount));
                            return;
                        }
                        // No rate has come yet, or its request failed.
                        if (buyRate == null) {
                            Toast.makeText(LandlineActivity.this, R.string.try_latter, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Amount converted to ALC at the current buy rate
                        totalAlc = String.valueOf(amount/Double.parseDouble(buyRate));

                        // Only the Ok callback calls submitRecharge. Cancel's callback does
                        // nothing, so no request is sent.
                        new PopupDialog.Builder(LandlineActivity.this)
                                .setTitle("Are you sure ?")
                                .setMessage("Total ALC deduct :  "+ totalAlc)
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
                    }}
        });


        providerIds = new ArrayList();
        providerNames = new ArrayList();
        providerIdToName = new HashMap<>();

        // Placeholder entry shown before a provider is chosen
        providerIds.add("0");
        providerNames.add(getString(R.string.select_provider));
        providerIdToName.put("0",getString(R.string.select_provider));

        changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The three requests run concurrently and may finish in any order. Only fetchProviders
        // shows the progress dialog.
        fetchProviders();
        fetchWalletBalance();
        fetchLiveRate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen. The event is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
