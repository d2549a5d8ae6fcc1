/*
 * Supplies rows for a list or spinner of countries, each with a flag image and a label of the name
 * and dial code. getView inflates a fresh row on every call, loads the flag through Picasso and
 * builds the label from the Country at that position.
 */
package com.torvonex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonex.app.R;
import com.torvonex.app.model.Country;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CountryCodeAdapter extends BaseAdapter {
    Context context;
    ArrayList<Country> countries = new ArrayList<>();
    LayoutInflater inflater;

    public CountryCodeAdapter(Context context, ArrayList<Country> countries) {
        this.context = context;
        this.countries = countries;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the Country, so a caller must index countries to get
        // the selected entry.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // convertView is not reused. A new row is inflated on each call, and the holder is only
        // stored as its tag.
        View view = inflater.inflate(R.layout.spinner_data, viewGroup, false);

        CountryViewHolder cvh = new CountryViewHolder();
        cvh.flagView = (ImageView)view.findViewById(R.id.flag_image);
        cvh.codeView = (TextView) view.findViewById(R.id.country_code);
        view.setTag(cvh);

        // An empty flag URL skips the Picasso load and leaves the image view as inflated.
        if (!countries.get(i).getFlagUrl().equals("")){
            Picasso.with(context)
                    .load(countries.get(i).getFlagUrl())
                    .into(cvh.flagView);
        }
        // With an empty dial code the label is the name alone. Otherwise name "Kenya" with dial
        // code "254" gives "Kenya (+254)".
        if (countries.get(i).getDialCode().equals("")){
            cvh.codeView.setText(countries.get(i).getName());
        }else{
            cvh.codeView.setText(countries.get(i).getName() + " (+" + countries.get(i).getDialCode() + ")");
        }
        return view;
    }

    class CountryViewHolder{
        ImageView flagView;
        TextView codeView;
    }
}
