/*
 * Loads the gold delivery products from a REST endpoint and shows each one in a grid with its
 * image, weight and coin price. onCreate sets up the toolbar, creates the empty product list and
 * finds the grid, then calls loadProducts. loadProducts shows a transparent progress dialog and
 * queues a GET request on the shared AppController queue. On success the handler walks
 * data.delivery.data, appends one GoldProduct per entry and binds a ProductAdapter to the grid.
 * The dialog is dismissed on success, on a parse failure and on a network error, and the adapter
 * reuses row views through a view holder.
 */
package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.model.GoldProduct;
import com.torvonex.app.util.AppController;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectGoldPRoduct extends AppCompatActivity {

    /**
     * Prefix for product image paths in getView; the request URL in loadProducts repeats this
     * prefix and adds the API path.
     */
    String baseUrl = ApiEndpoints.BASE_URL + "LARAVEL/DEVELOPMENT/APP%20DEVELOPMENT/app/";
    /**
     * Must exist before loadProducts runs, as onCreate ensures, because the response handler
     * appends to it without a null check.
     */
    ArrayList<GoldProduct> goldProducts;
    GridView gridView;
    private ProgressDialog progressDialog;

    public void loadProducts() {
        // Shown before the request is queued so the user sees a wait state until one of the
        // callbacks dismisses it.
        progressDialog = ProgressDialog.show(this, "Please wait", "Wait");
        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        // The transparent window background lets only the custom progress layout set above show,
        // not the default dialog frame.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiEndpoints.BASE_URL + "LARAVEL/DEVELOPMENT/APP%20DEVELOPMENT/app/public/api/v1/gold/delivery", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Expects {"data":{"delivery":{"data":[...]}}}; any missing level throws
                    // JSONException, which leaves the grid without an adapter.
                    JSONObject jsonObject=new JSONObject(response);
                    JSONObject data=jsonObject.getJSONObject("data");
                    JSONObject delivery=data.getJSONObject("delivery");
                    JSONArray array=delivery.getJSONArray("data");
                    for (int i=0;i<array.length();i++){
                        JSONObject object=array.getJSONObject(i);
                        // Each entry needs image, weight and coins, all read as strings; a missing
                        // key throws partway through, keeping earlier entries in the list but
                        // never reaching setAdapter.
                        goldProducts.add(new GoldProduct(object.getString("image"),object.getString("weight"),object.getString("coins")));
                    }
                    // The adapter is bound only after the whole array is parsed, so the grid fills
                    // in one step.
                    ProductAdapter productAdapter=new ProductAdapter(SelectGoldPRoduct.this,goldProducts);
                    gridView.setAdapter(productAdapter);
                    progressDialog.dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            // No extra values are sent with the request
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // The policy means a 90-second timeout, zero retries and a backoff multiplier of 1, so one
        // slow or failed attempt goes straight to the error listener.
        AppController.getInstance().addToRequestQueue(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000,
                0,
                1f));
    }
    
    class ProductAdapter extends BaseAdapter {

        LayoutInflater inflater;
        Context context;
        ArrayList<GoldProduct> products;
        public ProductAdapter(Context context, ArrayList<GoldProduct> products){
            this.context = context;
            this.products = products;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }



        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position as an Integer, not the GoldProduct, so callers must index the
            // list themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView already carries its holder in the tag set below, so the
            // findViewById lookups run only for newly inflated rows.
            View itemView = convertView;
            ProductViewHolder productViewHolder;
            if (itemView == null) {
                productViewHolder=new ProductViewHolder();
                itemView = this.inflater.inflate(R.layout.selectgold_data, parent, false);
                productViewHolder.image = (ImageView) itemView.findViewById(R.id.goldimage);
                productViewHolder.gram = (TextView) itemView.findViewById(R.id.gramtext);
                productViewHolder.price = (TextView) itemView.findViewById(R.id.price);
                itemView.setTag(productViewHolder);
            }else{
                productViewHolder=(ProductViewHolder) convertView.getTag();
            }


            // The image URL is baseUrl plus the product's image path, scaled to 200 by 200 pixels.
            Picasso.with(context).load(baseUrl+products.get(position).getImage()).resize(200, 200).into(productViewHolder.image);
            // A weight of "10" shows as "10g" and coins of "500" as "500ALC"; the strings are
            // shown as the server sent them.
            productViewHolder.gram.setText(products.get(position).getWeight()+"g");
            productViewHolder.price.setText(products.get(position).getCoins()+"ALC");
            // Uses the activity's progressDialog field, so the adapter relies on loadProducts
            // having created it first.
            progressDialog.dismiss();
            return itemView;
        }

        class ProductViewHolder {
            ImageView image;
            TextView gram,price;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_gold_product);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Both the list and the grid are set before loadProducts, because its response handler
        // uses both.
        goldProducts=new ArrayList<>();
        gridView=(GridView)findViewById(R.id.gridview);
        ActivityHelper activityHelper=new ActivityHelper(this);
        activityHelper.init();
        loadProducts();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button; the call then still falls through to
        // the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
