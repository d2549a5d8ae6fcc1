/*
 * Lists the sub-sectors of one marketplace, or forwards to that marketplace's merchant list when
 * it has none. onCreate calls initViews, which reads the marketplace id and name from the intent,
 * then uses the name as the toolbar title and calls loadSubCategories. That method GETs the
 * sub-sector list with the auth token and turns each entry into a Merchant in the shared
 * subCategories list. SubCategoryAdapter shows that list. A row tap opens MerchantList for that
 * sub-sector's id.
 */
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

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.drawable.TextDrawable;
import com.torvonex.app.model.Merchant;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.ImageTransform;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryList extends AppCompatActivity {

    private ProgressDialog progressDialog;
    private ListView listView;

    /**
     * Filled by the response handler and handed by reference to the adapter.
     */
    private ArrayList<Merchant> subCategories;
    private String marketPlaceId;
    private String marketPlaceName;

    public void initViews() {
        listView = (ListView) findViewById(R.id.subcategorylist);
        subCategories = new ArrayList<>();
        Intent intent = getIntent();
        // Read under the literal key "MarketPlaceID", the same key the rows use when they open
        // MerchantList.
        marketPlaceId = intent.getStringExtra("MarketPlaceID");
        // Keyed by a string resource; it serves as the toolbar title and is forwarded to
        // MerchantlistPage.
        marketPlaceName = intent.getStringExtra(getString(R.string.market_place));
    }

    public void loadSubCategories() {
        progressDialog = ProgressDialog.show(this, "Please wait", "Loading...");
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        // The URL is SECTORS_URL, then the marketplace id, then "/sub"; for id "12" the path ends
        // in "12/sub".
        StringRequest mRequest = new StringRequest(Request.Method.GET, ApiEndpoints.SECTORS_URL + marketPlaceId
                + "/sub", new Response.Listener<String>() {
            @Override
            public void onResponse(String responseStr) {
                // The dialog closes before parsing, so a malformed body leaves no spinner up; a
                // JSONException is only printed and the list stays empty.
                progressDialog.dismiss();
                try {
                    JSONObject responseObj = new JSONObject(responseStr);
                    JSONObject jsonObject = responseObj.getJSONObject("data");
                    JSONArray jsonArray = jsonObject.getJSONArray("subsectors");
                    // A marketplace without sub-sectors lists its own merchants instead.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject object = jsonArray.getJSONObject(i);
                            // The id, name and image come from the entry, and parent_id fills the
                            // three middle arguments. A missing key throws and ends the loop
                            // before the adapter is set.
                            subCategories.add(new Merchant(object.getString("id"),
                                    object.getString("name"),
                                    object.getString("parent_id"),
                                    object.getString("parent_id"),
                                    object.getString("parent_id"),
                                    object.getString("image")));
                        }

                        adapter = new SubCategoryAdapter(SubCategoryList.this, subCategories);
                        listView.setAdapter(adapter);
                    } else {
                        // An empty subsectors array forwards the same id and name to
                        // MerchantlistPage and finishes, so back skips this empty screen.
                        Intent intent = new Intent(getApplicationContext(), MerchantlistPage.class);
                        intent.putExtra(getString(R.string.marketplace_id), marketPlaceId);
                        intent.putExtra(getString(R.string.market_place), marketPlaceName);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only closes the dialog and leaves the list empty.
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Sends the auth token from Dashboard.authToken under the literal header name
                // "token".
                headers.put("token", Dashboard.authToken);
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(mRequest);
        // The first attempt gets 90,000 ms, and the one retry gets 180,000 ms.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1f));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category_list);

        // Must run before the toolbar lines below, which read marketPlaceName.
        initViews();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(marketPlaceName);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        ActivityHelper activityHelper = new ActivityHelper(this);
        activityHelper.init();
        // Loading starts last, once the list view and the marketplace id are in place.
        loadSubCategories();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private SubCategoryAdapter adapter;

    /**
     * Binds each Merchant to a merchantlist_items row and reuses rows through a ViewHolder kept in
     * the view's tag.
     */
    public class SubCategoryAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        ArrayList<Merchant> items;
        RequestQueue requestQueue;

        public SubCategoryAdapter(Context context, ArrayList<Merchant> items) {
            this.context = context;
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            requestQueue = Volley.newRequestQueue(context);
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int id) {
            return this.items.get(id);
        }

        public long getItemId(int id) {
            // The position doubles as the row id.
            return id;
        }

        @Override
        public View getView(final int i, View convertview, ViewGroup parent) {
            ViewHolder holder;
            // A null convertview means a freshly inflated row; otherwise the recycled row's tag
            // already holds its views.
            if (convertview == null) {
                holder = new ViewHolder();
                convertview = inflater.inflate(R.layout.merchantlist_items, parent, false);
                holder.imageView = (ImageView) convertview.findViewById(R.id.merchantimage);
                holder.nameText = (TextView) convertview.findViewById(R.id.merchantname);
                holder.addressText = (TextView) convertview.findViewById(R.id.merchantaddress);
                holder.container = (LinearLayout) convertview.findViewById(R.id.linearlayout);
                convertview.setTag(holder);
            } else {
                holder = (ViewHolder) convertview.getTag();
            }

            holder.nameText.setText(items.get(i).getName());
            // The address line is hidden up front on each bind.
            holder.addressText.setVisibility(View.GONE);

            // Both "" and the literal "null" mean no image, because org.json's getString returns
            // "null" for a JSON null value.
            if (!items.get(i).getImage().equalsIgnoreCase("") &&
                    !items.get(i).getImage().equalsIgnoreCase("null")) {

                // The image URL is IMAGE_BASE_URL plus the stored path, resized to 150 by 150
                // before ImageTransform runs.
                Picasso.with(SubCategoryList.this)
                        .load(ApiEndpoints.IMAGE_BASE_URL + items.get(i).getImage())
                        .resize(150, 150)
                        .transform(new ImageTransform())
                        .into(holder.imageView);

            } else {
                // Without an image, show the first letter of the name instead
                int color = Color.parseColor("#ff6000");
                // The name must be non-empty, because charAt(0) throws on "". A name such as
                // "Grocery" draws a bold orange "G" on a round white 175 by 175 tile.
                TextDrawable drawable = TextDrawable.builder().beginConfig()
                        .withBorder(10)
                        .textColor(color)
                        .useFont(Typeface.SANS_SERIF)
                        .fontSize(90)
                        .bold().width(175).height(175)
                        .endConfig()
                        .buildRound(String.valueOf(items.get(i).getName().charAt(0)), Color.WHITE);

                holder.imageView.setImageDrawable(drawable);
            }


            if (!items.get(i).getAddress().equalsIgnoreCase("null") &&
                    !items.get(i).getAddress().equalsIgnoreCase("")) {
                holder.addressText.setText(items.get(i).getAddress());
            } else {
                holder.addressText.setVisibility(View.GONE);
            }

            // The listener is set on every bind, replacing the one left on a recycled row, and it
            // captures the final position i, so each tap uses that row's own item.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), MerchantList.class);
                    // The sub-sector id goes under "MarketPlaceID", the same key this screen reads
                    // in initViews.
                    intent.putExtra("MarketPlaceID", items.get(i).getId());
                    startActivity(intent);
                }
            });

            return convertview;
        }

        /**
         * Caches the four views found once per inflated row.
         */
        class ViewHolder {
            ImageView imageView;
            TextView nameText;
            TextView addressText;
            LinearLayout container;
        }
    }
}
