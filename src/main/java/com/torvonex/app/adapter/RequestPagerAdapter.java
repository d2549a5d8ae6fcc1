/*
 * Supplies fragment pages to a ViewPager: position 0 builds FragmentRequestList and position 1
 * FragmentReceiveRequestList. The page count comes from the caller, and getItem returns null for
 * any position past 1.
 */
package com.torvonex.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torvonex.app.Fragments.FragmentReceiveRequestList;
import com.torvonex.app.Fragments.FragmentRequestList;

public class RequestPagerAdapter extends FragmentPagerAdapter {
    /**
     * Reported as the page count. Only the values 0, 1 or 2 keep every position backed by a
     * fragment.
     */
    int pageCount;
    public RequestPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                return new FragmentRequestList();
            case 1:
                return new FragmentReceiveRequestList();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
