/*
 * Abstract RecyclerView adapter for a grid of category icons: each position loads the image for
 * aryUrl at that index through ImgLoad.loadImageFCash. A tap on a row calls the subclass's
 * onItemClick with the bound position. Rows are counted from aryUrl.
 */
package com.telvotra.mahtab;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ir.fandoghestan.mahtab.R;

public abstract class CategoriesRecyclerViewAdapter extends RecyclerView.Adapter<CategoriesRecyclerViewAdapter.ViewHolder> {
    private ArrayList<String> aryUrl, arySubject;
    private LayoutInflater mInflater;
    Context context;

    // data is passed into the constructor
    CategoriesRecyclerViewAdapter(Context context, ArrayList<String> aryUrl, ArrayList<String> arySubject) {
        this.mInflater = LayoutInflater.from(context);
        this.aryUrl = aryUrl;
        this.arySubject = arySubject;
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public CategoriesRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_graid, parent, false);
        return new CategoriesRecyclerViewAdapter.ViewHolder(view);
    }

    // binds the click listener and image to each row
    @Override
    public void onBindViewHolder(@NonNull CategoriesRecyclerViewAdapter.ViewHolder holder, int position) {
        // Set on every bind, so a recycled row drops its old listener and reports its current
        // position.
        holder.onClick(holder.layout, position);

        try {
            // A failed load only prints the stack trace; the row stays clickable because the
            // listener is set first.
            new ImgLoad().loadImageFCash(aryUrl.get(position), holder.imgItemCategoriesIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return aryUrl.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        ImageView imgItemCategoriesIcon;

        ViewHolder(View itemView) {
            super(itemView);
            imgItemCategoriesIcon = itemView.findViewById(R.id.imgItemCategoriesIcon);
            // The root of item_graid must be a LinearLayout or this cast throws.
            layout = (LinearLayout) itemView;
        }

        /**
         * Only installs the listener; it does not handle a click itself.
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
