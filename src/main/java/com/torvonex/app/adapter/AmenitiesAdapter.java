/*
 * Shows a list of drawable resource ids as images in a RecyclerView, one id per row.
 * onCreateViewHolder and onBindViewHolder pass straight through to createAmenityHolder and
 * bindAmenityHolder, which inflate the row layout and set the id on its ImageView.
 */
package com.torvonex.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvonex.app.R;

import java.util.ArrayList;

public class AmenitiesAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * Holds drawable resource ids. The empty list here is replaced by the constructor's argument,
     * which is kept by reference.
     */
    ArrayList<Integer> amenities = new ArrayList<>();

    public AmenitiesAdapter(Context context, ArrayList<Integer> amenities) {
        this.context = context;
        this.amenities = amenities;
    }

    @Override
    public int getItemCount() {
        return amenities.size();
    }

    public AmenityViewHolder createAmenityHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.oyo_room_amenitiesrecycle, parent, false);
        return new AmenityViewHolder(view);
    }


    public void bindAmenityHolder(final AmenityViewHolder holder, final int position) {
        // The value at position goes straight to setImageResource, so every entry must be a valid
        // drawable id.
        holder.imageView.setImageResource(amenities.get(position));
    }

    public class AmenityViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public AmenityViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAmenityHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates AmenityViewHolder instances.
        bindAmenityHolder((AmenityViewHolder) holder, position);
    }
}
