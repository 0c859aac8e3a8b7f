/*
 * Read-only adapter with one comment per row: user name, text and rating, taken from three lists
 * at the same index. Rows are counted from aryUserName, so aryRate and aryComment must hold at
 * least as many entries or binding throws IndexOutOfBoundsException. Rows have no click handling.
 */
package com.telvotra.mahtab;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ir.fandoghestan.mahtab.R;

public class CommentsRecyclerViewAdapter extends RecyclerView.Adapter<CommentsRecyclerViewAdapter.ViewHolder> {
    private ArrayList<String> aryUserName, aryComment;
    private ArrayList<Integer> aryRate;
    private LayoutInflater mInflater;
    Context context;

    // data is passed into the constructor
    CommentsRecyclerViewAdapter(Context context, ArrayList<String> aryUserName, ArrayList<Integer> aryRate, ArrayList<String> aryComment) {
        this.mInflater = LayoutInflater.from(context);
        this.aryUserName = aryUserName;
        this.aryRate = aryRate;
        this.aryComment = aryComment;
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public CommentsRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_comments, parent, false);
        return new CommentsRecyclerViewAdapter.ViewHolder(view);
    }

    // binds the data to the view and textview in each row
    @Override
    public void onBindViewHolder(@NonNull CommentsRecyclerViewAdapter.ViewHolder holder, int position) {

        holder.txtRateDialogUserName.setText(aryUserName.get(position));
        holder.txtRateDialogComment.setText(aryComment.get(position));
        // Disabled so the bar only displays the rating and cannot be changed by touch.
        holder.rtbRateDialogComments.setEnabled(false);
        // The Integer is unboxed to the float rating; a null entry in aryRate throws here.
        holder.rtbRateDialogComments.setRating(aryRate.get(position));

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return aryUserName.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView txtRateDialogUserName, txtRateDialogComment;
        EmojiRatingBar rtbRateDialogComments;

        ViewHolder(View itemView) {
            super(itemView);

            txtRateDialogUserName = itemView.findViewById(R.id.txtRateDialogUserName);
            txtRateDialogComment = itemView.findViewById(R.id.txtRateDialogComment);
            rtbRateDialogComments = itemView.findViewById(R.id.rtbRateDialogComments);
            // The root of item_comments must be a LinearLayout or this cast throws.
            layout = (LinearLayout) itemView;
        }
    }


}
