package com.torvonex.app.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Fragments.FragmentBankDetailUpload;
import com.torvonex.app.R;

/**
 * Hosts the bank-details steps in R.id.container: FragmentBankDetailUpload first, which moves on
 * to FragmentBankImageUpload and then FragmentBankDetailsEditable in the same container.
 */
public class BankDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_details);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        new ActivityHelper(this).init();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new FragmentBankDetailUpload())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
