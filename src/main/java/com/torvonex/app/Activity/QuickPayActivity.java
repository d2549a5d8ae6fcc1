/*
 * Binds a tab strip to a ViewPager whose adapter builds the three Quick Pay fragments by position.
 * Tab titles come from a second switch on the same positions, so getItem, getPageTitle and
 * getCount must stay in step. The up arrow simply closes the screen.
 */
package com.torvonex.app.Activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.Fragments.FragmentMyQRCode;
import com.torvonex.app.Fragments.FragmentScanQRCode;
import com.torvonex.app.Fragments.FragmentTerminalID;
import com.torvonex.app.R;

/**
 * Quick Pay: three tabs to pay by scanning a QR code, pay by typing a terminal (loyalty) id, and
 * show the user's own QR card.
 */
public class QuickPayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_pay);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        new ActivityHelper(this).init();
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // FragmentPagerAdapter keeps each fragment once it is created and detaches it, rather than
        // destroying it, when it scrolls far off.
        viewPager.setAdapter(new QuickPayPagerAdapter(getSupportFragmentManager()));
        // setupWithViewPager creates one tab per page, titled by getPageTitle, and keeps tab taps
        // and swipes in sync.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    class QuickPayPagerAdapter extends FragmentPagerAdapter {

        QuickPayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is scan, 1 is terminal id, and anything else is the user's own QR card;
            // because getCount is 3, default only ever receives 2.
            switch (position) {
                case 0:
                    return new FragmentScanQRCode();
                case 1:
                    return new FragmentTerminalID();
                default:
                    return new FragmentMyQRCode();
            }
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle; a larger count would repeat the
            // my-QR page for every extra position.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.quickpay_scan);
                case 1:
                    return getString(R.string.quickpay_terminal);
                default:
                    return getString(R.string.quickpay_myqr);
            }
        }
    }
}
