/*
 * Shows the full record of one past recharge, passed in by the history screen as a serialized
 * ReceiveRequestItem. onCreate sets up the toolbar and then calls populateDetails, which binds
 * eight text views and copies one field of the item into each.
 */
package com.torvonex.app.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.R;
import com.torvonex.app.model.ReceiveRequestItem;

public class RechargeDetail extends AppCompatActivity {

    private TextView txnIdLabel,trackIdLabel,providerLabel,providerNumberLabel,priceLabel,statusLabel,dateLabel,serviceTypeLabel;

    /**
     * Needs the detail layout to be set first, because it looks up its views by id. It also needs
     * the launching intent to carry the extra named "Recharge".
     */
    public void populateDetails(){

        txnIdLabel = (TextView) findViewById(R.id.txnid);
        trackIdLabel = (TextView) findViewById(R.id.txttrackid);
        providerLabel = (TextView) findViewById(R.id.txtprovider);
        providerNumberLabel = (TextView) findViewById(R.id.providerno);
        priceLabel = (TextView) findViewById(R.id.txtprice);
        statusLabel = (TextView) findViewById(R.id.txtstatus);
        dateLabel = (TextView) findViewById(R.id.txtdate);
        serviceTypeLabel = (TextView) findViewById(R.id.txtservicetype);

        // The key must match the one RechargeHistory uses when it opens this screen. Without that
        // extra the item is null, and the setText calls below fail.
        ReceiveRequestItem receiveItem = (ReceiveRequestItem) getIntent().getSerializableExtra("Recharge");

        txnIdLabel.setText(receiveItem.getOrderId());
        trackIdLabel.setText(receiveItem.getTrackId());
        serviceTypeLabel.setText(receiveItem.getServiceType());
        providerLabel.setText(receiveItem.getServiceProvider());
        providerNumberLabel.setText(receiveItem.getMobileNumber());
        // The price is shown as the rupee sign, a space and the raw amount string, for example "₹
        // 199".
        priceLabel.setText("₹ "+receiveItem.getAmount());
        statusLabel.setText(receiveItem.getProcessStatus());
        dateLabel.setText(receiveItem.getCompletedOn());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        new ActivityHelper(this).init();

        populateDetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Home finishes the activity and reports the item as handled. Every other item goes to the
        // superclass.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }
}
