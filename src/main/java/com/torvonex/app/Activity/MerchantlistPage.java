/*
 * Shows the merchants of one marketplace as a tappable list under an auto-scrolling banner slider.
 * onCreate takes the action-bar title from the launching intent, fills the slider from a fixed map
 * of banner images, then calls loadMerchants. loadMerchants fetches the marketplace's merchants
 * with the shared auth token, parses them into the merchants list and attaches a MerchantAdapter.
 * The adapter draws each merchant with its photo or a lettered placeholder, and a tap opens
 * MerchantDetailPage with that merchant's id and company name. loadingDialog is shared by
 * loadMerchants, its two callbacks and onDestroy.
 */
package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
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
import com.torvonex.app.AmeroSlider.BaseSliderView;
import com.torvonex.app.AmeroSlider.SliderAnimation;
import com.torvonex.app.AmeroSlider.SliderLayout;
import com.torvonex.app.AmeroSlider.SliderPager;
import com.torvonex.app.AmeroSlider.TextSliderView;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.util.AppController;
import com.torvonex.app.drawable.TextDrawable;
import com.torvonex.app.model.CouponOffer;
import com.torvonex.app.util.ImageTransform;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page-change and slider-click callbacks implemented here have empty bodies; the slider's own
 * page listener is registered separately in onCreate.
 */
public class MerchantlistPage extends AppCompatActivity implements ViewPager.OnPageChangeListener, BaseSliderView.OnSliderClickListener {


    /**
     * Action-bar title from the intent extra; getStringExtra gives null when the extra is absent.
     */
    private String marketPlace = "";
    /**
     * loadingDialog is created by each loadMerchants call and closed by the response, the error
     * callback, or onDestroy if the page goes away first.
     */
    private ProgressDialog dialog,loadingDialog;

    /**
     * The adapter keeps this same list object, and loadMerchants only appends to it, so a second
     * call without clearing would list every merchant twice.
     */
    private ArrayList<CouponOffer> merchants;
    private ListView offerList;
    private MerchantAdapter adapter;


    private SliderLayout slider;
    /**
     * Maps a banner name to its image URL; the name becomes the slide's description and its bundle
     * extra.
     */
    private HashMap<String, String> bannerImages;

    /**
     * Shows the loading dialog, then GETs the merchants of the marketplace whose id came in the
     * intent, with the id appended straight to marketplaceMerchantsUrl. On success each entry of
     * the merchants array inside the data object (both keys are string resources) becomes a
     * CouponOffer and a fresh adapter is set on the list. On error the dialog just closes and the
     * list stays empty.
     */
    public void loadMerchants() {
        loadingDialog = ProgressDialog.show(MerchantlistPage.this, getString(R.string.please_wait), getString(R.string.loading));
        // setContentView swaps the stock dialog body for a custom progress layout, and the
        // transparent window background leaves only that layout visible.
        loadingDialog.setContentView(R.layout.progress_fragment_dialog);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // If the marketplace id extra is missing, string concatenation appends the text "null" to
        // the URL.
        StringRequest request = new StringRequest(Request.Method.GET, ApiEndpoints.marketplaceMerchantsUrl + getIntent().getStringExtra(getString(R.string.marketplace_id)), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Dismissed before parsing so the dialog closes even when the response is not
                    // valid JSON.
                    loadingDialog.dismiss();
                    JSONObject object = new JSONObject(response);
                    // getJSONObject and getJSONArray throw JSONException when a key is absent,
                    // which jumps to the catch with nothing shown.
                    JSONArray merchantArray = object.getJSONObject(getString(R.string.data)).getJSONArray(getString(R.string.merchants));
                    for (int i = 0; i < merchantArray.length(); i++) {
                        JSONObject merchantObject = merchantArray.getJSONObject(i);
                        // If any merchant lacks one of these seven fields, getString throws.
                        // Entries parsed before it stay in merchants, but the adapter below is
                        // never set, so the list stays blank.
                        merchants.add(new CouponOffer(merchantObject.getString(getString(R.string.key_id)), merchantObject.getString(getString(R.string.key_sector)),
                                merchantObject.getString(getString(R.string.key_mobile)), merchantObject.getString(getString(R.string.key_email)), merchantObject.getString(getString(R.string.key_companyname)), merchantObject.getString(getString(R.string.key_lastname)), merchantObject.getString(getString(R.string.key_photo))));
                    }
                    // A new adapter over the same list is built for each response instead of
                    // notifying an existing one.
                    adapter = new MerchantAdapter(MerchantlistPage.this, merchants);
                    offerList.setAdapter(adapter);

                } catch (JSONException e) {
                    // Parse failures are only logged; the user sees an empty list with the dialog
                    // already gone.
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
        // A 90000 ms timeout with 0 retries means a single attempt that waits up to 90 seconds
        // before the error listener closes the dialog.
        int socketTimeout = 90000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchantlist_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title and the marketplace id that loadMerchants reads are two separate intent
        // extras.
        marketPlace = getIntent().getStringExtra(getString(R.string.market_place));
        getSupportActionBar().setTitle(marketPlace);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        ActivityHelper helper = new ActivityHelper(this);
        helper.init();

        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        // merchants and offerList must exist before loadMerchants runs at the end of onCreate,
        // because its callback fills the first and sets an adapter on the second.
        merchants = new ArrayList<>();
        offerList = (ListView) findViewById(R.id.offerlistview);
        bannerImages = new HashMap<>();

        String androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        slider = (SliderLayout) findViewById(R.id.slider);

        // There are five puts but only four distinct keys. The second "Merchant1" put replaces the
        // first with the same URL, so the slider gets four slides. HashMap iteration order is
        // unspecified, so the slide order need not follow these lines.
        bannerImages.put("Merchant1", "https://cdn.example/images/merchantbanner/2ecd3c76-b19a-4aa5-a973-56cf6a7d3157.png");
        bannerImages.put("Merchant2", "https://cdn.example/images/merchantbanner/9f9cb327-6dd3-4a65-8d0e-7493d9397fb8.png");
        bannerImages.put("Merchant3", "https://cdn.example/images/merchantbanner/68269afc-c7b7-47c1-b5b6-91b4c3c5319b.png");
        bannerImages.put("Merchant4", "https://cdn.example/images/merchantbanner/75112930-83be-4e78-b37a-68380e8b077f.png");
        bannerImages.put("Merchant1", "https://cdn.example/images/merchantbanner/2ecd3c76-b19a-4aa5-a973-56cf6a7d3157.png");
        // These slider views are built but never added to the slider
        for (String name : bannerImages.keySet()) {
            TextSliderView textSliderView = new TextSliderView(getApplicationContext());
            textSliderView
                    .description(name)
                    .image(bannerImages.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);

            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra1",name);
        }

        // Each slide shows its map key as its description, loads its URL scaled to fit and reports
        // clicks to onSliderClick. The key is also stored under "extra" in the slide's bundle.
        for (String name : bannerImages.keySet()) {
            TextSliderView textSliderView = new TextSliderView(getApplicationContext());
            textSliderView
                    .description(name)
                    .image(bannerImages.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);

            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra", name);
            slider.addSlider(textSliderView);
        }
        slider.setPresetTransformer(SliderLayout.Transformer.Background2Foreground);
        slider.setPresetIndicator(SliderLayout.IndicatorPosition.Center_Bottom);
        slider.setCustomAnimation(new SliderAnimation());
        slider.setDuration(4000);
        slider.addOnPageChangeListener(new SliderPager.SliderPageListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        loadMerchants();
    }


    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from leaking when the activity is destroyed
        // while a load is still in flight.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button rather than opening a parent
        // activity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

    }


    /**
     * Turns the merchants list into merchantlistitems rows. It holds the list by reference, so
     * anything appended later shows once the list redraws.
     */
    public class MerchantAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        ArrayList<CouponOffer> merchants;
        RequestQueue requestQueue;

        public MerchantAdapter(Context context, ArrayList<CouponOffer> merchants) {
            this.context = context;
            this.merchants = merchants;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            requestQueue = AppController.getInstance().getRequestQueue();

        }

        @Override
        public int getCount() {
            return merchants.size();
        }

        @Override
        public Object getItem(int position) {
            return merchants.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids do not stay stable if the list changes.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            MerchantViewHolder holder;

            // Rows are recycled. findViewById runs only when a row is first inflated, and later
            // calls reuse the holder stored in the view's tag.
            if (view == null) {
                holder = new MerchantViewHolder();
                view = inflater.inflate(R.layout.merchantlistitems, parent, false);
                holder.logoView = (ImageView) view.findViewById(R.id.merchantlogo);
                holder.nameView = (TextView) view.findViewById(R.id.merchantpercentage);
                holder.linearLayout = (LinearLayout)view.findViewById(R.id.linear);
                holder.mobileView = (TextView)view.findViewById(R.id.tctxt);
                view.setTag(holder);
            } else {
                holder = (MerchantViewHolder) view.getTag();
            }


            holder.nameView.setText(merchants.get(position).getCompanyName());
            // For example, mobile 9876543210 is shown as "Mo. : 9876543210".
            holder.mobileView.setText("Mo. : "+merchants.get(position).getMobile());
            // A photo counts as missing when the server sent the text "null" in any letter case or
            // an empty string; otherwise it is a path appended to IMAGE_BASE_URL.
            if (!merchants.get(position).getPhoto().equalsIgnoreCase("null") && merchants.get(position).getPhoto().length()!=0)
            {
                // The image is resized to 150x150 before the ImageTransform is applied and the
                // result is placed in the logo view.
                Picasso.with(MerchantlistPage.this)
                        .load(ApiEndpoints.IMAGE_BASE_URL+merchants.get(position).getPhoto()).resize(150,150).transform(new ImageTransform())
                        .into(holder.logoView);
            }
            else {
                int color = Color.parseColor("#ff6000");
                // Without a photo, the first letter of the company name is drawn instead. An empty
                // company name draws no letter.
                TextDrawable drawable = TextDrawable.builder()
                        .beginConfig()
                        .withBorder(10)
                        .textColor(color)
                        .useFont(Typeface.SANS_SERIF)
                        .fontSize(90)
                        .bold()
                        .width(175)
                        .height(175)
                        .endConfig()
                        .buildRoundRect(merchants.get(position).getCompanyName().isEmpty() ? "" : String.valueOf(merchants.get(position).getCompanyName().charAt(0)), Color.WHITE, 90);

                holder.logoView.setImageDrawable(drawable);
            }


            // The listener is attached again on every bind, because a recycled row would otherwise
            // open the merchant of the position it was first bound to.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     Intent intent  = new Intent(getApplicationContext(),MerchantDetailPage.class);
                     // The id and name extras are keyed by string resources, so MerchantDetailPage
                     // has to read them with the same keys.
                     intent.putExtra(getString(R.string.merchantid),merchants.get(position).getId());
                    intent.putExtra(getString(R.string.merchantname),merchants.get(position).getCompanyName());
                     startActivity(intent);
                }
            });
            return view;
        }

        class MerchantViewHolder {
            ImageView logoView;
            TextView nameView;
            TextView mobileView;
            LinearLayout linearLayout;
        }

    }
}
