/*
 * Lists the user's past recharges from a server request, lets the user filter them by mobile
 * number, and opens RechargeDetail for a tapped row. onCreate sends an authenticated GET request.
 * A swipe-to-refresh sends the same request again after clearing the list. Both paths share
 * responseListener, which appends each order to the activity's transactions list and attaches a
 * new TransactionAdapter. That adapter holds a reference to the same list as its full data set.
 * The search box drives the adapter's filter, which swaps in a filtered copy for display and
 * leaves the full list unchanged.
 */
package com.torvonex.app.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.torvonex.app.model.ReceiveRequestItem;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeHistory extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * The one list that responses append to. Each new adapter receives it by reference, so
     * clearing it also empties the adapter's full data set.
     */
    private ArrayList<ReceiveRequestItem> transactions;
    private ArrayList<String> labels;
    /**
     * Stays null until the first successful response, so code that reaches it must either check
     * for null or run after the list is filled.
     */
    private TransactionAdapter adapter;
    private SearchView searchView;
    private ProgressDialog progressDialog;
    private RequestQueue requestQueue;
    private CustomTextView noTransactionsView;
    private StringRequest historyRequest;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Only closes the loading dialog; a failed load shows no message and leaves the list as it
     * was.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            progressDialog.dismiss();
        }
    };
    /**
     * Shared by the first load and every refresh. It needs progressDialog, transactions and
     * recyclerView to be set up by onCreate before a response can arrive.
     */
    Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                // Writes the whole raw response body to the log at error level under the tag
                // RechargeHistory.
                Log.e("RechargeHistory", "onResponse: " + response);
                progressDialog.dismiss();
                JSONObject jsonObject = new JSONObject(response);
                JSONObject dataObject = jsonObject.getJSONObject(getString(R.string.data));
                // The boolean status inside data decides the path. When it is false, the
                // no-transactions message is shown and the list is not touched.
                boolean success = dataObject.getBoolean(getString(R.string.status));
                if (success) {
                    // Each order becomes one item, with eleven string fields read in the order the
                    // constructor takes them. A missing key in any order throws, so that order and
                    // every order after it are dropped, while items added before it remain.
                    JSONArray array = dataObject.getJSONArray(getString(R.string.key_orders));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        transactions.add(new ReceiveRequestItem(object.getString(getString(R.string.key_id)),
                                object.getString(getString(R.string.key_orderid)),
                                object.getString(getString(R.string.service_type)),
                                object.getString(getString(R.string.service_providers)),
                                object.getString(getString(R.string.key_mobile_number)),
                                object.getString(getString(R.string.status)),
                                object.getString(getString(R.string.key_completed_on)),
                                object.getString(getString(R.string.key_track_id))
                                , object.getString(getString(R.string.key_process_status)),
                                object.getString(getString(R.string.key_coins)),
                                object.getString(getString(R.string.amount))

                        ));
                    }
                    // A new layout manager and adapter are built on every successful response.
                    // When status is true but the orders array is empty, an empty list is shown
                    // instead of the no-transactions message.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(RechargeHistory.this, LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    adapter = new TransactionAdapter(RechargeHistory.this, transactions);
                    recyclerView.setAdapter(adapter);
                } else {
                    noTransactionsView.setVisibility(View.VISIBLE);
                    noTransactionsView.setText(getString(R.string.no_transactions));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        new ActivityHelper(this).init();
        transactions = new ArrayList<>();
        labels = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.lv_response);
        noTransactionsView = (CustomTextView) findViewById(R.id.tv_no_inquiries);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        // Refresh waits 500 ms, stops the swipe spinner, clears the list, and then sends the same
        // GET request with a new dialog and a new request queue.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        // The list is cleared first so the response does not append duplicates
                        // after the old rows. The adapter shares it, so it is told at once.
                        transactions.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        progressDialog = new ProgressDialog(RechargeHistory.this);
                        progressDialog.setMessage(getString(R.string.loading));
                        progressDialog.setCancelable(false);
                        // Each refresh creates its own new Volley queue instead of using the one
                        // from onCreate.
                        requestQueue = Volley.newRequestQueue(RechargeHistory.this);
                        progressDialog.show();
                        historyRequest = new StringRequest(Request.Method.GET, ApiEndpoints.RECHARGE_HISTORY_URL, responseListener, errorListener) {
                            @Override
                            public Map<String, String> getHeaders() {
                                Map<String, String> headers = new HashMap<String, String>();
                                headers.put(getString(R.string.token), Dashboard.authToken);
                                return headers;
                            }
                        };
                        requestQueue.add(historyRequest);
                    }
                }, 500);
            }
        });
        // The swipe spinner cycles through these two colour resources.
        refreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2);
        // The dialog cannot be cancelled, so it blocks the screen until responseListener or
        // errorListener dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        requestQueue = Volley.newRequestQueue(this);
        progressDialog.show();
        // The token from Dashboard is sent under a header name taken from a string resource, the
        // same as in the refresh request.
        historyRequest = new StringRequest(Request.Method.GET, ApiEndpoints.RECHARGE_HISTORY_URL, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(getString(R.string.token), Dashboard.authToken);
                return headers;
            }
        };
        requestQueue.add(historyRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.transactiionmenu, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    // Filtering only runs when the list has rows, which means a response has
                    // already built the adapter. Any exception inside the filter call is caught
                    // and ignored, and the query change still reports as handled.
                    if (!transactions.isEmpty()) {
                        adapter.getFilter().filter(newText);
                    }
                } catch (Exception e) {

                }

                return true;
            }

        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    /**
     * Holds two list references. allTransactions always points at the full list from the activity.
     * transactions starts as that same list, and after each filter pass it points at the filter's
     * result.
     */
    public class TransactionAdapter extends RecyclerView.Adapter implements Filterable {
        Context context;
        ArrayList<ReceiveRequestItem> transactions;
        ArrayList<ReceiveRequestItem> allTransactions;
        LayoutInflater inflater;
        RequestQueue requestQueue;
        TransactionFilter filter;

        public TransactionAdapter(Context context, ArrayList<ReceiveRequestItem> transactions) {
            this.context = context;
            this.transactions = transactions;
            this.allTransactions = transactions;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Creates its own Volley queue for the given context.
            requestQueue = Volley.newRequestQueue(context);
        }

        @Override
        public int getItemCount() {
            // Counts the list currently shown, so after filtering it gives the number of matches
            // and not the full total.
            return transactions.size();
        }

        @Override
        public long getItemId(int i) {
            // Uses the row position as the item id, so ids change whenever the filter changes the
            // order of rows.
            return i;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTransactionHolder(parent, viewType);
        }

        public TransactionViewHolder createTransactionHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recharge_response_row_list, parent, false);
            return new TransactionViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            TransactionViewHolder transactionViewHolder = (TransactionViewHolder) viewHolder;
            bindTransactionHolder(transactionViewHolder, position);
        }

        /**
         * Reads from the list currently shown, so while a filter is active, position refers to the
         * filtered list.
         */
        public void bindTransactionHolder(TransactionViewHolder holder, final int position) {
            holder.amountLabel.setText("₹ : " + transactions.get(position).getAmount());
            holder.mobileLabel.setText(transactions.get(position).getServiceProvider());
            holder.txnIdLabel.setText("Txn ID : " + transactions.get(position).getOrderId());
            holder.noteLabel.setText(transactions.get(position).getMobileNumber());
            // A process status stored as the text "null" in any case is shown as "Fail"; any other
            // value is shown as received.
            if (transactions.get(position).getProcessStatus().equalsIgnoreCase("null")) {
                holder.statusLabel.setText("Fail");
            } else {
                holder.statusLabel.setText(transactions.get(position).getProcessStatus());
            }
            // The service type is matched against icon string resources in any letter case. A type
            // that matches none of them, for example a metro order, falls back to the mobile icon.
            if (transactions.get(position).getServiceType().equalsIgnoreCase(getString(R.string.icon_mobile))) {
                holder.iconView.setImageResource(R.drawable.mobiles);
            } else if (transactions.get(position).getServiceType().equalsIgnoreCase(getString(R.string.icon_dth))) {
                holder.iconView.setImageResource(R.drawable.dth);
            } else if (transactions.get(position).getServiceType().equalsIgnoreCase(getString(R.string.icon_landline))) {
                holder.iconView.setImageResource(R.drawable.landline);
            } else if (transactions.get(position).getServiceType().equalsIgnoreCase(getString(R.string.icon_electricity))) {
                holder.iconView.setImageResource(R.drawable.electricity);
            } else if (transactions.get(position).getServiceType().equalsIgnoreCase(getString(R.string.icon_datacard))) {
                holder.iconView.setImageResource(R.drawable.datacard);
            } else if (transactions.get(position).getServiceType().equalsIgnoreCase(getString(R.string.icon_insurance))) {
                holder.iconView.setImageResource(R.drawable.insurance);
            } else if (transactions.get(position).getServiceType().equalsIgnoreCase(getString(R.string.icon_gas))) {
                holder.iconView.setImageResource(R.drawable.gas);
            } else if (transactions.get(position).getServiceType().equalsIgnoreCase(getString(R.string.icon_broadband))) {
                holder.iconView.setImageResource(R.drawable.broadband);
            } else {
                holder.iconView.setImageResource(R.drawable.mobiles);
            }

            // The listener keeps the bind-time position and reads the list again when the row is
            // tapped. It passes that item under the "Recharge" key that RechargeDetail reads.
            holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), RechargeDetail.class);
                    intent.putExtra("Recharge",transactions.get(position));
                    startActivity(intent);

                }
            });

        }


        /**
         * Holds the row's views, found once when the row is created. nameLabel and dateLabel are
         * looked up here but never set in bindTransactionHolder.
         */
        public class TransactionViewHolder extends RecyclerView.ViewHolder {
            CustomTextView mobileLabel, txnIdLabel, nameLabel;
            CustomTextView amountLabel, noteLabel, statusLabel, dateLabel;
            LinearLayout detailsLayout;
            ImageView iconView;

            public TransactionViewHolder(View v) {
                super(v);
                nameLabel = (CustomTextView) v.findViewById(R.id.username);
                mobileLabel = (CustomTextView) v.findViewById(R.id.usermobile);
                txnIdLabel = (CustomTextView) v.findViewById(R.id.transactionid);
                dateLabel = (CustomTextView) v.findViewById(R.id.datetime);
                amountLabel = (CustomTextView) v.findViewById(R.id.amount);
                noteLabel = (CustomTextView) v.findViewById(R.id.note);
                iconView = (ImageView) v.findViewById(R.id.profilepic);
                statusLabel = (CustomTextView) v.findViewById(R.id.status);
                detailsLayout = (LinearLayout) v.findViewById(R.id.linearlayout);
            }
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new TransactionFilter();
            }
            return filter;
        }

        class TransactionFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    String c = constraint.toString();
                    // Both the query and each mobile number are upper-cased, so "ab" matches
                    // "AB12".
                    c = c.toUpperCase();
                    final ArrayList<ReceiveRequestItem> list = new ArrayList<>();
                    // Case-insensitive match on the mobile number
                    for (int i = 0; i < allTransactions.size(); i++) {
                        if (allTransactions.get(i).getMobileNumber().toUpperCase().contains(c)) {
                            // Each match is added as a new item copied field by field, not as the
                            // original object, so a detail screen opened from a filtered row
                            // receives that copy.
                            list.add(new ReceiveRequestItem(allTransactions.get(i).getId(), allTransactions.get(i).getOrderId(),
                                    allTransactions.get(i).getServiceType(), allTransactions.get(i).getServiceProvider(), allTransactions.get(i).getMobileNumber(), allTransactions.get(i).getStatus(), allTransactions.get(i).getCompletedOn(), allTransactions.get(i).getTrackId(),
                                    allTransactions.get(i).getProcessStatus(), allTransactions.get(i).getCoins(), allTransactions.get(i).getAmount()));
                        }
                    }

                    results.count = list.size();
                    results.values = list;
                } else {
                    // A null or empty query restores the full list itself, not a copy.
                    results.count = allTransactions.size();
                    results.values = allTransactions;
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Makes the adapter's displayed list point at the filter result and redraws every
                // row. The activity's list and allTransactions are left unchanged.
                transactions = (ArrayList<ReceiveRequestItem>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
