/*
 * Inflates the content_giftcard layout, keeps it in giftcardView and returns it as the fragment's
 * view, with no data loading or listeners.
 */
package com.torvonex.app.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvonex.app.R;

public class FragmentRedeemGiftcardList extends Fragment {
    View giftcardView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        giftcardView=inflater.inflate(R.layout.content_giftcard,container,false);
        return giftcardView;
    }
}
