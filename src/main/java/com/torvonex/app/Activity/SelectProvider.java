/*
 * Runs a mobile recharge screen. The user chooses prepaid or postpaid, picks a provider from a
 * list fetched for that plan type, and types a number or picks one from the contacts. The amount
 * is checked against the home screen's balance before anything is sent. A valid entry goes first
 * to a charge-calculation GET whose figure is shown in a confirm popup; confirming posts the
 * recharge and opens a success or failure screen. providerNames, providerIds and providerIdToName
 * are filled by the provider fetches and read when the provider id is resolved, and the
 * progressDialog field is reassigned by each request that shows a spinner.
 */
package com.torvonex.app.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.CustomControls.CustomEditText;
import com.torvonex.app.CustomControls.CustomTextView;
import com.torvonex.app.Fragments.FragmentPageHome;
import com.torvonex.app.R;
import com.torvonex.app.adapter.UserArrayAdapter;
import com.torvonex.app.dialog.DialogCallback;
import com.torvonex.app.dialog.DialogStyle;
import com.torvonex.app.dialog.DialogVisibility;
import com.torvonex.app.dialog.PopupDialog;
import com.torvonex.app.model.ContactItem;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.RuntimePermissionsActivity;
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

public class SelectProvider extends RuntimePermissionsActivity {
    /**
     * Filled with a fresh adapter over providerNames each time a provider list arrives; before
     * that it has no adapter.
     */
    private Spinner providerSpinner;
    /**
     * Rebuilt from scratch on each loadContacts call, with one entry per phone row rather than per
     * person.
     */
    private ArrayList<ContactItem> contacts;
    private CustomTextView changeContactView;
    private Spinner planTypeSpinner;

    private ImageView noImageView;
    private AutoCompleteTextView mobileNumberField;
    private CustomTextView usernameView, walletBalanceView, inrRateView;
    private CustomEditText rechargeAmountField;
    private Button rechargeButton;
    /**
     * Raw lists created in onCreate; providerNames backs the provider spinner's adapter, so the
     * fetches and the plan listener change what the spinner shows by changing this list.
     */
    private ArrayList providerNames, providerIds, planTypes;
    /**
     * Holds only the most recently shown dialog; each response or error handler dismisses whatever
     * this field points to when it runs.
     */
    private ProgressDialog progressDialog;
    /**
     * Provider id to display name, merged across fetches and never cleared; the placeholder is
     * stored under id "0", and later puts of an existing id replace its name.
     */
    private HashMap<String, String> providerIdToName;
    /**
     * Starts at "0" and is replaced with the server's string only when the wallet reply parses;
     * the recharge checks read FragmentPageHome.balanceAmount instead.
     */
    private String walletBalance = "0";
    /**
     * Static, so it outlives this screen; written asynchronously by fetchLiveRate and null until
     * the first successful reply.
     */
    private static String buyRate;
    /**
     * Written by the id lookup loops in the charge and submit methods and read straight afterwards
     * to build the query or form.
     */
    private String selectedProviderId;
    /**
     * Set from the charge reply and used only as text in the confirm popup.
     */
    private String chargeAmount;

    /**
     * The base class calls this after READ_CONTACTS is granted. The contacts are read and the
     * picker click is bound only here, so tapping the change-contact view does nothing before the
     * grant. The request code is not checked.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {
        loadContacts();
        bindContactPicker();
    }

    /**
     * Reads every phone row from the contacts provider, sorted by display name, into ContactItem
     * objects and hands them to the number field as its suggestion list. A person with two numbers
     * yields two items.
     */
    public void loadContacts(){
        contacts = new ArrayList<ContactItem>();
        // A null projection returns all columns, and the name and number are then looked up by
        // column name for each row.
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,null,null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME +" ASC");
        while (phones.moveToNext())
        {
            String name=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            ContactItem contactItem = new ContactItem();
            contactItem.setName(name);
            contactItem.setNumber(phoneNumber);
            contacts.add(contactItem);
            Log.d("name>>",name+" "+phoneNumber);
        }
        phones.close();
        // The adapter gets an array copy of the list, so later changes to contacts do not reach
        // the suggestions until this method runs again.
        ContactItem[] contactItems = contacts.toArray(new ContactItem[0]);
        UserArrayAdapter userArrayAdapter = new UserArrayAdapter(this,R.layout.contact_list,contactItems);
        mobileNumberField.setAdapter(userArrayAdapter);
    }

    /**
     * Makes the change-contact view open the system contact picker; the choice comes back through
     * onActivityResult.
     */
    public void bindContactPicker(){
        changeContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Request code 1 is the value onActivityResult checks before it reads the picked
                // contact.
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Fetches the wallet amount with the auth token header and shows it in the balance label. On a
     * network error or a reply without data.amount, the label and walletBalance stay as they were.
     */
    public void fetchWalletBalance() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiEndpoints.walletBalanceUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONObject data = jsonResponse.getJSONObject(getString(R.string.data));
                    walletBalance = data.getString(getString(R.string.amount));
                    walletBalanceView.setText(getString(R.string.wallet_balance) + walletBalance);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // The header name comes from a string resource and the value from
                // Dashboard.authToken, as in every authenticated request here.
                params.put(getString(R.string.token), Dashboard.authToken);
                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(stringRequest);
        // A 90 second timeout with one retry and a backoff multiplier of 1.0, so a retry waits the
        // same 90 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0F));
    }

    /**
     * Fetches the current rate without an auth header and stores its buy_rate field in the static
     * buyRate. Failures leave buyRate unchanged, and the rate is not written to any view here.
     */
    public void fetchLiveRate() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiEndpoints.liveRateUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONObject data = jsonResponse.getJSONObject(getString(R.string.current_liverate));
                    buyRate = data.getString(getString(R.string.buy_rate));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0F));
    }

    /**
     * Handles the contact picker result. It looks up the picked contact, takes its first phone
     * number, normalises it, and writes it into the number field. Any exception along the way,
     * such as a contact with no phone rows, is logged and leaves the field untouched.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only the picker's request code 1 is handled; a cancelled pick (not RESULT_OK) does
        // nothing.
        if (reqCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri contactData = data.getData();
                    // The picked contact URI yields one row, from which the _ID and
                    // HAS_PHONE_NUMBER columns are read.
                    Cursor cursor = managedQuery(contactData, null, null,null, null);
                    if(cursor.moveToFirst())
                    {
                        String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasPhone =cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // HAS_PHONE_NUMBER comes back as the text "1" when the contact has at
                        // least one number; otherwise nothing is filled in.
                        if (hasPhone.equalsIgnoreCase("1"))
                        {
                            // The contact id is concatenated into the selection, so only phone
                            // rows belonging to that one contact are returned.
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID+ " = " + contactId, null, null);
                            // Only the first phone row is used; if there is none, the following
                            // getString throws and the outer catch logs it.
                            phones.moveToFirst();
                            String contactNumber="";
                            // "data1" is the column behind Phone.NUMBER. Spaces, dashes, dots,
                            // brackets and the like are stripped first. A number starting with
                            // "+" keeps what follows its prefix. For example "+00 123-456 7890" (13
                            // chars once stripped) becomes "1234567890", and "+0001234567890" (14
                            // chars) becomes "1234567890" too.
                            String phoneNumber = phones.getString(phones.getColumnIndex("data1")).replaceAll("[-.^:,() ]", "");
                            if (phoneNumber.startsWith("+"))
                            {
                                // A "+" number of any length other than 13 or 14 returns without
                                // touching the field, for example "+1234567" (8 chars).
                                if (phoneNumber.length()==13)
                                {
                                    contactNumber=phoneNumber.substring(3);
                                }
                                else if (phoneNumber.length()==14)
                                {
                                    contactNumber=phoneNumber.substring(4);
                                }
                                else
                                    return;
                            }
                            else
                                contactNumber=phoneNumber;
                            mobileNumberField.setText(contactNumber);

                        }
                    }
                } catch (Exception e) {
                    Log.e("SelectProvider", "onActivityResult: "+e.getMessage() );
                }
            }
        }

    }
    /**
     * Sets up the toolbar and locale, starts the rate and wallet fetches, asks for contacts
     * access, and wires the plan spinner and the recharge button. The provider lists are created
     * before the plan spinner gets its adapter, because the spinner's first selection report, with
     * position 0, clears and fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_provider);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActivityHelper activityHelper = new ActivityHelper(SelectProvider.this);
        activityHelper.init();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Only "hi" and "gu" are kept, matched case-insensitively, and anything else falls back to
        // "en". For example "GU" gives "gu" and "fr" gives "en".
        String lang=Dashboard.languageCode.equalsIgnoreCase("hi")?"hi":Dashboard.languageCode.equalsIgnoreCase("gu")?"gu":"en";
        AppController.setLocale(lang);
        // Started before the views are looked up because its reply touches no view; it only sets
        // buyRate.
        fetchLiveRate();
        providerSpinner = (Spinner) findViewById(R.id.spinneroperator);
        changeContactView = (CustomTextView) findViewById(R.id.Changetxt);
        noImageView = (ImageView) findViewById(R.id.noimage);
        mobileNumberField = (AutoCompleteTextView) findViewById(R.id.usermobile);
        usernameView = (CustomTextView) findViewById(R.id.username);
        rechargeAmountField = (CustomEditText) findViewById(R.id.rechargeamount);
        rechargeButton = (Button) findViewById(R.id.rechargebtn);
        walletBalanceView = (CustomTextView) findViewById(R.id.currentwallettxt);
        inrRateView = (CustomTextView) findViewById(R.id.currentinrtxt);
        planTypeSpinner = (Spinner) findViewById(R.id.spinnerplantype);

        //needs 1 char from the container to start suggesting
        mobileNumberField.setThreshold(1);
        // Request code 20 is the one passed back to onPermissionsGranted.
        super.requestAppPermissions(new String[]{Manifest.permission.READ_CONTACTS},R.string.runtime_permissions_txt, 20);
        // Prepaid is added first and postpaid second, which is what the position checks in the
        // plan listener rely on.
        planTypes = new ArrayList<String>();
        planTypes.add(getString(R.string.prepaid));
        planTypes.add(getString(R.string.postpaid));

        // Position 0 is prepaid and 1 is postpaid, matching the order of planTypes. Each switch
        // clears providerNames and puts the placeholder first, and tells the provider spinner, so
        // it opens on "select provider" with id "0".
        planTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i==0)
                {
                    providerNames.clear();
                    providerIds.add("0");
                    providerNames.add(getString(R.string.select_provider));
                    providerIdToName.put( "0",getString(R.string.select_provider));
                    if (providerSpinner.getAdapter() != null)
                        ((ArrayAdapter) providerSpinner.getAdapter()).notifyDataSetChanged();
                    fetchPrepaidProviders();
                }
                else if (i==1)
                {
                    providerNames.clear();
                    providerIds.add("0");
                    providerNames.add(getString(R.string.select_provider));
                    providerIdToName.put( "0",getString(R.string.select_provider));
                    if (providerSpinner.getAdapter() != null)
                        ((ArrayAdapter) providerSpinner.getAdapter()).notifyDataSetChanged();
                    fetchPostpaidProviders();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Checks run in this order and stop at the first one that fails: empty number, postpaid
        // plan, fewer than 10 characters, placeholder provider, empty amount, amount not a number,
        // negative amount, balance unknown, amount above the balance. No request is made until all
        // of them pass.
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty number is caught here before the length check, so it gets its own
                // message.
                if (mobileNumberField.getText().toString().equalsIgnoreCase("")){
                    mobileNumberField.setError("Enter Mobile Number");
                    return;
                }
                // The selected item is compared with the literal "Postpaid", so this match depends
                // on the postpaid string resource having exactly that text.
                if (planTypeSpinner.getSelectedItem().equals("Postpaid")){
                    Toast.makeText(getApplicationContext(),"Only Prepaid Available",Toast.LENGTH_SHORT).show();
                    return;
                }

                // This counts characters, not digits, so any text of 10 or more characters passes.
                // For example "98765" fails and "9876543210" passes.
                if (mobileNumberField.getText().toString().length()<10){
                    mobileNumberField.setError("Enter Valid Mobile Number");
                    return;
                }
                else if (providerSpinner.getSelectedItem() == null || providerSpinner.getSelectedItem().toString().equalsIgnoreCase("Select Provider")) {
                    // Marking the spinner's displayed view changes only what is on screen. The
                    // selected item in providerNames keeps the placeholder text. With no provider
                    // list loaded there is no view to mark, and the message is shown as a toast.
                    TextView errorText = (TextView)providerSpinner.getSelectedView();
                    if (errorText == null) {
                        Toast.makeText(SelectProvider.this, "Provider Not Selected", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    errorText.setError("");
                    errorText.setTextColor(Color.RED);//just to highlight that this is an error
                    errorText.setText("Provider Not Selected");
                    return;
                }
                else if (rechargeAmountField.getText().toString().equalsIgnoreCase("")){
                    rechargeAmountField.setError("Enter Amount");
                    return;
                }
                else if (!rechargeAmountField.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")){
                    rechargeAmountField.setError("Enter Valid Amount");
                    return;
                }
                else if (Double.parseDouble(rechargeAmountField.getText().toString())<0){
                    rechargeAmountField.setError("Enter Valid Amount");
                    return;
                }else if (FragmentPageHome.balanceAmount == null){
                    // The home screen's wallet reply has not come in.
                    Toast.makeText(SelectProvider.this, R.string.try_latter, Toast.LENGTH_SHORT).show();
                    return;
                }else if (Double.parseDouble(rechargeAmountField.getText().toString())>Double.parseDouble(FragmentPageHome.balanceAmount)){
                    rechargeAmountField.setError("Your Current Wallet Amount is "+FragmentPageHome.balanceAmount);
                    Toast.makeText(SelectProvider.this, "Insufficient Balance", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The plan check again compares literal item text, and the branch that matches
                // starts the charge calculation; a selection matching neither does nothing.
                if (planTypeSpinner.getSelectedItem().equals("Prepaid"))
                {
                    calculatePrepaidCharge();
                }
                else if (planTypeSpinner.getSelectedItem().equals("Postpaid")) {
                    calculatePostpaidCharge();
                }
            }
        });

        // These must exist before the plan spinner's first selection event, which reads them; that
        // event comes after this method returns, once the adapter below is set.
        providerIds = new ArrayList<String>();
        providerNames = new ArrayList<String>();
        providerIdToName = new HashMap<>();
        // Setting the adapter makes position 0 (prepaid) the initial selection, which triggers
        // fetchPrepaidProviders through the listener.
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, planTypes);
        planTypeSpinner.setAdapter(spinnerArrayAdapter);
        // The balance label fills in whenever this reply arrives, independently of the provider
        // fetch.
        fetchWalletBalance();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a progress dialog, then GETs the prepaid provider list and appends each provider's id
     * and name after the placeholder already in the lists. A status of false shows a "no provider"
     * toast; a network error just closes the dialog.
     */
    public void fetchPrepaidProviders() {
        // The dialog's layout is swapped for a custom view on a transparent window, so the stock
        // title and message passed here are replaced.
        progressDialog = ProgressDialog.show(SelectProvider.this, getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiEndpoints.PREPAID_PROVIDERS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONObject dataObject = jsonResponse.getJSONObject(getString(R.string.data));
                    JSONArray providers = dataObject.getJSONArray(getString(R.string.service_provider));
                    // The provider array is read before the status check, so a reply without that
                    // array throws and is logged, with no toast.
                    if (dataObject.getBoolean(getString(R.string.status))) {
                        for (int i = 0; i < providers.length(); i++) {
                            JSONObject providerObj = (JSONObject) providers.get(i);
                            providerIds.add(providerObj.getString(getString(R.string.key_id)));
                            providerNames.add(providerObj.getString(getString(R.string.name)));
                            providerIdToName.put(providerObj.getString(getString(R.string.key_id)),providerObj.getString(getString(R.string.name)));
                        }
                        // A new adapter is built over the same providerNames list each time, so
                        // the spinner shows the placeholder followed by the fetched names.
                        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(SelectProvider.this, android.R.layout.simple_dropdown_item_1line, providerNames);
                        providerSpinner.setAdapter(spinnerArrayAdapter);
                        spinnerArrayAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(SelectProvider.this, R.string.no_provider_available, Toast.LENGTH_SHORT).show();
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
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put(getString(R.string.token), Dashboard.authToken);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0F));
    }

    /**
     * Posts the prepaid recharge as form fields. When status is true it clears the amount, opens
     * the success screen and closes this one; otherwise it opens the failure screen with the
     * server's errors text.
     */
    public void submitPrepaidRecharge() {
        progressDialog = ProgressDialog.show(SelectProvider.this, getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.rechargeUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONObject dataObject = jsonResponse.getJSONObject(getString(R.string.data));
                    // A reply missing data or data.status throws here, and the outer catch only
                    // logs it, so the screen stays open with the dialog already closed.
                    boolean status = dataObject.getBoolean(getString(R.string.status));
                    if (status) {
                        rechargeAmountField.setText("");
                        Intent i = new Intent(getApplicationContext(),SuccessMessage.class);
                        i.putExtra(getString(R.string.title),getString(R.string.recharge_successfull));
                        i.putExtra(getString(R.string.message),getString(R.string.recharge_confirm));
                        startActivity(i);
                        finish();
                    } else {
                            // If data.errors is missing, getString throws and the catch falls back
                            // to a toast of data.message; if that is missing too, the
                            // JSONException escapes to the outer catch and is only logged.
                            try {
                                Intent i=new Intent(getApplicationContext(),TransactionFail.class);
                                i.putExtra(getString(R.string.Error),dataObject.getString(getString(R.string.errors)));
                                startActivity(i);
                                finish();
                            } catch (Exception e) {
                                Toast.makeText(SelectProvider.this,dataObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(SelectProvider.this, R.string.try_latter, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put(getString(R.string.token), Dashboard.authToken);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Resolves the provider id when Volley asks for the body, so it reads the spinner
                // at send time. The id comes from the map entry whose value is == to the selected
                // item's text. If no entry qualifies, selectedProviderId keeps whatever an earlier
                // call stored.
                for (Map.Entry<String, String> entry : providerIdToName.entrySet()) {
                    if (entry.getValue() ==providerSpinner.getSelectedItem().toString())
                        selectedProviderId = entry.getKey();
                }

                Map<String, String> params = new HashMap<>();
                // The service_type value comes from a string resource; the prepaid charge query
                // sends the same resource.
                params.put(getString(R.string.service_type), getString(R.string.one));
                params.put(getString(R.string.service_providers), selectedProviderId);
                params.put(getString(R.string.mobilenumber), mobileNumberField.getText().toString());
                params.put(getString(R.string.amount),rechargeAmountField.getText().toString());
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest);
        // No retry: a recharge that timed out may still have been made.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1.0F));
    }

    /**
     * Works the same way as fetchPrepaidProviders but against the postpaid list URL, and it does
     * not call notifyDataSetChanged after setting the adapter.
     */
    public void fetchPostpaidProviders() {
        progressDialog = ProgressDialog.show(SelectProvider.this, getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiEndpoints.POSTPAID_PROVIDERS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONObject dataObject = jsonResponse.getJSONObject(getString(R.string.data));
                    JSONArray providers = dataObject.getJSONArray(getString(R.string.service_provider));
                    if (dataObject.getBoolean(getString(R.string.status))) {
                        for (int i = 0; i < providers.length(); i++) {
                            JSONObject providerObj = (JSONObject) providers.get(i);
                            providerIds.add(providerObj.getString(getString(R.string.key_id)));
                            providerNames.add(providerObj.getString(getString(R.string.name)));
                            providerIdToName.put(providerObj.getString(getString(R.string.key_id)),providerObj.getString(getString(R.string.name)));

                        }
                        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(SelectProvider.this, android.R.layout.simple_dropdown_item_1line, providerNames);
                        providerSpinner.setAdapter(spinnerArrayAdapter);
                    } else {
                        Toast.makeText(SelectProvider.this, R.string.no_provider_available, Toast.LENGTH_SHORT).show();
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
        }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<String, String>();
                params.put(getString(R.string.token), Dashboard.authToken);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0F));
    }

    /**
     * Posts the postpaid recharge and logs the raw reply. The status handling matches the prepaid
     * version, but there is no fallback when data.errors is missing: the JSONException goes to the
     * outer catch and the screen stays open.
     */
    public void submitPostpaidRecharge() {
        progressDialog = ProgressDialog.show(SelectProvider.this, getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiEndpoints.rechargeUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e( "SelectProvider","onResponse: "+response );
                progressDialog.dismiss();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONObject dataObject = jsonResponse.getJSONObject(getString(R.string.data));
                    boolean status = dataObject.getBoolean(getString(R.string.status));
                    if (status) {
                        rechargeAmountField.setText("");
                        Intent i = new Intent(getApplicationContext(),SuccessMessage.class);
                        i.putExtra(getString(R.string.title),getString(R.string.recharge_successfull));
                        i.putExtra(getString(R.string.message),getString(R.string.recharge_confirm));
                        startActivity(i);
                        finish();
                    } else {
                        Intent i=new Intent(getApplicationContext(), TransactionFail.class);
                        i.putExtra(getString(R.string.Error),dataObject.getString(getString(R.string.errors)));
                        startActivity(i);
                        finish();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(SelectProvider.this, R.string.try_latter, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put(getString(R.string.token), Dashboard.authToken);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Resolves the id the same way as submitPrepaidRecharge, at the moment Volley
                // builds the form body.
                for (Map.Entry<String, String> entry : providerIdToName.entrySet()) {
                    if (entry.getValue() == providerSpinner.getSelectedItem().toString())
                        selectedProviderId = entry.getKey();
                }
                Map<String, String> params = new HashMap<>();
                // The postpaid service type resource; calculatePostpaidCharge sends the literal 4
                // in its query instead.
                params.put(getString(R.string.service_type), getString(R.string.four));
                params.put(getString(R.string.service_providers), selectedProviderId);
                params.put(getString(R.string.mobilenumber), mobileNumberField.getText().toString());
                params.put(getString(R.string.amount),rechargeAmountField.getText().toString());
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest);
        // No retry: a recharge that timed out may still have been made.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1.0F));
    }

    /**
     * Resolves the selected provider's id, then GETs the charge for this number and amount. When
     * the reply's status is true, it shows a popup with the amount to deduct, and Ok there starts
     * submitPostpaidRecharge.
     */
    public void calculatePostpaidCharge() {
        progressDialog = ProgressDialog.show(SelectProvider.this, getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Runs on the main thread before the request is built, so the id used in the URL reflects
        // the spinner at click time.
        for (Map.Entry<String, String> entry : providerIdToName.entrySet()) {
            if (entry.getValue() == providerSpinner.getSelectedItem().toString())
                selectedProviderId = entry.getKey();
        }
        // The number and amount are escaped with Uri.encode; the provider id is appended as is.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiEndpoints.CHARGE_CALCULATION_URL+"?service_type=4&service_providers="+selectedProviderId+"&mobile_number="+Uri.encode(mobileNumberField.getText().toString())+"&amount="+Uri.encode(rechargeAmountField.getText().toString()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONObject dataObject = jsonResponse.getJSONObject(getString(R.string.data));
                    // With status false, no popup appears and nothing else is shown; the dialog
                    // was already closed above.
                    if (dataObject.getBoolean(getString(R.string.status)))
                    {
                        // The amount is kept as the server's string, with no parsing, and used
                        // only in the popup text.
                        chargeAmount=dataObject.getString("amount");
                        new PopupDialog.Builder(SelectProvider.this)
                                .setTitle("Are you sure ?")
                                .setMessage("Total ALC deduct :  "+chargeAmount)
                                .setNegativeButton("Cancel")
                                .setPositiveButton("Ok")
                                .setStyle(DialogStyle.POP)
                                .setCancelable(true)
                                .setIcon(R.drawable.small_logo, DialogVisibility.Visible)
                                .setPositiveCallback(new DialogCallback() {
                                    @Override
                                    public void onConfirm() {

                                        // Posting only happens from the popup's Ok callback;
                                        // Cancel or dismissing the popup leaves the form as it
                                        // was.
                                        submitPostpaidRecharge();

                                    }
                                })
                                .setNegativeCallback(new DialogCallback() {
                                    @Override
                                    public void onConfirm() {

                                    }
                                })
                                .show();
                    }
                    // Reached after the status check whether or not the popup was shown, so every
                    // parsed reply is printed.
                    System.out.println("Charge Calculations"+response);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put(getString(R.string.token), Dashboard.authToken);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
               // The values go in the query string of this GET, so the empty map adds nothing.
               return new HashMap<>();
            }

        };

        AppController.getInstance().addToRequestQueue(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0F));
    }

    /**
     * The prepaid counterpart of calculatePostpaidCharge. It resolves the provider id, GETs the
     * charge, and on a true status shows the confirm popup, whose Ok starts submitPrepaidRecharge.
     */
    public void calculatePrepaidCharge() {
        progressDialog = ProgressDialog.show(SelectProvider.this, getString(R.string.please_wait), getString(R.string.loading));
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The same == scan as elsewhere; with no qualifying entry the id from an earlier lookup is
        // reused.
        for (Map.Entry<String, String> entry : providerIdToName.entrySet()) {
            if (entry.getValue() == providerSpinner.getSelectedItem().toString())
                selectedProviderId = entry.getKey();
        }
        // The query string is built the same way as in calculatePostpaidCharge, with the prepaid
        // service_type that submitPrepaidRecharge posts.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiEndpoints.CHARGE_CALCULATION_URL+"?service_type="+getString(R.string.one)+"&service_providers="+selectedProviderId+"&mobile_number="+Uri.encode(mobileNumberField.getText().toString())+"&amount="+Uri.encode(rechargeAmountField.getText().toString()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONObject dataObject = jsonResponse.getJSONObject(getString(R.string.data));
                    if (dataObject.getBoolean(getString(R.string.status)))
                    {
                        // As in the postpaid path, the charge is only displayed. The recharge
                        // posts the amount the user typed, not this value.
                        chargeAmount=dataObject.getString("amount");
                        new PopupDialog.Builder(SelectProvider.this)
                                .setTitle("Are you sure ?")
                                .setMessage("Total ALC deduct :  "+chargeAmount)
                                .setNegativeButton("Cancel")
                                .setPositiveButton("Ok")
                                .setStyle(DialogStyle.POP)
                                .setCancelable(true)
                                .setIcon(R.drawable.small_logo, DialogVisibility.Visible)
                                .setPositiveCallback(new DialogCallback() {
                                    @Override
                                    public void onConfirm() {

                                        // A second tap on Ok is not guarded here; each confirmed
                                        // popup starts its own recharge post.
                                        submitPrepaidRecharge();

                                    }
                                })
                                .setNegativeCallback(new DialogCallback() {
                                    @Override
                                    public void onConfirm() {

                                    }
                                })
                                .show();
                    }
                    System.out.println("Charge Calculations"+response);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put(getString(R.string.token), Dashboard.authToken);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
               // Empty for the same reason as the postpaid version: everything travels in the URL.
               return new HashMap<>();
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0F));
    }
}
