/*
 * Shows a fixed list of settings entries and opens the matching screen when one is tapped.
 * onCreate sets up the toolbar with an up button and builds the entry labels from string
 * resources. It hands the labels to a plain ArrayAdapter, and the click listener maps the tapped
 * position to an activity.
 */
package com.torvonex.app.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.R;

import java.util.ArrayList;

public class SettingActivity extends AppCompatActivity {



    /**
     * Entry labels in display order; onItemClick matches on each label's list position, not its
     * text.
     */
    private ArrayList<String> settingItems;
    private ListView listView;

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        ActivityHelper activityHelper = new ActivityHelper(this);
        activityHelper.init();

        prefs = getSharedPreferences("MpinFile", MODE_PRIVATE);
        listView = (ListView) findViewById(R.id.listviewsetting);

        // The order of these entries is the contract for onItemClick. Positions 0 to 6 map to
        // ForgetPassword (the password change by OTP), FaqActivity, PrivacyPolicy, TermsActivity, GrievancesRedressal, Howtouse
        // and DeactivateAccount. Reordering or inserting an entry means updating the positions
        // below.
        settingItems = new ArrayList<>();
        settingItems.add(getString(R.string.value_change_password));
        settingItems.add(getString(R.string.value_faqs));
        settingItems.add(getString(R.string.value_privacy_policy));
        settingItems.add(getString(R.string.value_terms_condition));
        settingItems.add(getString(R.string.key_grivince_redressal));
        settingItems.add(getString(R.string.key_how_use));
        settingItems.add(getString(R.string.value_deactivate_acc));


        // simple_list_item_1 shows each string as a single text row.
        final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, settingItems);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each position test is separate, but the positions differ, so at most one screen
                // starts per tap; a position outside 0 to 6 does nothing.
                if (position == 0) {
                    // The intents are built with the application context but started through this
                    // activity, so the new screens go on this activity's back stack.
                    Intent intent = new Intent(getApplicationContext(), ForgetPassword.class);
                    startActivity(intent);
                }
                if (position == 1) {
                    Intent intent = new Intent(getApplicationContext(), FaqActivity.class);
                    startActivity(intent);
                }

                if (position == 2) {
                    Intent intent = new Intent(getApplicationContext(), PrivacyPolicy.class);
                    startActivity(intent);
                }

                if (position == 3) {
                    Intent intent = new Intent(getApplicationContext(), TermsActivity.class);
                    startActivity(intent);
                }

                if (position == 4) {
                    Intent intent = new Intent(getApplicationContext(), GrievancesRedressal.class);
                    startActivity(intent);
                }

                if (position == 5) {
                    Intent intent = new Intent(getApplicationContext(), Howtouse.class);
                    startActivity(intent);
                }
                if (position == 6) {
                    Intent intent = new Intent(getApplicationContext(), DeactivateAccount.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up behaves like back and returns true, so the superclass never handles the home
            // item.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
