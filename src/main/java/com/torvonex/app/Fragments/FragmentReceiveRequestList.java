/*
 * Fetches a list of requests from the list endpoint, keeps only entries whose status is "0", and
 * shows them in a RecyclerView through the inner RequestAdapter. The fragment's requests list is
 * the same object the adapter draws from. Both fetch paths (responseListener for the first load
 * and swipe refresh, and loadRequests after a reject) only append to it, so each starts from a new
 * or cleared list. A row's reject button posts status "2" for that entry and then reloads. Its
 * accept button posts to the transfer endpoint and, on success, opens ConfirmTransactionActivity
 * with the row's amount, mobile and note. Every network callback first checks isAdded, and the
 * progress dialogs are dismissed inside those callbacks.
 */
package com.torvonex.app.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import com.torvonex.app.Activity.ConfirmTransactionActivity;
import com.dialog.view.info.DialogBuilder;
import com.dialog.view.info.listener.DialogClickListener;
import com.torvonex.app.Activity.Dashboard;
import com.torvonex.app.Constants.ApiEndpoints;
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

public class FragmentReceiveRequestList extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Backing list for the rows. It is handed by reference to every RequestAdapter, so adding to
     * or clearing it here changes what the adapter shows after the next notify.
     */
    private ArrayList<ReceiveRequestItem> requests;
    private ArrayList<String> names;
    /**
     * loadingDialog covers list fetches and gets a new instance on each fetch. actionDialog covers
     * one reject or accept call. Callbacks dismiss whichever instance the field holds when they
     * run.
     */
    private ProgressDialog loadingDialog,actionDialog;
    /**
     * Replaced by a new Volley queue on each onCreateView and swipe-refresh fetch, and the list
     * request is added to that new queue.
     */
    private RequestQueue requestQueue;
    private StringRequest request;
    private String listUrl = ApiEndpoints.REQUEST_LIST_URL;
    private String transferUrl = ApiEndpoints.TRANSFER_URL;
    private View rootView;
    private RequestAdapter adapter;
    private CustomTextView noRequestText;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Shared by the first load and by swipe refresh. On success it builds a new
     * LinearLayoutManager and a new RequestAdapter each time.
     */
    Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // getString and getActivity need the fragment attached, so a response that arrives
            // after detachment is dropped here before any view or resource is touched.
            if (!isAdded()) return;
            try {
                Log.d("Output", "data response" + response);
                // Dismissed before parsing, so a JSONException below still leaves the dialog
                // closed.
                loadingDialog.dismiss();
                JSONObject object = new JSONObject(response);
                // Expects a top-level object with a data object inside it, whose status key holds
                // a boolean. A missing key or a wrong type throws JSONException and the adapter is
                // not rebuilt.
                JSONObject data = object.getJSONObject(getString( R.string.data));
                if (data.getBoolean( getString( R.string.status))) {

                    JSONArray array = data.getJSONArray( getString( R.string.requests));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject entry = array.getJSONObject(i);
                        // getString coerces the value, so a numeric 0 in the JSON also reads as
                        // "0". For example, entry statuses "0", "2", "0" give two rows.
                        if(entry.getString(getString( R.string.status)).equalsIgnoreCase("0")) {
                            // Each field is read with getString, so one missing key throws and
                            // stops the loop. Entries added before that point stay in requests.
                            requests.add(new ReceiveRequestItem(entry.getString(getString( R.string.key_id)), entry.getString(getString( R.string.name)), entry.getString(getString( R.string.amount)), entry.getString(getString( R.string.key_created_at)), entry.getString(getString( R.string.note)), entry.getString(getString( R.string.key_photo)),entry.getString(getString( R.string.key_mobile)),entry.getString(getString( R.string.status)) , entry.getString(getString( R.string.key_send_at))));
                        }
                    }
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    // Replaces any earlier adapter on the same RecyclerView. It wraps the
                    // fragment's requests list rather than a copy.
                    adapter = new RequestAdapter(getActivity(), requests);
                    recyclerView.setAdapter(adapter);
                } else {
                    // Reached only when the server reports status false. A true status with no "0"
                    // entries leaves an empty list and this text as it was.
                    noRequestText.setVisibility(View.VISIBLE);
                    noRequestText.setText(getString( R.string.no_request));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Only closes the loading dialog. The list, the adapter and the no-request text stay as they
     * were.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (!isAdded()) return;
            loadingDialog.dismiss();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_request_list, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.request_list);
        setHasOptionsMenu(true);
        // A new list on each view creation. Any adapter built afterwards holds this same instance.
        requests = new ArrayList<>();
        names = new ArrayList<>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.lv_response);
        noRequestText=(CustomTextView)rootView.findViewById(R.id.tv_no_inquiries);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The refetch runs 1000 ms after the pull. The refresh spinner is stopped
                        // at that moment, and the loading dialog then shows progress.
                        swipeRefresh.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefresh.setRefreshing(false);
                                // Cleared before refetching because the response listener only
                                // appends; the shown rows go with it.
                                requests.clear();
                                // adapter stays null until a successful fetch has built one, so
                                // the notify is skipped before then.
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                loadingDialog = new ProgressDialog(getActivity());
                                loadingDialog.setMessage(getString(R.string.loading));
                                loadingDialog.setCancelable(false);
                                requestQueue = Volley.newRequestQueue(getActivity());
                                loadingDialog.show();
                                // Same GET as the first load, and it reuses responseListener,
                                // which rebuilds the adapter on success.
                                request = new StringRequest(Request.Method.GET, listUrl, responseListener, errorListener) {
                                    @Override
                                    public Map<String, String> getHeaders() {
                                        Map<String, String> params = new HashMap<>();
                                        // Dashboard.authToken is read when Volley asks for the
                                        // headers at send time, not when this request object is
                                        // created.
                                        params.put(getString( R.string.token), Dashboard.authToken);
                                        return params;
                                    }
                                };
                               requestQueue.add(request);
                            }
                        }, 1000);
                    }
                }
        );
        swipeRefresh.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2);
        // Initial load. It runs on every onCreateView, so each new view starts with a fresh, empty
        // list and a new fetch.
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.setCancelable(false);
        requestQueue = Volley.newRequestQueue(getActivity());
        loadingDialog.show();
        request = new StringRequest(Request.Method.GET, listUrl, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put(getString( R.string.token), Dashboard.authToken);
                return params;
            }
        };
        // No retry policy is set on this request, so it uses Volley's default policy.
        requestQueue.add(request);
        return rootView;

    }



    /**
     * Binds ReceiveRequestItem rows to the responselistrequest layout and wires each row's reject
     * and accept buttons to their own POST calls. items is the fragment's requests list itself, so
     * the handlers below can clear it directly.
     */
    public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.RequestViewHolder> {
        Context context;
        LayoutInflater inflater;
        ArrayList<ReceiveRequestItem> items;
        RequestQueue queue;

        public RequestAdapter(Context context, ArrayList<ReceiveRequestItem> items) {
            this.context = context;
            this.items = items;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            queue = Volley.newRequestQueue(context);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int i) {
            // The id is the adapter position itself, e.g. the third row has id 2.
            return i;
        }


        @Override
        public FragmentReceiveRequestList.RequestAdapter.RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RequestViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public RequestViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // Uses the parent's context with attachToRoot false, because RecyclerView attaches the
            // row view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.responselistrequest, parent, false);
            return new RequestViewHolder(view);
        }

        /**
         * position is captured when the row is bound. It is read from items again on click and
         * when the server answers, so it refers to whichever item holds that index at that moment.
         */
        public void bindItem(RequestViewHolder holder, final int position) {
            holder.amountText.setText(items.get(position).getAmount());
            holder.usernameText.setText(items.get(position).getName());
            holder.mobileText.setText(items.get(position).getMobile());
            // The request id is shown here. The reject call also appends it to the status URL.
            holder.transactionIdText.setText(items.get(position).getId());
            holder.dateTimeText.setText(items.get(position).getCreatedAt());

            holder.rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation first. Only the positive button starts the call; the
                    // negative button and a cancel do nothing.
                    new DialogBuilder(getActivity())
                            .setTitle(R.string.areyousure)
                            .setMessage("Delete ?")
                            .setHeaderColor(R.color.colorPrimary)
                            .setDialogIcon(R.drawable.ic_dialog_info, R.color.white)
                            .setCancelable(true)
                            .setPositiveButtonText(getString( R.string.dialog_yes_button))
                            .setPositiveButtonBackgroundColor(R.color.colorPrimary)
                            .setPositiveButtonTextColor(R.color.white)
                            .setNegativeButtonText(getString( R.string.dialog_no_button))
                            .setNegativeButtonBackgroundColor(R.color.colorPrimary)
                            .setNegativeButtonTextColor(R.color.white)
                            .setPositiveButtonClick(new DialogClickListener() {
                                @Override
                                public void onClick() {
                                    // Indeterminate false and cancelable false, so the user cannot
                                    // dismiss it. It stays up until one of the callbacks below
                                    // closes it.
                                    actionDialog = ProgressDialog.show(getActivity(),
                                            getString(R.string.please_wait),
                                            getString(R.string.reject), false, false);
                                    // Replaces the dialog's content with progress_fragment_dialog
                                    // and makes the window background transparent, so only that
                                    // layout is visible.
                                    actionDialog.setContentView(R.layout.progress_fragment_dialog);
                                    actionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // The item id is appended straight onto REQUEST_STATUS_URL, e.g. id 57 posts to
            // REQUEST_STATUS_URL + "57".
            StringRequest request=new StringRequest(Request.Method.POST, ApiEndpoints.REQUEST_STATUS_URL+items.get(position).getId(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!isAdded()) return;
                    try {
                        JSONObject object = new JSONObject(response);
                        JSONObject data = object.getJSONObject(getString(R.string.data));
                        if (data.getBoolean(getString(R.string.status))) {
                              actionDialog.dismiss();
                            // The items list is the same list as requests, so this empties it
                            // before loadRequests appends the fresh result, and the shown rows go
                            // with it.
                            items.clear();
                            notifyDataSetChanged();
                            // loadRequests refills the list from the server's current data. The
                            // rejected entry drops out once the server no longer reports it with
                            // status "0".
                            loadRequests();
                        } else {
                            // On a false status, the server's errors text is shown and the list is
                            // left unchanged.
                            ToastHelper.showToast(data.getString(getString(R.string.errors)), getActivity());
                            actionDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        // A body that cannot be parsed as expected gets the generic try-later
                        // message instead of the server text.
                        ValidationUtils.showMessage(getActivity(), getString(R.string.try_latter));
                        actionDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) return;
                    // Network or HTTP failures show the same generic message and leave the list
                    // untouched.
                    ToastHelper.showToast(getString(R.string.try_latter), getActivity());
                    actionDialog.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put(getString(R.string.token), Dashboard.authToken);
                    return params;
                }

                // Status "2" marks the request as rejected
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put(getString(R.string.status),"2");
                    return params;

                }
            };
                        AppController.getInstance().addToRequestQueue(request);
                        // The policy is set on the same request object right after it is queued:
                        // 90000 ms first timeout and one retry. With a 1.0 multiplier, Volley's
                        // retry timeout grows to 90000 + 90000 × 1.0 = 180000 ms.
                        request.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));

                                }
                            })
                            .setNegativeButtonClick(new DialogClickListener() {
                                @Override
                                public void onClick() {

                                }
                            })
                            .show();

                }
            });
            holder.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same confirm-then-act flow as reject, but the positive button starts a
                    // transfer call.
                    new DialogBuilder(getActivity())
                            .setTitle(R.string.areyousure)
                            .setMessage(R.string.transfermessage)
                            .setHeaderColor(R.color.colorPrimary)
                            .setDialogIcon(R.drawable.ic_dialog_info, R.color.white)
                            .setCancelable(true)
                            .setPositiveButtonText(getString( R.string.dialog_yes_button))
                            .setPositiveButtonBackgroundColor(R.color.colorPrimary)
                            .setPositiveButtonTextColor(R.color.white)
                            .setNegativeButtonText(getString( R.string.dialog_no_button))
                            .setNegativeButtonBackgroundColor(R.color.colorPrimary)
                            .setNegativeButtonTextColor(R.color.white)
                            .setPositiveButtonClick(new DialogClickListener() {
                                @Override
                                public void onClick() {
                                    actionDialog = ProgressDialog.show(getActivity(),
                                            getString(R.string.please_wait),
                                            getString(R.string.transfering), false, false);
                                    // This POST sends only the token header and no row data. The
                                    // row's details go to the next screen instead.
                                    StringRequest request=new StringRequest(Request.Method.POST, transferUrl, new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            if (!isAdded()) return;
                                            try {
                                                JSONObject object = new JSONObject(response);
                                                JSONObject data = object.getJSONObject(getString(R.string.data));
                                                if (data.getBoolean(getString(R.string.status))) {
                                                    actionDialog.dismiss();
                                                    ToastHelper.showToast(getString(R.string.otp_sent_tonumber), getActivity());
                                                    // Amount, mobile and note go under the Amount, user
                                                    // and message keys. They are read from items at the
                                                    // captured position when the response arrives.
                                                    Intent intent=new Intent(getActivity(), ConfirmTransactionActivity.class);
                                                    intent.putExtra( getString( R.string.Amount), items.get(position).getAmount());
                                                    intent.putExtra(getString(R.string.user), items.get(position).getMobile());
                                                    intent.putExtra(getString(R.string.message), items.get(position).getNote());
                                                    startActivity(intent);
                                                    // The host activity is finished after the next
                                                    // screen starts, so going back does not return to
                                                    // this list.
                                                    getActivity().finish();
                                                } else {
                                                    ToastHelper.showToast(data.getString(getString(R.string.errors)), getActivity());
                                                    actionDialog.dismiss();
                                                }
                                            } catch (JSONException e) {
                                                ValidationUtils.showMessage(getActivity(), getString(R.string.try_latter));
                                                actionDialog.dismiss();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            if (!isAdded()) return;
                                            ToastHelper.showToast(getString(R.string.try_latter), getActivity());
                                            actionDialog.dismiss();
                                        }
                                    }) {
                                        @Override
                                        public Map<String, String> getHeaders() {
                                            Map<String, String> params = new HashMap<>();
                                            params.put(getString(R.string.token), Dashboard.authToken);
                                            return params;
                                        }

                                        @Override
                                        protected Map<String, String> getParams() {
                                            // An empty map makes Volley send the POST with no
                                            // body.
                                            Map<String, String> params = new HashMap<>();
                                            return params;
                                        }
                                    };
                                    AppController.getInstance().addToRequestQueue(request);
                                    // Same 90000 ms, one-retry policy as the reject call.
                                    request.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
                                }
                            })
                            .setNegativeButtonClick(new DialogClickListener() {
                                @Override
                                public void onClick() {

                                }
                            })
                            .show();

                }
            });

            // The photo value is appended to IMAGE_BASE_URL with nothing added between them.
            Picasso.with(getActivity()).load(ApiEndpoints.IMAGE_BASE_URL+items.get(position).getPhoto()).
                    resize(150, 150).
                    transform(new ImageTransform()).
                    into(holder.profileImage);
        }

        /**
         * Looks up the row's views once per inflated layout, so bindItem only sets texts,
         * listeners and the image.
         */
        public class RequestViewHolder extends RecyclerView.ViewHolder {
            TextView usernameText;
            TextView mobileText;
            TextView transactionIdText;
            TextView dateTimeText;
            TextView amountText;
            ImageView profileImage;
            Button rejectButton;
            Button acceptButton;

            public RequestViewHolder(View view) {
                super(view);
                usernameText = (TextView) view.findViewById(R.id.username);
                mobileText = (TextView) view.findViewById(R.id.usermobile);
                transactionIdText = (TextView) view.findViewById(R.id.transactionid);
                dateTimeText = (TextView) view.findViewById(R.id.datetime);
                amountText = (TextView) view.findViewById(R.id.amount);
                profileImage = (ImageView) view.findViewById(R.id.profilepic);
                rejectButton = (Button) view.findViewById(R.id.reject);
                acceptButton = (Button) view.findViewById(R.id.accept);
            }

        }
    }

    /**
     * Reloads the list after a reject. It parses and filters like responseListener, but it queues
     * the request on AppController and sets a 90000 ms, one-retry policy. Callers must clear
     * requests first, because the handler only appends.
     */
    public void loadRequests() {
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(getString( R.string.loading));
        loadingDialog.setCancelable(false);
        requestQueue = Volley.newRequestQueue(getActivity());
        loadingDialog.show();
        StringRequest request = new StringRequest(Request.Method.GET, listUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                try {
                    // Dismissed before parsing, as in responseListener, so a parse failure still
                    // closes the dialog.
                    loadingDialog.dismiss();
                    JSONObject object = new JSONObject(response);
                    JSONObject data = object.getJSONObject(getString( R.string.data));
                    if (data.getBoolean( getString( R.string.status))) {

                        JSONArray array = data.getJSONArray( getString( R.string.requests));
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject entry = array.getJSONObject(i);
                            // Same status "0" filter as the first load, e.g. statuses "0", "1"
                            // give one row.
                            if(entry.getString(getString( R.string.status)).equalsIgnoreCase("0")) {
                                requests.add(new ReceiveRequestItem(entry.getString(getString( R.string.key_id)), entry.getString(getString( R.string.name)), entry.getString(getString( R.string.amount)), entry.getString(getString( R.string.key_created_at)), entry.getString(getString( R.string.note)), entry.getString(getString( R.string.key_photo)),entry.getString(getString( R.string.key_mobile)),entry.getString(getString( R.string.status)) , entry.getString(getString( R.string.key_send_at))));
                            }
                        }
                        // No layout manager is set here. The only caller is the reject handler,
                        // which runs after responseListener has already set one.
                        adapter = new RequestAdapter(getActivity(), requests);
                        recyclerView.setAdapter(adapter);
                    } else {
                        // Only a false server status shows this text. An empty filtered list does
                        // not.
                        noRequestText.setVisibility(View.VISIBLE);
                        noRequestText.setText(getString( R.string.no_request));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                // Failure only closes the dialog. Because the caller already cleared the list, the
                // rows stay empty.
                loadingDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put(getString( R.string.token), Dashboard.authToken);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
        // The policy is applied after queueing, as in the row actions: 90000 ms first timeout and
        // one retry.
        request.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));

    }

}
