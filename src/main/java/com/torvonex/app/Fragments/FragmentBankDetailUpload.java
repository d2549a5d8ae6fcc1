/*
 * Collects bank account details in five fields and requires each one to be non-empty. It posts
 * them with the stored token to the bank details endpoint, and on success replaces the container
 * with FragmentBankImageUpload. onCreateView inflates the layout and calls initViews, which binds
 * the fields, makes this fragment the next button's click handler and loads the token. onClick
 * validates the fields and calls submitBankDetails, whose callbacks dismiss the progress dialog
 * and report the outcome.
 */
package com.torvonex.app.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class FragmentBankDetailUpload extends Fragment implements View.OnClickListener {

    private View rootView;
    private Button nextButton;
    private EditText accountNameInput;
    private EditText accountNumberInput;
    private EditText bankNameInput;
    private EditText bankBranchInput;
    private EditText ifscInput;
    private TextView guideText;
    private SharedPreferences prefs;
    /**
     * Filled in initViews from the inputs as they are when the view is built. The request reads
     * the inputs again in getParams, so later typing is not reflected in these fields.
     */
    private String accountName,accountNumber, bankName, ifscCode, bankBranch, token;
    private ProgressDialog progressDialog;
    private Fragment nextFragment;
    private FragmentTransaction transaction;

    /**
     * These are the form field names the endpoint receives. Each is paired with one input in
     * getParams.
     */
    private String keyAccountName = "account_holder_name";
    private String keyAccountNumber = "account_number";
    private String keyBankName = "bank_name";
    private String keyIfsc = "ifsc_code";
    private String keyBankBranch = "bank_branch";


    private String apiUrl = ApiEndpoints.BANK_DETAILS_URL;



@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {

    rootView = inflater.inflate(R.layout.fragment_bankdetail_upload, container, false);
    Button buttonnext = (Button)rootView.findViewById(R.id.btn_next);
    // This listener goes to the image upload step without any checks. initViews then sets this
    // fragment as the click listener of the same button, and a view keeps only one click listener.
    // onClick therefore handles the taps.
    buttonnext.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FragmentBankImageUpload imageUploadFragment = new FragmentBankImageUpload();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, imageUploadFragment);
            transaction.commit();
             }
    });

    initViews();

    return rootView;
}




    public void initViews(){

        // Must run after rootView is inflated, since every lookup goes through it.
        guideText = (TextView) rootView.findViewById(R.id.txtGuideUser);

        accountNameInput = (EditText) rootView.findViewById(R.id.et_account_name);
        accountNumberInput = (EditText) rootView.findViewById(R.id.et_account_number);
        bankNameInput = (EditText) rootView.findViewById(R.id.et_bank_name);
        bankBranchInput = (EditText) rootView.findViewById(R.id.et_bank_branch);
        ifscInput = (EditText) rootView.findViewById(R.id.et_ifsc);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        // Null when no token was stored under "token" in "TorvoNex". It is sent as the request
        // header.
        prefs = getActivity().getSharedPreferences("TorvoNex", Context.MODE_PRIVATE);
        token = prefs.getString("token", null);

        // These fields hold only what the layout puts in the inputs when they are built.
        accountName = accountNameInput.getText().toString();
        accountNumber = accountNumberInput.getText().toString();
        bankName = bankNameInput.getText().toString();
        bankBranch = bankBranchInput.getText().toString();
        ifscCode = ifscInput.getText().toString();



    }

    /***
     * Making Api Call To Upload Bank Details
     * */

    public void submitBankDetails(){
        // The dialog gets a custom layout on a transparent background. Each response and error
        // branch below dismisses it.
        progressDialog =  ProgressDialog.show(getActivity(), "Please wait", "Adding...");
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        StringRequest stringRequest  = new StringRequest(Request.Method.POST, apiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment has left. getActivity would then be
                // null, and the toasts, dialogs and transaction could not run.
                if (!isAdded()) return;

                try {
                    // The reply must hold a "data" object with a boolean "status". A missing key
                    // or a reply that is not JSON lands in the catch, which shows "Server Error".
                    JSONObject jObj = new JSONObject(response).getJSONObject("data");
                    Boolean status = jObj.getBoolean("status");
                    if (status) {
                            Toast.makeText(getActivity(), "Bank Details Added Successfully..!", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                            // No back stack entry is added, so pressing back on the image upload
                            // screen does not return to this form.
                            nextFragment = new FragmentBankImageUpload();

                            transaction = getActivity().getSupportFragmentManager().beginTransaction();                           //set the next fragment for user to upload bank image
                            transaction.replace(R.id.container, nextFragment);
                            transaction.commit();
                    } else {
                        Toast.makeText(getActivity(), "Something went Wrong..!", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The Retry button has no listener, so it only closes the dialog. Nothing is
                    // resent until next is tapped again.
                    new android.support.v7.app.AlertDialog.Builder(getActivity())
                            .setMessage("Server Error")
                            .setNegativeButton("Retry", null)
                            .create().show();
                    progressDialog.dismiss();
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                // Network failures and timeouts show the same dialog once the retry policy is used
                // up.
                new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setMessage("Server Error")
                        .setNegativeButton("Retry", null)
                        .create().show();
                progressDialog.dismiss();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // The token was loaded once in initViews. A token saved later is not picked up
                // until the view is rebuilt.
                params.put("token", token);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // The inputs are read when the body is built. All five are non-empty, because
                // onClick checked them before calling submitBankDetails.
                Map  < String, String> params = new HashMap<>();
                params.put(keyAccountName, accountNameInput.getText().toString());
                params.put(keyAccountNumber, accountNumberInput.getText().toString());
                params.put(keyBankBranch, bankBranchInput.getText().toString());
                params.put(keyIfsc, ifscInput.getText().toString());
                params.put(keyBankName, bankNameInput.getText().toString());

                return params;

            }

        };
        AppController.getInstance().addToRequestQueue(stringRequest);
        // The first attempt waits up to 90 s. The single retry's timeout doubles to 180 s under
        // the multiplier of 1.
        stringRequest.setRetryPolicy((new DefaultRetryPolicy(90000, 1, 1)));

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.btn_next:
                // The fields are checked top to bottom. The first empty one gets an error and the
                // rest are left unchecked. With the name filled and the number empty, only the
                // number is flagged. The text is not trimmed, so a field holding only spaces
                // counts as filled.
                if (accountNameInput.getText().toString().equalsIgnoreCase("")) {

                    accountNameInput.setError("Enter Account Name");


                }
                else if (accountNumberInput.getText().toString().equalsIgnoreCase("")) {

                    accountNumberInput.setError("Enter Account Number");


                }
                else if (bankNameInput.getText().toString().equalsIgnoreCase("")) {

                    bankNameInput.setError("Enter Bank Name");


                }
                else if (bankBranchInput.getText().toString().equalsIgnoreCase("")) {

                    bankBranchInput.setError("Enter Bank Branch Name");


                }
                else if(ifscInput.getText().toString().equalsIgnoreCase(""))
                {
                    ifscInput.setError("Enter IFSC/RTGS/NEFT");
                }
                else {

                    // Reached only when all five fields have text.
                    submitBankDetails();

                }

                break;



        }

    }
}
