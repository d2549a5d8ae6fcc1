/*
 * Shows a menu of five tappable rows and opens a different screen for each, under a toolbar whose
 * up arrow closes the page. Four rows start their screen as soon as they are tapped. The recharge
 * row first checks the KYC flag in Dashboard.kycVerified, and shows a not-verified toast instead
 * when that flag is unset. The rows are bound and wired once in onCreate, so the layout must
 * contain all five ids or setting a listener throws on a null view.
 */
package com.torvonex.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.R;

public class RedeemAmeroPage extends AppCompatActivity  {
    /**
     * Row containers looked up in onCreate; each row acts as the button for one destination
     * screen.
     */
    private LinearLayout rechargeLayout,marketLayout,travellingLayout,giftCardLayout,oyoLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_amero_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null) {
            // Up navigation is turned on only when an action bar exists, which setSupportActionBar
            // has just supplied from the layout's toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        rechargeLayout = (LinearLayout)findViewById(R.id.linearrecharge);
        marketLayout = (LinearLayout)findViewById(R.id.marketlinear);
        travellingLayout = (LinearLayout)findViewById(R.id.travellinglinear);
        giftCardLayout = (LinearLayout)findViewById(R.id.giftcardlinear);
        oyoLayout = (LinearLayout)findViewById(R.id.oyolinear);
        ActivityHelper activityHelper = new ActivityHelper(RedeemAmeroPage.this);
        activityHelper.init();
        oyoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(RedeemAmeroPage.this,OyoRoom.class);
                startActivity(intent);
            }
        });
        travellingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(RedeemAmeroPage.this,TravellingPage.class);
                startActivity(intent);
            }
        });
        giftCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(RedeemAmeroPage.this,GiftCardpage.class);
                startActivity(intent);
            }
        });
        marketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(RedeemAmeroPage.this,MarketPalace.class);
                startActivity(intent);
            }
        });
        rechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison ignores case, so "null", "NULL", "" and "0" all count as
                // unverified and show the toast, while any other value such as "1" opens
                // RechargeActivity. Dashboard.kycVerified must not be null here, or
                // equalsIgnoreCase throws.
                if(Dashboard.kycVerified.equalsIgnoreCase("null")||Dashboard.kycVerified.equalsIgnoreCase("")||
                        Dashboard.kycVerified.equalsIgnoreCase("0")) {
                    Toast.makeText(RedeemAmeroPage.this.getApplicationContext(),R.string.key_notverified,Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent intent = new Intent(RedeemAmeroPage.this, RechargeActivity.class);
                    startActivity(intent);
                }
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow ends this activity and returns to the screen that launched it; super is
        // still called for every item.
        if(item.getItemId() == android.R.id.home)
            this.finish();
        return super.onOptionsItemSelected(item);
    }
}
