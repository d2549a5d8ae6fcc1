/*
 * Lets the user choose which KYC proof to update from a spinner and shows the matching form
 * fragment in frameLayout. Position 1 shows AadhaarCardFragment and position 2 shows
 * PanCardFragment. Position 0 is the "Select Proof" prompt and leaves the frame unchanged.
 */
package com.torvonex.app.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Fragments.AadhaarCardFragment;
import com.torvonex.app.Fragments.PanCardFragment;
import com.torvonex.app.R;

import java.util.ArrayList;

public class NewKycDocuments extends AppCompatActivity {

    Spinner proofSpinner;
    FrameLayout frameLayout;
    private ArrayList<String> proofOptions;
    private ArrayAdapter proofAdapter;
    private FragmentTransaction fragmentTransaction;
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_kyc_documents);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Update KYC Details");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        proofSpinner = (Spinner) findViewById(R.id.spn_proof);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);

        proofOptions = new ArrayList<>();
        // The order of these entries sets the positions tested in onItemSelected, so inserting an
        // option shifts which fragment each choice opens.
        proofOptions.add("Select Proof");
        proofOptions.add("Aadhaar Card");
        proofOptions.add("Pan Card");

        proofAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, proofOptions);
        proofSpinner.setAdapter(proofAdapter);
        ActivityHelper helper = new ActivityHelper(this);
        helper.init();

        proofSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Each pick builds a new fragment that replaces whatever frameLayout holds, so
                // switching back and forth throws away anything typed into the earlier form. The
                // spinner also reports its first position 0, which matches neither check.
                if (position == 1) {
                    currentFragment = new AadhaarCardFragment();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frameLayout, currentFragment);
                    fragmentTransaction.commit();
                }
                if (position == 2) {
                    currentFragment = new PanCardFragment();
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frameLayout, currentFragment);
                    fragmentTransaction.commit();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
