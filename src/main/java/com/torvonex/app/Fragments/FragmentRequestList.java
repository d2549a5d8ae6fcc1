/*
 * Shows the user's pending money requests as a vertical list and lets each one be deleted. The
 * first load and each swipe refresh send a GET with the token header to requestListUrl.
 * responseListener then parses the data object, keeps entries whose status is "0" and binds them
 * through a new RequestAdapter. That adapter wraps the same requestItems list the fragment fills,
 * so clearing either one clears both. Deleting a row posts status "2" for its id; on success the
 * list is cleared and loadRequests fetches it again through AppController's queue, reusing the
 * layout manager set earlier.
 */
package com.torvonex.app.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dialog.view.info.DialogBuilder;
import com.dialog.view.info.listener.DialogClickListener;
import com.torvonex.app.Activity.Dashboard;
import com.torvonex.app.CustomControls.CustomTextView;
import com.torvonex.app.R;
import com.torvonex.app.model.ReceiveRequestItem;
import com.torvonex.app.util.AppController;
import com.torvonex.app.util.ImageTransform;
import com.torvonex.app.util.ToastHelper;
import com.torvonex.app.util.ValidationUtils;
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

public class FragmentRequestList extends Fragment {
    private View rootView;
    /**
     * Backing list for every RequestAdapter created here, passed by reference rather than copied.
     * responseListener and loadRequests append to it, and both the refresh handler and the delete
     * handler clear it before a reload.
     */
    private ArrayList<ReceiveRequestItem> requestItems;
    private ArrayList<String> requestIds;
    private RequestAdapter requestAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private CustomTextView noRequestsView;
    /**
     * progressDialog is replaced by a new dialog before each load and dismissed by whichever
     * listener answers. rejectDialog covers a single delete call.
     */
    private ProgressDialog progressDialog, rejectDialog;

    /**
     * The first load and each refresh create a fresh Volley queue and keep the latest request in
     * stringRequest. loadRequests and deletes go through AppController's queue instead.
     */
    private RequestQueue requestQueue;
    private StringRequest stringRequest;
    /**
     * GET endpoint whose response holds the request array under data.
     */
    private String requestUrl = com.torvonex.app.Constants.ApiEndpoints.requestListUrl;
    private String inquiryUrl = com.torvonex.app.Constants.ApiEndpoints.inquiryUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_request_list, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.request_list));
        setHasOptionsMenu(true);

        requestItems = new ArrayList<>();
        requestIds = new ArrayList<>();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.lv_response);
        noRequestsView = (CustomTextView) rootView.findViewById(R.id.tv_no_inquiries);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull does not reload at once: the spinner stays for one second, then is
                // hidden, and the modal progress dialog takes over while the list is fetched
                // again.
                swipeRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                        // responseListener appends to requestItems, so the list must be emptied
                        // first or every refresh would duplicate the rows. The shown rows go with
                        // it.
                        requestItems.clear();
                        // The adapter only exists after a successful first response, so a pull
                        // made before that skips the notify.
                        if (requestAdapter != null) {
                            requestAdapter.notifyDataSetChanged();
                        }

                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(getString(R.string.loading));
                        progressDialog.setCancelable(false);
                        // Each refresh builds its own queue, but responses still arrive through
                        // the shared responseListener and errorListener fields.
                        requestQueue = Volley.newRequestQueue(getActivity());
                        progressDialog.show();
                        stringRequest = new StringRequest(Request.Method.GET, requestUrl, responseListener, errorListener) {

                            @Override
                            public Map<String, String> getHeaders() {
                                Map<String, String> headers = new HashMap<String, String>();
                                // The header name comes from a string resource, and its value is
                                // the token held statically on Dashboard, read when Volley sends
                                // the request.
                                headers.put(getString(R.string.token), Dashboard.authToken);
                                return headers;
                            }

                        };

                        requestQueue.add(stringRequest);
                    }
                }, 1000);
            }
        });

        // Scheme colors for animation
        swipeRefresh.setColorSchemeResources(
                R.color.refresh_progress_1,
                R.color.refresh_progress_2);

        // Initial load, run once per view creation. The dialog is built so the listeners have one
        // to dismiss; show is not called on this path.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        requestQueue = Volley.newRequestQueue(getActivity());

        stringRequest = new StringRequest(Request.Method.GET, requestUrl, responseListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(getString(R.string.token), Dashboard.authToken);
                return headers;
            }

        };

        // The request runs asynchronously, so the view is returned with no rows, and
        // responseListener fills the list later.
        requestQueue.add(stringRequest);

        return rootView;
    }

    /**
     * Fetches the list again after a delete. It expects requestItems to be empty already and the
     * RecyclerView to have a layout manager, which responseListener installed on the first
     * successful load; here only a new adapter over the same list is swapped in. Unlike
     * responseListener, it passes eight fields to ReceiveRequestItem and reads the photo key from
     * a string resource.
     */
    public void loadRequests(){
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        requestQueue = Volley.newRequestQueue(getContext());
        progressDialog.show();
        StringRequest loadRequest = new StringRequest(Request.Method.GET, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Responses can arrive after the fragment has been detached, when getString would
                // throw and getActivity returns null, so the callback stops here.
                if (!isAdded()) return;
                try {
                    progressDialog.dismiss();
                    // The body must be an object whose data member holds a status boolean and,
                    // when that is true, the request array. Any missing key throws JSONException,
                    // which is only printed; the dialog is already dismissed and the list stays as
                    // it was.
                    JSONObject jsonObject = new JSONObject(response).getJSONObject(getString(R.string.data));

                    if (jsonObject.getBoolean(getString(R.string.status))) {
                        JSONArray requestArray = jsonObject.getJSONArray(getString(R.string.key_send_request));

                        for (int i = 0; i < requestArray.length(); i++) {
                            JSONObject eachRequest = requestArray.getJSONObject(i);

                            // Filtering by status means a request deleted with status "2" drops
                            // out on the next load. For example, an array with statuses 0, 2, 0
                            // yields two rows.
                            if (eachRequest.getString(getString(R.string.status)).equalsIgnoreCase("0")) {

                                requestItems.add(new ReceiveRequestItem(
                                        eachRequest.getString(getString(R.string.key_id)),
                                        eachRequest.getString(getString(R.string.key_name)),
                                        eachRequest.getString(getString(R.string.amount)),
                                        eachRequest.getString(getString(R.string.key_created_at)),
                                        eachRequest.getString(getString(R.string.note)),
                                        eachRequest.getString(getString(R.string.key_photo)),
                                        eachRequest.getString(getString(R.string.key_mobile)),
                                        eachRequest.getString(getString(R.string.status))
                                ));
                            }
                        }
                        // A new adapter over the same list replaces the old one, so all rows are
                        // bound again.
                        requestAdapter = new RequestAdapter(getActivity(), requestItems);
                        recyclerView.setAdapter(requestAdapter);
                    } else {
                        // A false status from the server shows the empty-list message instead of
                        // rows.
                        noRequestsView.setVisibility(View.VISIBLE);
                        noRequestsView.setText(getString(R.string.no_request));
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
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(getString(R.string.token),
                        Dashboard.authToken);
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(loadRequest);
        // Volley's DefaultRetryPolicy here allows 90000 ms for a call, one retry and a multiplier
        // of 1.0, so the retry waits 90000 + 90000 × 1.0 = 180000 ms.
        loadRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
    }

    /**
     * Handles the first load and every swipe refresh. It dismisses the dialog, appends each status
     * "0" entry to requestItems, and then installs a vertical LinearLayoutManager and a new
     * adapter. loadRequests relies on that layout manager staying in place.
     */
    Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (!isAdded()) return;
            try {
                // Logs the full response body at error level under the class tag.
                Log.e("FragmentRequestList", "onResponse: " + response);
                progressDialog.dismiss();
                JSONObject jsonObject = new JSONObject(response).getJSONObject(getString(R.string.data));

                if (jsonObject.getBoolean(getString(R.string.status))) {

                    JSONArray requestArray = jsonObject.getJSONArray(getString(R.string.key_send_request));
                    for (int i = 0; i < requestArray.length(); i++) {
                        JSONObject eachRequest = requestArray.getJSONObject(i);
                        // only requests with status "0" are listed
                        if (eachRequest.getString(getString(R.string.status)).equalsIgnoreCase("0")) {
                            // The created-at value is passed twice, as the fourth and the ninth
                            // argument, and the photo field is read by the literal key photo.
                            ReceiveRequestItem item = new ReceiveRequestItem(
                                    eachRequest.getString(getString(R.string.key_id)),
                                    eachRequest.getString(getString(R.string.key_name)),
                                    eachRequest.getString(getString(R.string.amount)),
                                    eachRequest.getString(getString(R.string.key_created_at)),
                                    eachRequest.getString(getString(R.string.note)),
                                    eachRequest.getString("photo"),
                                    eachRequest.getString(getString(R.string.key_mobile)),
                                    eachRequest.getString(getString(R.string.status)),
                                    eachRequest.getString(getString(R.string.key_created_at))
                            );
                            requestItems.add(item);
                        }

                    }
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    requestAdapter = new RequestAdapter(getActivity(), requestItems);
                    recyclerView.setAdapter(requestAdapter);
                } else {
                    noRequestsView.setVisibility(View.VISIBLE);
                    noRequestsView.setText(getString(R.string.no_request));
                }

            } catch (JSONException e) {
                // A malformed body leaves the list unchanged, because the dialog was dismissed
                // before parsing began and nothing was added.
                e.printStackTrace();
            }

        }
    };

    /**
     * Errors only dismiss the dialog: no message is shown and the rows already shown stay.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (!isAdded()) return;
            progressDialog.dismiss();
        }
    };

    /**
     * Binds ReceiveRequestItem rows to the responselistrequest layout. items is the fragment's
     * requestItems itself, so items.clear in the delete handler also empties the fragment's list.
     */
    public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.RequestViewHolder> {
        Context context;
        ArrayList<ReceiveRequestItem> items;
        LayoutInflater inflater;
        RequestQueue requestQueue;

        public RequestAdapter(Context context, ArrayList<ReceiveRequestItem> items) {

            this.context = context;
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            requestQueue = Volley.newRequestQueue(context);

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they change whenever rows shift.
            return position;
        }

        /**
         * The layout's reject button is relabelled Delete and its accept button hidden, so each
         * row offers only deletion.
         */
        public class RequestViewHolder extends RecyclerView.ViewHolder {
            TextView usernameView, usermobileView, transactionIdView, datetimeView, amountView;
            ImageView profilePicView;
            Button rejectButton,acceptButton;

            public RequestViewHolder(View itemView) {
                super(itemView);

                usernameView = (TextView) itemView.findViewById(R.id.username);
                usermobileView = (TextView) itemView.findViewById(R.id.usermobile);
                transactionIdView = (TextView) itemView.findViewById(R.id.transactionid);
                datetimeView = (TextView) itemView.findViewById(R.id.datetime);

                amountView = (TextView) itemView.findViewById(R.id.amount);
                profilePicView = (ImageView) itemView.findViewById(R.id.profilepic);
                rejectButton = (Button) itemView.findViewById(R.id.reject);
                rejectButton.setText("Delete");
                acceptButton = (Button) itemView.findViewById(R.id.accept);
                acceptButton.setVisibility(View.GONE);

            }
        }

        @Override
        public RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.responselistrequest,
                    parent, false);
            return new RequestViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RequestViewHolder holder, final int position) {
            holder.amountView.setText(items.get(position).getAmount());
            holder.usernameView.setText(items.get(position).getName());
            holder.usermobileView.setText(items.get(position).getMobile());
            holder.transactionIdView.setText(items.get(position).getId());
            holder.datetimeView.setText(items.get(position).getCreatedAt());

            holder.rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the confirmation dialog's positive button sends the status change;
                    // cancelling or dismissing leaves the row untouched.
                    new DialogBuilder(getActivity())
                            .setTitle(R.string.areyousure).setMessage("Delete").setHeaderColor(R.color.colorPrimary)
                            .setDialogIcon(R.drawable.ic_dialog_info, R.color.white)
                            .setCancelable(true)
                            .setPositiveButtonText(getString(R.string.dialog_yes_button))
                            .setPositiveButtonBackgroundColor(R.color.colorPrimary)
                            .setPositiveButtonTextColor(R.color.white)
                            .setNegativeButtonText(getString(R.string.dialog_no_button))
                            .setNegativeButtonBackgroundColor(R.color.colorPrimary)
                            .setNegativeButtonTextColor(R.color.white)
                            .setPositiveButtonClick(new DialogClickListener() {
                                @Override
                                public void onClick() {
                                    // A non-cancelable progress dialog, with a custom layout and a
                                    // transparent window background, covers the call. Every
                                    // listener branch after the attachment check dismisses it. The
                                    // POST goes to REQUEST_STATUS_URL with the row's id appended
                                    // directly, with no separator added.
                                    rejectDialog = ProgressDialog.show(getActivity(),getString(R.string.please_wait),getString(R.string.reject), false, false);
                                    rejectDialog.setContentView(R.layout.progress_fragment_dialog);
                                    rejectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                                    // status "2" marks the request as rejected
                                    StringRequest rejectRequest = new StringRequest(com.android.volley.Request.Method.POST, com.torvonex.app.Constants.ApiEndpoints.REQUEST_STATUS_URL + items.get(position).getId(), new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            if (!isAdded()) return;
                                            try {
                                                JSONObject jsonObject = new JSONObject(response).getJSONObject(getString(R.string.data));

                                                // A true status means the server accepted the
                                                // change. The whole list is then emptied and fetched
                                                // again, rather than one row being removed locally.
                                                if (jsonObject.getBoolean(getString(R.string.status))) {
                                                    rejectDialog.dismiss();
                                                    // Clears the shared list before loadRequests refills
                                                    // it. Without this, every remaining row would appear
                                                    // twice. The shown rows go with it.
                                                    items.clear();
                                                    notifyDataSetChanged();
                                                    loadRequests();
                                                } else {
                                                    // If the errors key is missing, getString throws,
                                                    // and the JSONException branch below shows the
                                                    // generic message and dismisses the dialog instead.
                                                    ToastHelper.showToast(jsonObject.getString(getString(R.string.errors)), getActivity());
                                                    rejectDialog.dismiss();
                                                }

                                            } catch (JSONException e) {
                                                ValidationUtils.showMessage(getActivity(), getString(R.string.try_latter));
                                                rejectDialog.dismiss();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            if (!isAdded()) return;
                                            ToastHelper.showToast(getString(R.string.try_latter), getActivity());
                                            rejectDialog.dismiss();
                                        }
                                    }) {
                                        @Override
                                        public Map<String, String> getHeaders() {
                                            Map<String, String> headers = new HashMap<String, String>();
                                            headers.put(getString(R.string.token),
                                                    Dashboard.authToken);
                                            return headers;
                                        }

                                        @Override
                                        protected Map<String, String> getParams() {
                                            // Volley sends these parameters as a URL-encoded form
                                            // body for this POST.
                                            Map<String, String> map = new HashMap<String, String>();
                                            map.put(getString(R.string.status),"2");
                                            return map;
                                        }
                                    };

                                    AppController.getInstance().addToRequestQueue(rejectRequest);
                                    // Same policy as in loadRequests: 90000 ms per attempt and one
                                    // retry.
                                    rejectRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));

                                }
                            })
                            .setNegativeButtonClick(new DialogClickListener() {
                                @Override
                                public void onClick() {
                                    // nothing to do when the deletion is cancelled
                                }
                            })
                            .show();
                }
            });

            // The image URL is IMAGE_BASE_URL followed by the item's photo value. Picasso resizes
            // it to 150 by 150 pixels and applies ImageTransform before loading it into the
            // recycled holder's image view.
            Picasso.with(getActivity())
                    .load(com.torvonex.app.Constants.ApiEndpoints.IMAGE_BASE_URL + items.get(position).getPhoto())
                    .resize(150, 150)
                    .transform(new ImageTransform())
                    .into(holder.profilePicView);
        }
    }
}
