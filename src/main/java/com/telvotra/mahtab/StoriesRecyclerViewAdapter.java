/*
 * Shows stories as grid cells that hold an icon, a subject and a gem count, and leaves click
 * handling to the subclass. The four lists are indexed together by position; getItemCount uses the
 * URL list, so the others must be at least as long. Each bind sets the texts, hides the gem badge
 * for active or free stories, wires a click listener that reports the position to onItemClick, and
 * starts the icon load.
 */
package com.telvotra.mahtab;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ir.fandoghestan.mahtab.R;

public abstract class StoriesRecyclerViewAdapter extends RecyclerView.Adapter<StoriesRecyclerViewAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<String> aryUrl, arySubject, aryGem;
    private ArrayList<Boolean> aryIsActive;
    Context context;

    // data is passed into the constructor
    StoriesRecyclerViewAdapter(Context context, ArrayList<String> aryUrl, ArrayList<String> arySubject, ArrayList<String> aryGem, ArrayList<Boolean> aryIsActive) {
        this.mInflater = LayoutInflater.from(context);
        this.aryUrl = aryUrl;
        this.arySubject = arySubject;
        this.aryGem = aryGem;
        this.aryIsActive = aryIsActive;
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_stories_show, parent, false);
        return new StoriesRecyclerViewAdapter.ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        String subject = arySubject.get(position);
        holder.txtItemStoriesSubject.setText(subject);

        String gem = aryGem.get(position);
        // The non-short-circuit | runs all three tests. For example, an active story with gem "5"
        // still shows "0" and hides the badge, while an inactive one with "5" shows 5.
        if (aryIsActive.get(position)|gem.equals("")|gem.equals("0")) {
            holder.txtItemStoriesGem.setText("0");
            holder.lytItemStoriesGem.setVisibility(View.INVISIBLE);
        } else {
            holder.txtItemStoriesGem.setText(gem);
        }
        // The listener is set on every bind with the current position, replacing the one from any
        // earlier bind of this holder.
        holder.onClick(holder.layout, position);

        try {
            // Image failures are caught here, so one bad URL does not stop the row from binding.
            new ImgLoad().loadImageFCash(aryUrl.get(position), holder.imgItemStoriesIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return aryUrl.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtItemStoriesSubject, txtItemStoriesGem;
        ImageView imgItemStoriesIcon;
        FrameLayout lytItemStoriesGem, layout;

        ViewHolder(View itemView) {
            super(itemView);
            txtItemStoriesSubject = itemView.findViewById(R.id.txtItemStoriesSubject);
            txtItemStoriesGem = itemView.findViewById(R.id.txtItemStoriesGem);
            imgItemStoriesIcon = itemView.findViewById(R.id.imgItemStoriesIcon);
            lytItemStoriesGem = itemView.findViewById(R.id.lytItemStoriesGem);
            // The row layout's root must be a FrameLayout, or this cast throws.
            layout = (FrameLayout) itemView;

        }

        public void onClick(View view, final int position) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(view, position);
                }
            });
        }
    }

    /**
     * Subclasses decide what a tap does; they receive the position the row was last bound with.
     */
    abstract void onItemClick(View view, int position);
}
