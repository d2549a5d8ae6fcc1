/*
 * Hosts two tabs, sent and received requests, over a swipeable pager and keeps the tabs and the
 * pager in step both ways. Tapping a tab moves the pager through onTabSelected. Swiping the pager
 * moves the tab highlight through the TabLayout page-change listener.
 */
package com.torvonex.app.Activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.R;
import com.torvonex.app.adapter.RequestPagerAdapter;

public class RequestListActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    private TabLayout tabLayout;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_main);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Request List");
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        tabLayout = (TabLayout)findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("Sent Request"));
        tabLayout.addTab(tabLayout.newTab().setText("Receive Request"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        ActivityHelper activityHelper=new ActivityHelper(RequestListActivity.this);
        activityHelper.init();
        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter is given the tab count, two here, so the tabs must be added before this line
        // for pages and tabs to match one to one.
        RequestPagerAdapter adapter = new RequestPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        pager.setAdapter(adapter);
        tabLayout.setOnTabSelectedListener(this);
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
            this.finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab position 0 shows the first page and position 1 the second; because the adapter was
        // built with the same count, each position has a page.
        pager.setCurrentItem(tab.getPosition());
    }

    /**
     * Nothing is needed when a tab loses its selection or is tapped again; the pager only follows
     * new selections.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
