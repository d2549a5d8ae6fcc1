/*
 * Shows merchants in a RecyclerView with name, brand name, address and a logo, and opens
 * MerchantDetailPage when a row is tapped. bindMerchantHolder blanks text whose value is the
 * string "null". It loads the logo through Picasso from IMAGE_BASE_URL plus the merchant's image
 * path, or draws a rounded letter badge when there is no image.
 */
package com.torvonex.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvonex.app.Activity.MerchantDetailPage;
import com.torvonex.app.Constants.ApiEndpoints;
import com.torvonex.app.CustomControls.CustomButton;
import com.torvonex.app.CustomControls.CustomTextView;
import com.torvonex.app.R;
import com.torvonex.app.drawable.TextDrawable;
import com.torvonex.app.model.Merchant;
import com.torvonex.app.util.ImageTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MerchantAdapter extends RecyclerView.Adapter {

    /**
     * The empty list here is replaced by the constructor's argument, which is kept by reference.
     */
    private List<Merchant> merchants = new ArrayList<>();
    private Context context;

    public MerchantAdapter(Context context, List<Merchant> merchants) {
        this.merchants = merchants;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return merchants.size();
    }

    public MerchantViewHolder createMerchantHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.merchantlist, parent, false);
        return new MerchantViewHolder(view);
    }


    public void bindMerchantHolder(final MerchantViewHolder holder, final int position) {
        Merchant item = merchants.get(position);

        holder.nameView.setText(item.getName());
        // The test is against the literal text "null" in any case, which is shown as an empty
        // string. The address below follows the same rule.
        if (item.getBrandName().equalsIgnoreCase("null")){
            holder.brandNameView.setText("");
        }else {
            holder.brandNameView.setText(item.getBrandName());
        }
        if (item.getAddress().equalsIgnoreCase("null")){
            holder.addressView.setText("");
        }else {
            holder.addressView.setText(item.getAddress());
        }


        // An image path that is empty or "null" takes the letter badge branch. Otherwise Picasso
        // loads IMAGE_BASE_URL joined with the path, resized to 150 by 150 and passed through
        // ImageTransform.
        if (!merchants.get(position).getImage().equalsIgnoreCase("") && !merchants.get(position).getImage().equalsIgnoreCase("null")) {
            Picasso.with(context).load(ApiEndpoints.IMAGE_BASE_URL + merchants.get(position).getImage()).resize(150,150).transform(new ImageTransform()).into(holder.imageView);

        } else {
            // no image: show the first letter of the name instead
            int color = Color.parseColor("#ff6000");
            // Builds a 175 by 175 white rounded rectangle with corner radius 90, holding the first
            // character of the name in bold sans-serif at size 90 in the parsed text color. A name
            // of "Acme" gives "A", while an empty name makes charAt(0) throw.
            TextDrawable letterDrawable = TextDrawable.builder().beginConfig()
                    .withBorder(10)
                    .textColor(color)
                    .useFont(Typeface.SANS_SERIF)
                    .fontSize(90).bold()
                    .width(175)
                    .height(175)
                    .endConfig().buildRoundRect(String.valueOf(merchants.get(position).getName().charAt(0)), Color.WHITE, 90);
            holder.imageView.setImageDrawable(letterDrawable);
        }

        // The listener captures the bound position and passes that merchant's id as the
        // "Merchantid" extra.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, MerchantDetailPage.class);
                intent.putExtra("Merchantid",merchants.get(position).getId());
                context.startActivity(intent);
            }
        });
    }

    public class MerchantViewHolder extends RecyclerView.ViewHolder {

        public CustomTextView nameView;
        public CustomTextView addressView;
        public CustomTextView brandNameView;
        public ImageView imageView;
        public CustomButton payButton,callButton,directionButton;
        public LinearLayout parentLayout;

        public MerchantViewHolder(View itemView) {
            super(itemView);
            nameView = (CustomTextView) itemView.findViewById(R.id.name);
            addressView = (CustomTextView) itemView.findViewById(R.id.address);
            brandNameView = (CustomTextView) itemView.findViewById(R.id.brandname);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            callButton = (CustomButton) itemView.findViewById(R.id.call);
            payButton = (CustomButton) itemView.findViewById(R.id.paymoney);
            directionButton = (CustomButton) itemView.findViewById(R.id.direction);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.lyt_parent);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMerchantHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates MerchantViewHolder instances.
        bindMerchantHolder((MerchantViewHolder) holder, position);
    }
}
