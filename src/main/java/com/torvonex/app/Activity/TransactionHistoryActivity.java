/*
 * Lists the user's transactions fetched from transactionsUrl, with pull-to-refresh and a search
 * box that narrows the list by sender name. onCreate sends the first GET with Dashboard.authToken
 * as a header. responseListener parses the reply into ReceiveRequestItem objects appended to the
 * shared transactions list, then builds a fresh layout manager and TransactionAdapter over that
 * list. A refresh clears the list and repeats the request after a short delay. The adapter renders
 * rows, opens TransactionDetails on tap, and filters by swapping its visible list while keeping
 * the full list in allItems.
 */
package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.CustomControls.CustomTextView;
import com.torvonex.app.R;
import com.torvonex.app.drawable.TextDrawable;
import com.torvonex.app.model.ReceiveRequestItem;
import com.torvonex.app.util.ImageTransform;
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
import org.json.JSONObject;

public class TransactionHistoryActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TransactionAdapter adapter;
    private ProgressDialog progressDialog;
    private RequestQueue requestQueue;
    private StringRequest transactionRequest;
    /**
     * This one list object is passed to the adapter as both items and allItems. A refresh clears
     * it in place, and each successful response appends to it.
     */
    private ArrayList<ReceiveRequestItem> transactions;
    private String transactionUrl = ApiEndpoints.transactionsUrl;
    private CustomTextView emptyText;
    private SwipeRefreshLayout swipeRefresh;
    private SearchView searchView;

    /**
     * Set for each transaction inside the response loop, just before it is passed to the item
     * constructor.
     */
    private String amountLabel;

    /**
     * Null until the first successful response creates it, which is why the refresh code checks
     * it.
     */
    LinearLayoutManager layoutManager;

    /**
     * Shared by the initial request and every refresh; it expects data holding status and a
     * transactions array, with keys taken from string resources. Any exception, including a
     * missing key, is caught and printed after the dialog has already closed, so a malformed reply
     * leaves the screen without a new adapter.
     */
    Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.e("TransactionHistoryActiv", "onResponse: " + response);
            try {
                progressDialog.dismiss();
                JSONObject jsonObject = new JSONObject(response);
                JSONObject dataObject = jsonObject.getJSONObject(getString(R.string.data));
                Boolean status = dataObject.getBoolean(getString(R.string.status));
                if (status) {
                    JSONArray transactionsArray = dataObject.getJSONArray(getString(R.string.transactions));
                    for (int i = 0; i < transactionsArray.length(); i++) {
                        JSONObject transactionObject = transactionsArray.getJSONObject(i);
                        // A type matching the deduct string (any case) gets " -" and every other
                        // type " +", so amount "20" becomes " -20" or " +20".
                        if (transactionObject.getString(getString(R.string.key_type)).equalsIgnoreCase(getString(R.string.deduct)))
                            amountLabel = " -" + transactionObject.getString(getString(R.string.amount));
                        else amountLabel = " +" + transactionObject.getString(getString(R.string.amount));
                        // Arguments go in the order id, from_user, signed amount, created_at,
                        // note, to_photo, to_user; the adapter and filter read them back through
                        // the matching getters.
                        transactions.add(new ReceiveRequestItem(transactionObject.getString(getString(R.string.transaction_id)), transactionObject.getString(getString(R.string.key_from_user))
                                , amountLabel, transactionObject.getString(getString(R.string.key_created_at)), transactionObject.getString(getString(R.string.note)), transactionObject.getString("to_photo"),transactionObject.getString("to_user")));
                    }
                    // A new layout manager and adapter are built on every successful response,
                    // which replaces any filtered view with the full list.
                    layoutManager = new LinearLayoutManager(TransactionHistoryActivity.this, LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);

                    adapter = new TransactionAdapter(TransactionHistoryActivity.this, transactions);

                    recyclerView.setAdapter(adapter);


                } else {

                    // A false status shows the no-transactions message and leaves the list itself
                    // unchanged.
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.no_transactions);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {


        @Override
        public void onErrorResponse(VolleyError error) {
            // A network or server error only closes the dialog; no message is shown and the list
            // is not touched.
            progressDialog.dismiss();
        }


    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmenttransaction);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        }

        transactions = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.lv_response);

        ActivityHelper activityHelper = new ActivityHelper(this);
        activityHelper.init();

        emptyText = (CustomTextView) findViewById(R.id.tv_no_inquiries);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        // On refresh, after 500 ms the spinner is stopped, the shared list is cleared and old row
        // views are dropped. A new dialog, a new request queue and a new request then repeat the
        // onCreate load through the same listeners.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    swipeRefresh.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefresh.setRefreshing(false);
                            // Clearing in place also empties the current adapter, since the
                            // adapter holds this same list object.
                            transactions.clear();
                            // The layout manager only exists once a successful response has been shown
                            if (layoutManager != null)
                                layoutManager.removeAllViews();
                            progressDialog = new ProgressDialog(TransactionHistoryActivity.this);

                            progressDialog.setMessage(getString(R.string.loading));
                            progressDialog.setCancelable(false);
                            requestQueue = Volley.newRequestQueue(TransactionHistoryActivity.this);
                            progressDialog.show();
                            // The header value is read from Dashboard.authToken each time
                            // getHeaders runs, not when the request is built.
                            transactionRequest = new StringRequest(Request.Method.GET, transactionUrl, responseListener, errorListener) {
                                @Override
                                public Map<String, String> getHeaders() {
                                    Map<String, String> headers = new HashMap<>();
                                    headers.put(getString(R.string.token), Dashboard.authToken);
                                    return headers;
                                }
                            };

                            requestQueue.add(transactionRequest);
                        }
                    }, 500);
                } catch (Exception e) {
                    Log.e("TransactionHistoryActiv", "onRefresh: " + e.getMessage());
                }


            }
        });
        swipeRefresh.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2);

        // The dialog is not cancelable, so only the response or error listener closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        requestQueue = Volley.newRequestQueue(this);
        progressDialog.show();

        // This is the same request as the refresh path: a GET with the token under the header name
        // from R.string.token.
        transactionRequest = new StringRequest(Request.Method.GET, transactionUrl, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(getString(R.string.token), Dashboard.authToken);
                return headers;
            }
        };

        requestQueue.add(transactionRequest);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.transactiionmenu, menu);
        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting only hides the keyboard, since filtering already happens as the text
                // changes; returning false lets SearchView run its default submit handling.
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                try {
                    // The empty check keeps the filter from being called before any rows exist,
                    // and any failure here is swallowed.
                    if (!transactions.isEmpty())
                        adapter.getFilter().filter(s);
                } catch (Exception e) {


                }
                // Returning true marks the text change as handled by this listener.
                return true;
            }
        });


        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Displays items and keeps allItems as the unfiltered source. Both start as the same list
     * object, and the filter later replaces items with a filtered copy or with allItems again.
     */
    public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> implements Filterable {

        Context context;
        ArrayList<ReceiveRequestItem> items;
        ArrayList<ReceiveRequestItem> allItems;
        LayoutInflater inflater;
        RequestQueue requestQueue;
        TransactionFilter filter;


        public TransactionAdapter(Context context, ArrayList<ReceiveRequestItem> items) {
            this.context = context;
            this.items = items;
            // Because the list is shared rather than copied, a clear or append on the activity's
            // list shows up in both fields.
            this.allItems = items;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.requestQueue = Volley.newRequestQueue(context);

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The row position serves as the id, so ids shift whenever the filter changes the visible
         * rows.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.response_row_list, parent, false);
            return new TransactionViewHolder(viewItem);
        }


        /**
         * Fills one row from items, the visible list. An exception is caught and logged per row,
         * so one bad record does not stop other rows from binding.
         */
        @Override
        public void onBindViewHolder(final TransactionViewHolder rowViewHolder, final int position) {

            try {

                // The amount, already signed by the response listener, is shown after the alc
                // string prefix.
                rowViewHolder.amountText.setText(getString(R.string.alc) + items.get(position).getAmount());
                rowViewHolder.username.setText(items.get(position).getFromUser());
                rowViewHolder.transactionIdText.setText(TransactionHistoryActivity.this.getString(R.string.txnid) + items.get(position).getTransactionId());
                rowViewHolder.dateTimeText.setText(items.get(position).getCreatedAt());

                // When to_photo is empty or the literal "null", the avatar falls back to a letter
                // drawable: the first character of from_user in bold orange on a white 175x175
                // rounded rectangle.
                if (items.get(position).getToPhoto().equalsIgnoreCase("") || items.get(position).getToPhoto().equalsIgnoreCase("null")) {

                    int fillcolor = Color.parseColor("#ff6000");
                    TextDrawable tb = TextDrawable.builder().beginConfig().withBorder(10).textColor(fillcolor).useFont(Typeface.SANS_SERIF).fontSize(90).bold().width(175).height(175).endConfig()
                            .buildRoundRect(String.valueOf(items.get(position).getFromUser().charAt(0)), Color.WHITE, 90);
                    rowViewHolder.profilePic.setImageDrawable(tb);


                } else {

                    // to_photo is a path relative to ApiEndpoints.IMAGE_BASE_URL.
                    Picasso.with(TransactionHistoryActivity.this).load(ApiEndpoints.IMAGE_BASE_URL + items.get(position).getToPhoto())
                            .resize(150, 150).transform(new ImageTransform()).into(rowViewHolder.profilePic);
                }

                // Visibility is set in both branches because row views are recycled. A row that
                // hid this field for one item must show it again for the next; the note below
                // follows the same pattern.
                if(items.get(position).getToUser().equalsIgnoreCase("null")||items.get(position).getToUser().equalsIgnoreCase("")){
                    rowViewHolder.userMobile.setVisibility(View.GONE);
                }
                else{
                    rowViewHolder.userMobile.setVisibility(View.VISIBLE);
                    rowViewHolder.userMobile.setText("Transfer To: "+items.get(position).getToUser());
                }
                if(items.get(position).getNote().equalsIgnoreCase("null")||items.get(position).getNote().equalsIgnoreCase("")){
                    rowViewHolder.noteText.setVisibility(View.GONE);


                }
                else {

                    rowViewHolder.noteText.setVisibility(View.VISIBLE);
                    rowViewHolder.noteText.setText("Note : " + items.get(position).getNote());
                }
                // The tap uses the position captured at bind time to look up its item in items.
                rowViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), TransactionDetails.class);
                        intent.putExtra("Transactionid", items.get(position).getTransactionId());
                        // The image extra is added only for a usable to_photo, as a full URL with
                        // IMAGE_BASE_URL prepended; otherwise TransactionDetails keeps its "00"
                        // default.
                        if (!items.get(position).getToPhoto().equalsIgnoreCase("") && !items.get(position).getToPhoto().equalsIgnoreCase("null")) {

                            intent.putExtra("image", ApiEndpoints.IMAGE_BASE_URL + items.get(position).getToPhoto());
                        }
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                Log.e("TransactionHistoryActiv", "onBindViewHolder: " + e.getMessage());
            }
        }


        /**
         * Caches the row's views so onBindViewHolder does not search the layout on every bind.
         */
        public class TransactionViewHolder extends RecyclerView.ViewHolder {
            CustomTextView username, transactionIdText, amountText, dateTimeText, noteText,userMobile;
            ImageView profilePic;
            LinearLayout container;

            public TransactionViewHolder(View view) {
                super(view);
                this.username = (CustomTextView) view.findViewById(R.id.username);
                this.userMobile = (CustomTextView) view.findViewById(R.id.usermobile);
                this.transactionIdText = (CustomTextView) view.findViewById(R.id.transactionid);
                this.dateTimeText = (CustomTextView) view.findViewById(R.id.datetime);
                this.amountText = (CustomTextView) view.findViewById(R.id.amount);
                this.noteText = (CustomTextView) view.findViewById(R.id.note);
                this.profilePic = (ImageView) view.findViewById(R.id.profilepic);
                this.container = (LinearLayout) view.findViewById(R.id.linearlayout);
            }

        }

        @Override
        public Filter getFilter() {

            // One filter instance is created on first use and reused for every later query.
            if (filter == null) filter = new TransactionFilter();
            return filter;
        }

        /**
         * Matches a case-insensitive substring of from_user only. As with any Filter,
         * performFiltering runs on a worker thread and publishResults on the UI thread.
         */
        class TransactionFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty query restores allItems. For example, typing "ra" becomes "RA"
                // and matches sender "Rahul" through "RAHUL", while clearing the box shows every
                // row again.
                if (constraint != null && constraint.length() > 0) {
                    constraint = constraint.toString().toUpperCase();
                    ArrayList<ReceiveRequestItem> filterItems = new ArrayList<ReceiveRequestItem>();
                    for (int i = 0; i < allItems.size(); i++) {

                        if (allItems.get(i).getFromUser().toUpperCase().contains(constraint)) {
                            // Each match is added as a new ReceiveRequestItem built from the same
                            // seven fields in constructor order.
                            ReceiveRequestItem item = new ReceiveRequestItem(allItems.get(i).getTransactionId(),
                                    allItems.get(i).getFromUser(), allItems.get(i).getAmount(),
                                    allItems.get(i).getCreatedAt(), allItems.get(i).getNote(), allItems.get(i).getToPhoto(),allItems.get(i).getToUser());
                            filterItems.add(item);
                        }
                    }

                    results.count = filterItems.size();

                    results.values = filterItems;
                } else {
                    results.count = allItems.size();
                    results.values = allItems;
                }

                return results;

            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps the displayed list and redraws every row. allItems is untouched, so later
                // queries still search the full set.
                items = (ArrayList<ReceiveRequestItem>) results.values;
                notifyDataSetChanged();

            }
        }

    }
}
