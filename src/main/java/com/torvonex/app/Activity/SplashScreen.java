/*
 * Opens the app with a full-screen splash, then hands off after a fixed delay. onCreate hides the
 * title bar before setting content and opens the TorvoNex and MpinFile preference files. It adds
 * SplashFragment to the container and posts one delayed Runnable on a Handler. That Runnable reads
 * the network state and both files, starts the chosen screen and finishes this one, so back does
 * not return to the splash.
 */
package com.torvonex.app.Activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.torvonex.app.R;
import com.torvonex.app.newpinlock.Pin_lock;

/**
 * Shows the splash fragment for splashDelay ms, then routes. With no active network it goes to
 * NoInternetPage. With a network it goes to Dashboard if a "token" key exists in the TorvoNex
 * preferences (through the PIN lock when a PIN is set), and to LoginActivity otherwise.
 */
public class SplashScreen extends AppCompatActivity {

    /**
     * 3,000 ms, the wait before the routing Runnable runs.
     */
    private static int splashDelay = 3000;
    SplashFragment splashFragment;
    SharedPreferences mpinPrefs, appPrefs;
    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    static String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must come before setContentView; Android throws if it is called after
        // content has been added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        appPrefs = getSharedPreferences("TorvoNex", MODE_PRIVATE);
        packageName = getPackageName();
        mpinPrefs = getApplicationContext().getSharedPreferences("MpinFile", MODE_PRIVATE);

        splashFragment = new SplashFragment();
        fragmentManager = getFragmentManager();
        transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.container, splashFragment, null);
        transaction.commit();

        // The Handler is created on the main thread in onCreate, so the Runnable runs on that
        // thread and can start activities directly.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                fragmentManager = getFragmentManager();
                transaction = fragmentManager.beginTransaction();
                transaction.remove(splashFragment);
                Intent i;
                ConnectivityManager cm =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when there is no default network, and that
                // counts as offline here.
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnected();
                if (isConnected) {

                    if (appPrefs.contains("token")) {
                        // A user who has set a PIN passes the PIN lock on the way to Dashboard.
                        i = new Intent(SplashScreen.this, mpinPrefs.contains("mpin") ? Pin_lock.class : Dashboard.class);
                    } else {
                        i = new Intent(SplashScreen.this, LoginActivity.class);
                    }
                } else {
                    i = new Intent(SplashScreen.this, NoInternetPage.class);
                }
                startActivity(i);
                finish();
            }
        }, splashDelay);

    }

    /**
     * Static nested so the framework can re-create the fragment through its no-argument
     * constructor.
     */
    public static class SplashFragment extends Fragment {
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the view to the container
            // itself.
            return inflater.inflate(R.layout.splash, container, false);
        }
    }
}
