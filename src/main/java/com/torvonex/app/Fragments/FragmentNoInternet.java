/*
 * Offers a retry screen for a lost connection. Tapping "try again" checks the active network and,
 * when it is connected, restarts Dashboard and closes the current activity. Otherwise it shows a
 * toast and stays on this screen.
 */
package com.torvonex.app.Fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonex.app.Activity.Dashboard;
import com.torvonex.app.R;

public class FragmentNoInternet extends Fragment {
    private TextView tryAgainText;

    /**
     * The action bar is shown as well as retitled, so it is visible even if the host had hidden
     * it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("No Internet");
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        View rootview = inflater.inflate(R.layout.fragmentnointernet,container,false);
        tryAgainText = (TextView)rootview.findViewById(R.id.tryagain);
        tryAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both getActivity calls assume the fragment is still attached when the click
                // arrives.
                ConnectivityManager connMgr = (ConnectivityManager)
                        getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when there is no default network, so the null
                // check also covers airplane mode.
                if (networkInfo != null && networkInfo.isConnected()) {

                    Intent intent=new Intent(getActivity(),Dashboard.class);
                    startActivity(intent);
                    // Finishing the host means pressing back from the new Dashboard does not
                    // return to this screen.
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(),"Check Your Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
