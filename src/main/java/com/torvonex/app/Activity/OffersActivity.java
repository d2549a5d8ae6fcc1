package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.drawable.TextDrawable;
import com.torvonex.app.model.CouponOffer;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.ImageTransform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the merchants that currently run an offer (OFFERS_URL), each with its logo or initial,
 * company name and mobile; a row opens MerchantDetailPage, which shows the award and redeem
 * percentages. Reached from the home screen's offer tile.
 */
public class OffersActivity extends AppCompatActivity {

    private ArrayList<CouponOffer> offers;
    private ListView offerList;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        new ActivityHelper(this).init();
        offers = new ArrayList<>();
        offerList = (ListView) findViewById(R.id.offerlistview);
        loadOffers();
    }

    public void loadOffers() {
        loadingDialog = ProgressDialog.show(OffersActivity.this, getString(R.string.please_wait), getString(R.string.loading));
        loadingDialog.setContentView(R.layout.progress_fragment_dialog);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        StringRequest request = new StringRequest(Request.Method.GET, ApiEndpoints.OFFERS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismiss();
                try {
                    JSONArray offerArray = new JSONObject(response).getJSONObject(getString(R.string.data)).getJSONArray(getString(R.string.key_offers));
                    for (int i = 0; i < offerArray.length(); i++) {
                        JSONObject offerObject = offerArray.getJSONObject(i);
                        offers.add(new CouponOffer(offerObject.getString(getString(R.string.key_id)), offerObject.getString(getString(R.string.key_address)),
                                offerObject.getString(getString(R.string.key_mobile)), offerObject.getString(getString(R.string.key_firstname)) + " " + offerObject.getString(getString(R.string.key_lastname)),
                                offerObject.getString(getString(R.string.key_companyname)), offerObject.getString(getString(R.string.key_id)), offerObject.getString(getString(R.string.key_photo))));
                    }
                    offerList.setAdapter(new OfferAdapter(OffersActivity.this, offers));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(getString(R.string.token), Dashboard.authToken);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
        request.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Rows of merchantlistitems: logo or initial, company name, "Mo. : mobile". */
    public class OfferAdapter extends BaseAdapter {
        LayoutInflater inflater;
        ArrayList<CouponOffer> items;

        public OfferAdapter(Context context, ArrayList<CouponOffer> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(R.layout.merchantlistitems, parent, false);
            }
            ImageView logoView = (ImageView) view.findViewById(R.id.merchantlogo);
            ((TextView) view.findViewById(R.id.merchantpercentage)).setText(items.get(position).getCompanyName());
            ((TextView) view.findViewById(R.id.tctxt)).setText("Mo. : " + items.get(position).getMobile());
            String photo = items.get(position).getPhoto();
            if (!photo.equalsIgnoreCase("null") && photo.length() != 0) {
                Picasso.with(OffersActivity.this).load(ApiEndpoints.IMAGE_BASE_URL + photo).resize(150, 150).transform(new ImageTransform()).into(logoView);
            } else {
                logoView.setImageDrawable(TextDrawable.builder().beginConfig().withBorder(10).textColor(Color.parseColor("#ff6000"))
                        .useFont(Typeface.SANS_SERIF).fontSize(90).bold().width(175).height(175).endConfig()
                        .buildRoundRect(String.valueOf(items.get(position).getCompanyName().charAt(0)), Color.WHITE, 90));
            }
            ((LinearLayout) view.findViewById(R.id.linear)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), MerchantDetailPage.class);
                    intent.putExtra("Merchantid", items.get(position).getId());
                    startActivity(intent);
                }
            });
            return view;
        }
    }
}
