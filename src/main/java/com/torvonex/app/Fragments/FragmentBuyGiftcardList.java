/*
 * Fetches the list of gift cards from the server and shows them in a grid, one cell per card with
 * its name, amount and image. onCreateView creates an empty list and starts loadGiftcards. Its
 * authenticated GET parses each JSON entry into a GiftCard, appends it to that list, and then
 * attaches a GiftcardAdapter over it. Tapping a cell opens GiftCardDetailsPge with that card's id,
 * image URL, name and price. A progress dialog covers the screen from the request until either
 * handler runs.
 */
package com.torvonex.app.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvonex.app.Activity.Dashboard;
import com.torvonex.app.Activity.GiftCardDetailsPge;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.R;
import com.torvonex.app.model.GiftCard;
import com.torvonex.app.util.AppController;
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

public class FragmentBuyGiftcardList extends Fragment {


    private GridView giftcardGrid;
    private ArrayList<GiftCard> giftcards;
    private FragmentBuyGiftcardList.GiftcardAdapter giftcardAdapter;
    private ProgressDialog progressDialog;
    private View rootView;

    public FragmentBuyGiftcardList() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.content_giftcard, container, false);

        // A fresh list each time the view is built, so cards from an earlier view are not shown
        // twice.
        giftcards = new ArrayList<>();
        giftcardGrid = (GridView) rootView.findViewById(R.id.giftcardlist);
        loadGiftcards();

        return rootView;
    }

    public void loadGiftcards() {
        // Shown before the request is queued; both the success and the error handler dismiss it.
        progressDialog = ProgressDialog.show(getActivity(),
                getString(R.string.please_wait),
                getString(R.string.loading));

        progressDialog.setContentView(R.layout.progress_fragment_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        StringRequest strReq = new StringRequest(Request.Method.GET,
                ApiEndpoints.GIFT_CARD_LIST_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A reply for a fragment that has left its activity is dropped. Otherwise the
                // dialog is dismissed in both the success and the error handler, whatever the
                // outcome.
                if (!isAdded()) return;
                progressDialog.dismiss();

                try {
                    // JSON key names come from string resources: the array named by
                    // R.string.gift_cards is read from inside the object named by R.string.data.
                    JSONArray jsonArray = new JSONObject(response).getJSONObject(FragmentBuyGiftcardList.this.getString(R.string.data))
                            .getJSONArray(FragmentBuyGiftcardList.this.getString(R.string.gift_cards));

                    // An empty array leaves the grid with no adapter, so nothing is shown and no
                    // message appears.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            // Each listed key must be present. One missing key throws and ends the
                            // loop, and because the adapter is only set after the loop, no cards
                            // are shown at all.
                            GiftCard giftCard = new GiftCard(
                                    object.getString(FragmentBuyGiftcardList.this.getString(R.string.key_id)),
                                    object.getString(FragmentBuyGiftcardList.this.getString(R.string.user_id)),
                                    object.getString(FragmentBuyGiftcardList.this.getString(R.string.name)),
                                    object.getString(FragmentBuyGiftcardList.this.getString(R.string.key_startdate)),
                                    object.getString(FragmentBuyGiftcardList.this.getString(R.string.key_enddate)),
                                    object.getString(FragmentBuyGiftcardList.this.getString(R.string.image_path)),
                                    object.getString(FragmentBuyGiftcardList.this.getString(R.string.key_image)),
                                    object.getString(FragmentBuyGiftcardList.this.getString(R.string.amount)),
                                    object.getString(FragmentBuyGiftcardList.this.getString(R.string.key_created_at)),
                                    object.getString(FragmentBuyGiftcardList.this.getString(R.string.key_updated_at)),
                                    object.getString(FragmentBuyGiftcardList.this.getString(R.string.key_deleted_at))
                            );
                            giftcards.add(giftCard);
                        }
                        // Built once after every entry is added, so the grid shows the whole list
                        // in the server's order.
                        giftcardAdapter = new GiftcardAdapter(getActivity(), giftcards);

                        giftcardGrid.setAdapter(giftcardAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> map = new HashMap<>();
                // The token comes from the static Dashboard.authToken rather than shared
                // preferences, and is sent under the header name held in R.string.token.
                map.put(FragmentBuyGiftcardList.this.getString(R.string.token), Dashboard.authToken);
                return map;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq);
        //Set the Socket timeout
        strReq.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
    }

    /**
     * Adapts the GiftCard list to grid cells; the position also serves as the item id.
     */
    public class GiftcardAdapter extends BaseAdapter {
        Context context;
        RequestQueue requestQueue;
        ArrayList<GiftCard> items;
        LayoutInflater inflater;

        public GiftcardAdapter(Context context, ArrayList<GiftCard> items) {
            this.context = context;
            this.items = items;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            requestQueue = Volley.newRequestQueue(context);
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

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled cell keeps its ViewHolder in its tag, so findViewById only runs when a
            // new cell is inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.album_card, parent, false);

                holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.count = (TextView) convertView.findViewById(R.id.count);
                holder.container = (LinearLayout) convertView.findViewById(R.id.linearlayout);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(items.get(position).getName());
            // Example: an amount of "500" shows as two lines, "Gift Voucher " and "ALC 500".
            holder.count.setText("Gift Voucher \nALC " + items.get(position).getAmount());

            // Picasso cancels any earlier load into the same ImageView, so a reused cell does not
            // end up with the previous card's image.
            Picasso.with(context)
                    .load(ApiEndpoints.IMAGE_BASE_URL + items.get(position).getImage())
                    .into(holder.thumbnail);

            // Set again on every bind, so a recycled cell opens the card at its current position
            // rather than the one it first showed.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent i = new Intent(context, GiftCardDetailsPge.class);
                    i.putExtra("id", items.get(position).getId());
                    // The image extra is the full URL, built the same way as the thumbnail's.
                    i.putExtra("image", ApiEndpoints.IMAGE_BASE_URL + items.get(position).getImage());
                    i.putExtra("name", items.get(position).getName());
                    i.putExtra("price", items.get(position).getAmount());
                    FragmentBuyGiftcardList.this.startActivity(i);
                }
            });

            return convertView;
        }

        /**
         * Caches the four looked-up views of a cell so rebinding skips the lookups.
         */
        class ViewHolder {
            TextView title, count;
            ImageView thumbnail;
            LinearLayout container;
        }
    }
}
