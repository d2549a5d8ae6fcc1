/*
 * Sets up a ViewPager whose pages and titles come from the inner adapter, then links the TabLayout
 * to it. The TabLayout builds one tab per page and labels each from getPageTitle, and swiping or
 * tapping a tab moves between the two fragments.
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

import com.torvonex.app.Fragments.FragmentBuyGiftcardList;
import com.torvonex.app.Fragments.FragmentRedeemGiftcardList;
import com.torvonex.app.R;

/**
 * Two tabs: the list of gift cards to buy and the list of gift cards to redeem.
 */

public class GiftCardpage extends AppCompatActivity {
    /**
     * Drives getCount. getItem and getPageTitle handle only positions 0 and 1, so any other
     * position yields null.
     */
    public static int pageCount=2;
    /**
     * Static fields, so each onCreate overwrites them with the newest activity's views.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_cardpage);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        //setting up tab layout.
        tabLayout=(TabLayout)findViewById(R.id.tabs);
        viewPager=(ViewPager)findViewById(R.id.viewpager);
        viewPager.setAdapter((new GiftCardPagerAdapter(getSupportFragmentManager())));
        // The linking is posted to the tab layout's message queue. It therefore runs after
        // onCreate returns, by which time the adapter is already set.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);

            }
        });

    }

    // Defines what happens when the up button is pressed.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //check if the id equals the back button's id which is android .R.id.home
        boolean result = false;
        // Up finishes the activity, and the superclass is still called afterwards to produce the
        // result.
        if(item.getItemId() == android.R.id.home)
        { finish();}
        result = super.onOptionsItemSelected(item);

        return result;
    }
    //for swiping purpose.tab to set fragment pages and its names

    class GiftCardPagerAdapter extends FragmentPagerAdapter
    {

        public GiftCardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position)
            {
                case 0:
                    return new FragmentBuyGiftcardList();

                case 1:
                    return new FragmentRedeemGiftcardList();

            }
            return null;
        }
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position)
            {
                case 0:
                    return "Buy GiftCards";
                case 1:
                    return "Redeem GiftCards";
            }
            return null;
        }
    }
}
