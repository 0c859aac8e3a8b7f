/*
 * Abstract RecyclerView adapter that shows one image per entry of packageImage, loading each one
 * through ImgLoad.loadImageFCash. A tap on a row is passed to the subclass's onItemClick along
 * with that row's position. The list passed in is used as it is, so its size sets the row count.
 */
package com.telvotra.mahtab;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ir.fandoghestan.mahtab.R;

public abstract class BuyDiamondRecyclerViewAdapter extends RecyclerView.Adapter<BuyDiamondRecyclerViewAdapter.ViewHolder> {
    private ArrayList<String> packageImage;
    private LayoutInflater mInflater;
    Context context;

    // data is passed into the constructor
    BuyDiamondRecyclerViewAdapter(Context context, ArrayList<String> packageImage) {
        this.mInflater = LayoutInflater.from(context);
        this.packageImage = packageImage;
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public BuyDiamondRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_buy_diamond, parent, false);
        return new BuyDiamondRecyclerViewAdapter.ViewHolder(view);
    }

    // binds the image and click listener to each row
    @Override
    public void onBindViewHolder(@NonNull BuyDiamondRecyclerViewAdapter.ViewHolder holder, int position) {
        try {
            // A failed image load is only logged; the row still gets its click listener below.
            new ImgLoad().loadImageFCash(packageImage.get(position), holder.imgItemBuyDiamondIcon);
        } catch (Exception ex) {
            Log.e("rcview: ", ex + "");
        }
        // Set on every bind, so a recycled row replaces its old listener and reports its current
        // position.
        holder.onClick(holder.layout, position);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return packageImage.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        ImageView imgItemBuyDiamondIcon;

        ViewHolder(View itemView) {
            super(itemView);
            imgItemBuyDiamondIcon = itemView.findViewById(R.id.imgItemBuyDiamondIcon);
            // The root of item_buy_diamond must be a LinearLayout or this cast throws.
            layout = (LinearLayout) itemView;
        }

        /**
         * Only installs the listener; the position is the one captured when the row was bound.
         */
        public void onClick(View view, final int position) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v, position);
                }
            });
        }
    }


    // allows clicks events to be caught
    abstract void onItemClick(View view, int position);
}
