/*
 * Lets the user send coins to another mobile number in two server steps. onCreate sets the locale
 * and asks for the contacts permission, and onPermissionsGranted calls initViews, which binds the
 * form and wires up the contact picker; onActivityResult copies the picked number into the field.
 * A send click checks the amount against FragmentPageHome.balanceAmount and checks the number,
 * then asks for confirmation. A yes runs checkMobileNumber, whose success calls transferMoney,
 * whose success opens ConfirmTransactionActivity with the form values and finishes. Both steps
 * share the progressDialog field: each step shows a new dialog and its callbacks dismiss it.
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
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.dialog.view.info.DialogBuilder;
import com.dialog.view.info.listener.DialogClickListener;
import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.CustomControls.CustomEditText;
import com.torvonex.app.Fragments.FragmentPageHome;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.RuntimePermissionsActivity;
import com.torvonex.app.util.TextInputFilter;
import com.torvonex.app.util.ToastHelper;
import com.torvonex.app.util.ValidationUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendALC extends RuntimePermissionsActivity implements View.OnClickListener {

    private CustomEditText amountField;
    private CustomEditText mobileField;
    private CustomEditText messageField;
    private FloatingActionButton sendButton;

    /**
     * Endpoint for the second step; checkMobileNumber posts to ApiEndpoints.CHECK_MOBILE_URL
     * directly instead.
     */
    private String transferUrl = ApiEndpoints.TRANSFER_URL;
    private String balance = "0";

    /**
     * Holds the dialog shown by the current request step; checkMobileNumber dismisses its own
     * dialog before it calls transferMoney, so the field never has two dialogs open at once.
     */
    private ProgressDialog progressDialog;

    /**
     * Posts the entered number with type "cash". Only a response whose data.status is true goes on
     * to transferMoney; a false status or a body that cannot be parsed closes the dialog and shows
     * a toast.
     */
    private void checkMobileNumber() {
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
                getString(R.string.otp_generating));

        // Replaces the dialog's content with the custom progress layout, and the transparent
        // window background keeps the default dialog frame from showing around it.
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        StringRequest mRequest = new StringRequest(Request.Method.POST,
                ApiEndpoints.CHECK_MOBILE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("SendALC", "onResponse: " + response);
                try {
                    // Expects an object whose data member holds a boolean status, with both key
                    // names taken from string resources; a missing key or a non-JSON body throws
                    // JSONException and lands in the catch below.
                    JSONObject jsonObject = new JSONObject(response).getJSONObject(getString(R.string.data));
                    if (jsonObject.getBoolean(getString(R.string.status))) {
                        progressDialog.dismiss();
                        transferMoney();
                    } else {
                        progressDialog.dismiss();
                        ToastHelper.showToast("Please Enter Valid Mobile Number", getApplicationContext());
                    }
                } catch (JSONException e) {
                    Log.e("SendALC", "onErrorResponse: " + e.getMessage());
                    e.printStackTrace();
                    progressDialog.dismiss();
                    ValidationUtils.showMessage(SendALC.this, getString(R.string.try_latter));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("SendALC", "onErrorResponse: " + error.getMessage());
                // A network or HTTP failure only closes the dialog, so the user sees no message
                // and stays on the form.
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body.
                Map<String, String> params = new HashMap<>();
                params.put("mobile_no", mobileField.getText().toString());
                params.put("type", "cash");
                Log.e("SendALC", "getParams: " + params.toString());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(mRequest);
        // The first attempt gets 90,000 ms and there is one retry; the backoff multiplier of 1
        // grows the retry's timeout to 90,000 + 90,000 × 1 = 180,000 ms.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1f));

    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Views are bound here rather than in onCreate, so the form fields stay null until this
        // callback runs.
        initViews();
    }

    public void initViews() {
        amountField = (CustomEditText) findViewById(R.id.amount);
        amountField.setHint("Enter Coin");
        // setFilters replaces any filters already on the field, including a maxLength set in the
        // layout.
        amountField.setFilters(new InputFilter[]{new TextInputFilter()});
        messageField = (CustomEditText) findViewById(R.id.message);
        messageField.setFilters(new InputFilter[]{new TextInputFilter()});
        mobileField = (CustomEditText) findViewById(R.id.mobilenumber);
        sendButton = (FloatingActionButton) findViewById(R.id.sendmoney);
        sendButton.setOnClickListener(this);
        mobileField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable (order left, top,
                // right, bottom); the layout must give the field one, because a null slot makes
                // getBounds throw.
                final int DRAWABLE_RIGHT = 2;
                // Only the finger-up event is checked, so one tap opens the picker once rather
                // than on both down and up.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap on the right-hand drawable opens the contact picker
                    if (event.getRawX() >= (mobileField.getRight() - mobileField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        // Request code 1 is the one onActivityResult handles.
                        startActivityForResult(intent, 1);
                        return true;
                    }
                }
                // Returning false passes every other touch on to the field, so focus and cursor
                // placement still work.
                return false;
            }
        });
    }

    public void transferMoney() {
        // The final false makes this dialog non-cancelable, so back cannot close it while the
        // transfer request is pending.
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
                getString(R.string.transfering), false, false);
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        StringRequest mRequest = new StringRequest(Request.Method.POST, transferUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseStr) {
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    JSONObject data = jsonObject.getJSONObject(getString(R.string.data));
                    // On success the toast uses the OTP-sent string, and the amount, number and
                    // message go to ConfirmTransactionActivity under keys from string resources;
                    // finish takes this screen off the back stack.
                    if (data.getBoolean(getString(R.string.status))) {
                        progressDialog.dismiss();
                        ToastHelper.showToast(getString(R.string.otp_sent_tonumber), getApplicationContext());
                        Intent intent = new Intent(SendALC.this, ConfirmTransactionActivity.class);
                        intent.putExtra(getString(R.string.Amount), amountField.getText().toString());
                        intent.putExtra(getString(R.string.user), mobileField.getText().toString());
                        intent.putExtra(getString(R.string.message), messageField.getText().toString());

                        startActivity(intent);
                        finish();
                    } else {
                        // The server's errors field becomes the toast; if that key is absent,
                        // getString throws and the catch shows the try-later message instead.
                        ToastHelper.showToast(data.getString(getString(R.string.errors)), getApplicationContext());
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    ValidationUtils.showMessage(SendALC.this, getString(R.string.try_latter));
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.showToast(error.getMessage(), getApplicationContext());
                Log.e("SendALC", "onErrorResponse: " + error.toString());
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The header name comes from a string resource and its value is
                // Dashboard.authToken; only the header names are logged.
                headers.put(getString(R.string.token), Dashboard.authToken);
                Log.e("SendALC", "getHeaders: " + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // The POST carries no form fields; the entered values reach the next screen as
                // intent extras, not through this request.
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(mRequest);
        mRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1f));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the contact-picker request code 1 is handled; other codes fall through.
        switch (requestCode) {
            case (1):
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // managedQuery ties this cursor's lifecycle to the activity.
                    Cursor cursor = managedQuery(contactData, null, null, null, null);
                    if (cursor.moveToFirst()) {
                        String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                        // HAS_PHONE_NUMBER is "1" when the contact has at least one number;
                        // otherwise the field keeps its text.
                        String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        if (hasPhone.equalsIgnoreCase("1")) {
                            // Selects phone rows by the picked contact's id.
                            Cursor phones = getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null,
                                    null);
                            // Only the first row is read, so a contact with several numbers yields
                            // whichever one the provider returns first; its "data1" column holds
                            // the number.
                            phones.moveToFirst();
                            // Strip the country code from numbers stored in international form
                            if (phones.getString(phones.getColumnIndex("data1")).startsWith("+")) {
                                // A number stored as "+" plus a two-digit code plus ten digits is
                                // 13 characters, and substring(3) keeps the ten digits; a
                                // 14-character form drops four characters.
                                if (phones.getString(phones.getColumnIndex("data1")).length() == 13) {
                                    mobileField.setText(phones.getString(phones.getColumnIndex("data1")).replace("-[-+.^:,]() ", "").substring(3));
                                } else if (phones.getString(phones.getColumnIndex("data1")).length() == 14) {
                                    mobileField.setText(phones.getString(phones.getColumnIndex("data1")).replace("-[-+.^:,]() ", "").substring(4));
                                } else {
                                    // A "+" number of any other length leaves the field unchanged.
                                    return;
                                }
                            } else {
                                // A number without "+" goes in as stored, including any spaces or
                                // dashes.
                                mobileField.setText(phones.getString(phones.getColumnIndex("data1")));
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sendmoney) {
            // The empty and "." checks must come first, because parseDouble throws
            // NumberFormatException on them. The balance is null until the home screen's balance
            // reply is in.
            if (amountField.getText().toString().equalsIgnoreCase("") || amountField.getText().toString().equals(".")) {
                ToastHelper.showToast(R.string.enter_valid_amount, SendALC.this);
            } else if (FragmentPageHome.balanceAmount == null) {
                ToastHelper.showToast(R.string.try_latter, SendALC.this);
            } else if (Double.parseDouble(amountField.getText().toString()) > Double.parseDouble(FragmentPageHome.balanceAmount)) {
                ToastHelper.showToast("You Have Insufficient Balance.", SendALC.this);
            } else if (mobileField.getText().toString().length() < 10
                    || mobileField.getText().toString().equalsIgnoreCase(Dashboard.mobileNo) ||
                    mobileField.getText().toString().equalsIgnoreCase("")) {
                // A number shorter than ten characters, or equal to the user's own
                // Dashboard.mobileNo, is rejected, so coins cannot be sent to oneself.
                ToastHelper.showToast(R.string.enter_valid_phone, SendALC.this);
            } else if (Double.parseDouble(amountField.getText().toString()) <= 0) {
                // An amount such as "0" or "0.00" passes the balance check, because zero never
                // exceeds it, and is stopped here.
                ToastHelper.showToast(R.string.enter_valid_value, SendALC.this);
            } else {

                // Only input that passed every check above reaches this confirmation, which shows
                // the entered amount.
                DialogBuilder dialogHelper = new DialogBuilder(SendALC.this)
                        .setTitle(R.string.areyousure)
                        .setMessage("Transfer Alc " + amountField.getText().toString())
                        .setHeaderColor(R.color.colorPrimary)
                        .setDialogIcon(R.drawable.ic_dialog_info, R.color.white)
                        .setCancelable(true);

                // The callback passed first calls checkMobileNumber; the second has an empty body.
                dialogHelper
                        .setPositiveButtonText(getString(R.string.dialog_yes_button))
                        .setPositiveButtonBackgroundColor(R.color.colorPrimary)
                        .setPositiveButtonTextColor(R.color.white)
                        .setNegativeButtonText(getString(R.string.dialog_no_button))
                        .setNegativeButtonBackgroundColor(R.color.colorPrimary)
                        .setNegativeButtonTextColor(R.color.white)
                        .setPositiveButtonClick(new DialogClickListener() {
                            @Override
                            public void onClick() {
                                checkMobileNumber();
                            }
                        }).setNegativeButtonClick(new DialogClickListener() {
                    @Override
                    public void onClick() {

                    }
                })
                        .show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_money);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Dashboard.languageCode must be non-null here. Only "en", "hi" and "gu" (any case) pass
        // through as lowercase; any other code, such as "fr", falls back to "en".
        String localeLang;
        if (Dashboard.languageCode.equalsIgnoreCase("en")) {
            localeLang = "en";
        } else if (Dashboard.languageCode.equalsIgnoreCase("hi")) {
            localeLang = "hi";
        } else if (Dashboard.languageCode.equalsIgnoreCase("gu")) {
            localeLang = "gu";
        } else {
            localeLang = "en";
        }

        AppController.setLocale(localeLang);
        ActivityHelper activityHelper = new ActivityHelper(this);
        activityHelper.init();

        // Request code 20 marks the READ_CONTACTS request; the form is bound when
        // onPermissionsGranted then calls initViews.
        super.requestAppPermissions(new String[]{Manifest.permission.READ_CONTACTS}, R.string.runtime_permissions_txt, 20);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up finishes the activity, and the item is still passed to the superclass.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
