/*
 * Lists hotels in a ListView with an image, name and address per row, and narrows the rows by a
 * name search through getFilter. HotelFilter's performFiltering runs on the Filter's worker thread
 * against the full list, hotels. publishResults then swaps filteredHotels and calls
 * notifyDataSetChanged, so getCount and getView follow the latest result. Tapping a row starts
 * OyoRoomDetail with that filtered hotel as the "BUNDLE" extra.
 */
package com.torvonex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonex.app.Activity.OyoRoomDetail;
import com.torvonex.app.R;
import com.torvonex.app.model.Hotel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

/**
 * Rows are drawn from filteredHotels. It starts as the full list, hotels, and is replaced by each
 * filter result.
 */
public class HotelListAdapter  extends BaseAdapter implements Filterable {
    Context context;
    ArrayList<Hotel> hotels;
    ArrayList<Hotel> filteredHotels;
    LayoutInflater inflater;
    /**
     * Created on the first getFilter call and reused after that, so every search goes through one
     * HotelFilter.
     */
    HotelFilter filter;

    public HotelListAdapter(Context context, ArrayList<Hotel> hotels) {
        this.context = context;
        this.hotels = hotels;
        // Both fields point at the same list until the first filter result is published.
        this.filteredHotels = hotels;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return filteredHotels.size();
    }

    @Override
    public Filter getFilter(){
        if (filter == null){
            filter = new HotelFilter();
        }

        return filter;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the Hotel; rows read their data from filteredHotels
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches getItemViewType, which returns the position, so the types run from 0 to the full
        // list's count-1 (ListView needs at least one type).
        return Math.max(1, hotels.size());
    }

    // one view type per row, so rows are not recycled between positions
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        HotelViewHolder viewHolder;
        // A new row is inflated and its views are cached in a HotelViewHolder tag, while a
        // recycled row reuses its holder. With one view type per position, a recycled view only
        // comes back for the same position.
        if (v == null){
            viewHolder = new HotelViewHolder();
            v = inflater.inflate(R.layout.oyoroom_list, parent, false);
            viewHolder.imageView = (ImageView) v.findViewById(R.id.hotel_image);
            viewHolder.nameView = (TextView) v.findViewById(R.id.hotel_name);
            viewHolder.addressView = (TextView) v.findViewById(R.id.short_add);
            viewHolder.roomLayout = (FrameLayout) v.findViewById(R.id.oyo_room);

            v.setTag(viewHolder);
        }else {
            viewHolder = (HotelViewHolder)v.getTag();
        }

        // Glide loads the current hotel's image, resized to 300 by 300, into the row. Both
        // listener callbacks return false, so Glide still sets the result or error itself, and the
        // listener only logs failures.
        Glide.with(context)
                .load(filteredHotels.get(position).getImageUrl())
                .apply(new RequestOptions()
                        .override(300, 300))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                     DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                    boolean isFirstResource) {
                        Log.e("TAG", "Error loading image", e);
                        return false;
                    }
                })
                .into(viewHolder.imageView);

        viewHolder.nameView.setText(filteredHotels.get(position).getName());
        viewHolder.addressView.setText(filteredHotels.get(position).getAddress());

        // A new listener replaces the old one on each bind. It reads filteredHotels at click time,
        // so a filter published after binding changes which hotel a given position refers to.
        viewHolder.roomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OyoRoomDetail.class);
                intent.putExtra("BUNDLE", filteredHotels.get(position));
                context.startActivity(intent);
            }
        });
        return v;
    }

    class HotelViewHolder{
        ImageView imageView;
        TextView nameView;
        TextView addressView;
        FrameLayout roomLayout;
    }

    class HotelFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();

            //check for empty charSequence
            if(charSequence != null && charSequence.length() > 0){
                // The query and each name are both upper-cased, so matching is a case-insensitive
                // substring test: "sea" matches "Blue Seaside Inn".
                charSequence = charSequence.toString().toUpperCase();

                ArrayList<Hotel> matchingHotels = new ArrayList<>();

                for(int i = 0;i < hotels.size();i++){
                    if(hotels.get(i).getName().toUpperCase().contains(charSequence)){
                        // Each match is copied into a new Hotel built from the original's fields,
                        // so the filtered rows are separate objects from those in hotels.
                        Hotel hotel = new Hotel(hotels.get(i).getId(), hotels.get(i).getName(), hotels.get(i).getAddress(),
                                hotels.get(i).getCity(),hotels.get(i).getLocality(),hotels.get(i).getLatitude(),hotels.get(i).getLongitude(),
                                hotels.get(i).getPrice(),hotels.get(i).getRating(),hotels.get(i).getImageUrl(),
                                hotels.get(i).getDescription(), hotels.get(i).getAmenities());
                        matchingHotels.add(hotel);
                    }
                }

                results.count = matchingHotels.size();
                results.values = matchingHotels;
            }else{
                // An empty or null query returns the full list.
                results.count = hotels.size();
                results.values = hotels;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // values is always a list: a new list of matches, or hotels itself for an empty or
            // null query.
            filteredHotels = (ArrayList<Hotel>)filterResults.values;
            notifyDataSetChanged();
        }
    }
}
