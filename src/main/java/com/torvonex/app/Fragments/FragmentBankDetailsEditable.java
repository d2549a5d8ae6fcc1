/*
 * Shows the user's bank details in editable fields, filled from the server once the view is built.
 * onCreateView inflates the layout and sets the action bar title. It then calls initViews, which
 * binds the fields and reads the saved token, and loadBankDetails, which sends an authenticated
 * GET whose reply fills the fields and loads the proof image with Picasso. The token read in
 * initViews goes into the request header, so initViews must run before the request is queued.
 */
package com.torvonex.app.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBankDetailsEditable extends Fragment implements View.OnClickListener {

    private TextView guideTextView;
    private EditText accountNameInput, accountNumberInput, bankNameInput, branchInput, ifscInput;
    private ImageView bankImageView;
    private String uploadUrl = ApiEndpoints.BANK_IMAGE_UPLOAD_URL;
    private String token = "";
    private SharedPreferences preferences;
    private String detailsUrl = ApiEndpoints.USER_DETAILS_URL;
    /**
     * Snapshots of the five inputs, taken in initViews while the fields still hold the layout's
     * initial text; values set later from the server are not copied into these.
     */
    private String accountNameText, accountNumberText, bankNameText, branchText, ifscText;
    private View rootView;
    private String spareText1 = "", spareText2 = "", spareText3 = "", spareText4 = "", spareText5 = "", spareText6 = "",
            bankImageUrl = "";

    public FragmentBankDetailsEditable() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_bankdetail_editable, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Bank Details");

        // Order matters: initViews assigns the views and the token that loadBankDetails's
        // callbacks and header use.
        initViews();
        loadBankDetails();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void initViews() {
        guideTextView = (TextView) rootView.findViewById(R.id.txtGuideUser);
        accountNameInput = (EditText) rootView.findViewById(R.id.et_account_name);
        accountNumberInput = (EditText) rootView.findViewById(R.id.et_account_number);
        bankNameInput = (EditText) rootView.findViewById(R.id.et_bank_name);
        branchInput = (EditText) rootView.findViewById(R.id.et_bank_branch);
        ifscInput = (EditText) rootView.findViewById(R.id.et_ifsc);
        bankImageView = (ImageView) rootView.findViewById(R.id.bankImgProofedit);
        bankImageView.setOnClickListener(this);

        preferences = getActivity().getSharedPreferences("TorvoNex",
                Context.MODE_PRIVATE);
        // Null when no token has been saved under this key in the TorvoNex preferences file;
        // whatever is read here is what getHeaders sends.
        token = preferences.getString("token", null);

        // These run before loadBankDetails has even been called, so they capture the inflated
        // layout's text, not the server's.
        accountNameText = accountNameInput.getText().toString();
        accountNumberText = accountNumberInput.getText().toString();
        bankNameText = bankNameInput.getText().toString();
        branchText = branchInput.getText().toString();
        ifscText = ifscInput.getText().toString();

        bankImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void loadBankDetails() {
        StringRequest request = new StringRequest(Request.Method.GET, detailsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Drops a reply that arrives after the fragment has left its activity,
                        // since the views and getActivity would no longer be usable.
                        if (!isAdded()) return;
                        try {
                            // Expects a body shaped like {"data":{"user":{...}}}. A missing level
                            // or key throws JSONException, which is printed, and fields already
                            // set keep their new text. For example, if ifsc_code is absent, name,
                            // number and bank name are filled but the IFSC field and the image are
                            // not.
                            JSONObject jsonObject = new JSONObject(response).getJSONObject("data")
                                    .getJSONObject("user");

                            accountNameInput.setText(jsonObject.getString("account_holder_name"));
                            accountNumberInput.setText(jsonObject.getString("account_number"));
                            bankNameInput.setText(jsonObject.getString("bank_name"));
                            ifscInput.setText(jsonObject.getString("ifsc_code"));
                            // A relative path from the server; it is appended to IMAGE_BASE_URL to
                            // form the URL Picasso loads into the image view.
                            bankImageUrl = jsonObject.getString("bank_image");

                            Picasso.with(getActivity())
                                    .load(ApiEndpoints.IMAGE_BASE_URL + bankImageUrl)
                                    .into(bankImageView);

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
                Map<String, String> headers = new HashMap<>();
                // Authenticates with a custom header literally named token rather than an
                // Authorization header.
                headers.put("token", token);
                return headers;
            }
        };

        // Queued on the app-wide Volley queue; Volley delivers both listeners on the main thread,
        // so they may touch the views directly.
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onClick(View v) {

    }
}
