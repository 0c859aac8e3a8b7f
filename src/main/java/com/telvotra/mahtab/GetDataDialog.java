/*
 * Shows one title-less dialog over the given Context, either a data-loading dialog or a
 * daily-reward dialog, each with GIFs animated by Glide and a fixed Persian caption. Both show
 * methods build a new Dialog into the shared dialogMain field, so dismissDialog closes only the
 * most recently shown one. Calling dismissDialog before any show method throws
 * NullPointerException. The loading dialog logs and swallows any setup exception, while the reward
 * dialog lets exceptions reach the caller.
 */
package com.telvotra.mahtab;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import ir.fandoghestan.mahtab.R;

public class GetDataDialog {

    /**
     * Used both to build each Dialog and as the scope for Glide loads.
     */
    Context context;
    Dialog dialogMain;

    GetDataDialog(Context context) {

        this.context = context;

    }

    public void showGetDataDialog() {

        try {

            dialogMain = new Dialog(context);
            dialogMain.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogMain.setContentView(R.layout.dialog_download_progress);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialogMain.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialogMain.show();

            //gif animation
            ImageView imgDialog = dialogMain.findViewById(R.id.imgDownloadProgressGif);
            // Wrapping the view in this target lets Glide play the GIF as an animated drawable
            // rather than a single frame.
            GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(imgDialog);
            Glide.with(context).load(R.drawable.gif_get_data).into(imageViewTarget);

            TextView txtDialogText = dialogMain.findViewById(R.id.txtDownloadDialogText);
            txtDialogText.setText("در حال دریافت اطلاعات...");

        } catch (Exception e) {

            // Failures are only logged, so the dialog may be partly filled, and dialogMain may
            // still point at it for dismissDialog.
            Log.e("net Check ", "" + e);

        }

    }

    public void showGetRewardDialog() {

        dialogMain = new Dialog(context);
        dialogMain.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMain.setContentView(R.layout.dialog_get_daily_reward);
        dialogMain.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogMain.show();

        //gif animation
        ImageView imgReward = dialogMain.findViewById(R.id.imgRewardGif);
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(imgReward);
        Glide.with(context).load(R.drawable.gif_get_reward).into(imageViewTarget);

        // Both star views load the same GIF resource as the main reward image.
        ImageView imgStar1 = dialogMain.findViewById(R.id.imgStarGif1);
        GlideDrawableImageViewTarget imageViewTarget1 = new GlideDrawableImageViewTarget(imgStar1);
        Glide.with(context).load(R.drawable.gif_get_reward).into(imageViewTarget1);

        ImageView imgStar2 = dialogMain.findViewById(R.id.imgStarGif2);
        GlideDrawableImageViewTarget imageViewTarget2 = new GlideDrawableImageViewTarget(imgStar2);
        Glide.with(context).load(R.drawable.gif_get_reward).into(imageViewTarget2);

        // The reward layout must contain a view with this id, or setText throws.
        TextView txtDialogText = dialogMain.findViewById(R.id.txtDownloadDialogText);
        txtDialogText.setText("آماده برای جایزه امروز!");

    }

    public void dismissDialog() {

        // Only the latest dialog is closed; a dialog shown earlier without being dismissed stays
        // open.
        dialogMain.dismiss();

    }

}
