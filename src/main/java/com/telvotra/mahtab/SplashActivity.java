/*
 * Runs the app's launch sequence and ends by opening the home screen. A background task fetches
 * one JSON document for the stored user and keeps it in mainJson. From there the flow runs through
 * a version check, an optional banner dialog, and then a sequential download of every listed image
 * into an external cache folder. Each step starts the next one from a callback or dialog button,
 * so they must run in that order. dlCounter and aryDownloadImgPictures carry the download position
 * between callbacks. The progress dialog opened in onCreate stays on screen until goToHomePage
 * dismisses it.
 */
package com.telvotra.mahtab;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.request.DownloadRequestBuilder;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ir.fandoghestan.mahtab.R;

/**
 * Splash screen activity that holds all launch state in its fields and hands control from one step
 * to the next through async callbacks and dialog listeners.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * notConnectionDialog is rebuilt on each failed fetch; downloadDialog is created once in
     * onCreate and dismissed only by goToHomePage.
     */
    public Dialog notConnectionDialog, downloadDialog;
    /**
     * Private preferences file "Prefs", read for "userId" and "offeredVersion" and written through
     * editor when the user turns off a recommended-update prompt.
     */
    SharedPreferences shared;
    SharedPreferences.Editor editor;
    /**
     * Index in aryDownloadImgPictures of the image downloadUrl handles next; netCheck resets it to
     * zero and every finished, failed or skipped download adds one.
     */
    int dlCounter;
    final int PERMISSION_CODE = 2;
    /**
     * Image URLs gathered by downloadImages in a fixed order from mainJson's sections, then
     * consumed one by one by downloadUrl.
     */
    ArrayList<String> aryDownloadImgPictures = new ArrayList<>();
    /**
     * Set when a type 2 banner sends the user to an external link, so onResume knows to continue
     * with image downloads on return.
     */
    boolean afterShowLink = false;

    /**
     * Server response from the background fetch; checkUpdate, showBanner and downloadImages all
     * read it, so none of them may run before onPostExecute assigns it.
     */
    JSONObject mainJson;

    /**
     * Builds and shows the progress dialog with an animated image, then starts the network fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = shared.edit();


        downloadDialog = new Dialog(SplashActivity.this);
        downloadDialog.setCancelable(true);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        downloadDialog.setContentView(R.layout.dialog_download_progress);
        // Shown before the fetch begins and kept open through the update and banner dialogs, which
        // open on top of it.
        downloadDialog.show();

        ImageView imgDownloadProgress = downloadDialog.findViewById(R.id.imgDownloadProgressGif);
        GlideDrawableImageViewTarget gifDownloadProgress = new GlideDrawableImageViewTarget(imgDownloadProgress);
        // Glide loads the drawable resource and plays it as an animation inside the dialog's image
        // view.
        Glide.with(SplashActivity.this).load(R.drawable.gif_get_data).into(gifDownloadProgress);

        netCheck();
    }

    /**
     * Resumes the flow after the user returns from a banner link. The flag is cleared first, so
     * later resumes do not download the images again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (afterShowLink) {
            afterShowLink = false;
            downloadImages();
        }
    }

    /**
     * Back ends the whole process rather than popping the activity, so the user cannot leave a
     * half-finished launch sequence behind.
     */
    @Override
    public void onBackPressed() {
        System.exit(0);
    }


    /**
     * Starts or restarts the launch sequence. Resetting dlCounter lets a retry from the
     * no-connection dialog begin downloads from the first image again.
     */
    @SuppressLint("StaticFieldLeak")
    private void netCheck() {
        dlCounter = 0;

        // Runs the fetch 50 ms later on the looper of the thread that called this method, which is
        // the main thread here. AsyncTask.execute is therefore called from the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new JSONParseGetImagesUrl().execute();
            }
        }, 50);
    }

    /**
     * Compares the build number with the server's forceUpgrade and recommendUpgrade values and
     * shows the matching dialog. When no update applies it goes straight to showBanner.
     */
    private void checkUpdate() {
        try {
            // Build number of this app, compared against the server values. It must be raised
            // along with each release or the prompts will show wrongly.
            int currentVersion = 9;
            int forceUpgrade = mainJson.getInt("forceUpgrade");
            int recommendUpgrade = mainJson.getInt("recommendUpgrade");
            // Highest recommended version the user has asked not to be reminded of again; the
            // default equals currentVersion, meaning nothing dismissed yet.
            int offeredVersion = shared.getInt("offeredVersion", 9);

            // Example: forceUpgrade 10 with currentVersion 9 takes this branch and blocks the app;
            // forceUpgrade 9 or lower falls through to the recommend check.
            if (currentVersion < forceUpgrade) {
                final Dialog forceDialog = new Dialog(SplashActivity.this);
                // Not cancelable, so the only ways out are the store page or the two exit buttons,
                // which end the process.
                forceDialog.setCancelable(false);
                forceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                forceDialog.setContentView(R.layout.dialog_force_update);
                forceDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                forceDialog.show();

                // Lists only releases newer than this build. With currentVersion 9, entries with
                // id 10 and 11 are shown and id 9 is skipped.
                JSONArray changes = mainJson.getJSONArray("versions");
                StringBuilder changesForShow = new StringBuilder();
                changesForShow.append("لیست تغییرات:\n");
                for (int i = 0; i < changes.length(); i++) {
                    if (changes.getJSONObject(i).getInt("id") > currentVersion) {
                        changesForShow.append(changes.getJSONObject(i).getString("name")).append("\n").append(changes.getJSONObject(i).getString("description")).append("\n");
                    }
                }
                TextView txtOfferUpdateDescription = forceDialog.findViewById(R.id.txtOfferUpdateChanges);
                txtOfferUpdateDescription.setText(changesForShow);

                Button btnDialogForceUpdateExit = forceDialog.findViewById(R.id.btnDialogForceUpdateExit);
                btnDialogForceUpdateExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.exit(0);
                    }
                });

                Button btnDialogForceUpdateCross = forceDialog.findViewById(R.id.btnDialogForceUpdateCross);
                btnDialogForceUpdateCross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.exit(0);
                    }
                });

                final Button btnDialogForceUpdateOk = forceDialog.findViewById(R.id.btnDialogForceUpdateOk);
                btnDialogForceUpdateOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the app's store page in whatever activity handles the view intent;
                        // the forced dialog stays on screen behind it.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/app/ir.fandoghestan.mahtab/"));
                        startActivity(intent);
                    }
                });
            } else if (currentVersion < recommendUpgrade & offeredVersion < recommendUpgrade) {
                // Reached when the build is older than recommendUpgrade and the user has not opted
                // out of that version. Example: recommendUpgrade 11 and stored offeredVersion 9
                // show this dialog; once 11 is stored, 11 < 11 is false and it is skipped.
                final Dialog offerUpdateDialog = new Dialog(SplashActivity.this);
                offerUpdateDialog.setCancelable(false);
                offerUpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                offerUpdateDialog.setContentView(R.layout.dialog_offer_update);
                offerUpdateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                offerUpdateDialog.show();

                JSONArray changes = mainJson.getJSONArray("versions");
                StringBuilder changesForShow = new StringBuilder();
                changesForShow.append("لیست تغییرات:\n");
                for (int i = 0; i < changes.length(); i++) {
                    if (changes.getJSONObject(i).getInt("id") > currentVersion) {
                        changesForShow.append(changes.getJSONObject(i).getString("name")).append("\n").append(changes.getJSONObject(i).getString("description")).append("\n");
                    }
                }
                TextView txtOfferUpdateDescription = offerUpdateDialog.findViewById(R.id.txtOfferUpdateChanges);
                txtOfferUpdateDescription.setText(changesForShow);

                // When checked, the cross and ok buttons store recommendUpgrade as offeredVersion
                // so this same recommendation is not offered again.
                SwitchCompat schDialogOfferUpdate = offerUpdateDialog.findViewById(R.id.schDialogOfferUpdate);
                Button btnDialogOfferUpdateExit = offerUpdateDialog.findViewById(R.id.btnDialogOfferUpdateExit);
                // The exit button only dismisses and continues; it does not save the opt-out even
                // if the switch is on.
                btnDialogOfferUpdateExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        offerUpdateDialog.dismiss();
                        showBanner();
                    }
                });

                Button btnDialogOfferUpdateCross = offerUpdateDialog.findViewById(R.id.btnDialogOfferUpdateCross);
                btnDialogOfferUpdateCross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (schDialogOfferUpdate.isChecked()) {
                            editor.putInt("offeredVersion", recommendUpgrade);
                            editor.apply();
                        }
                        offerUpdateDialog.dismiss();
                        showBanner();
                    }
                });

                Button btnDialogOfferUpdateOk = offerUpdateDialog.findViewById(R.id.btnDialogOfferUpdateOk);
                btnDialogOfferUpdateOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saves the opt-out the same way as the cross button before sending the
                        // user to the store page.
                        if (schDialogOfferUpdate.isChecked()) {
                            editor.putInt("offeredVersion", recommendUpgrade);
                            editor.apply();
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/app/ir.fandoghestan.mahtab/"));
                        startActivity(intent);
                    }
                });
            } else {
                // No prompt is needed, so the flow moves straight on to the banner step.
                showBanner();
            }
        } catch (Exception e) {
            // Any missing key or parse error in the update data is only logged; no dialog opens
            // and showBanner is not called from here.
            android.util.Log.e("Check update", "" + e);
        }
    }

    /**
     * Shows a promotional dialog chosen by bannerType, or goes straight to downloadImages when
     * there is none. Types 1 and 2 continue to the downloads; types 3 and 4 leave the splash for a
     * detail screen.
     */
    private void showBanner() {
        // isNull is true both when "banners" is absent and when it holds JSON null, so either case
        // skips the banner.
        if (!mainJson.isNull("banners")) {
            try {
                JSONObject banner = mainJson.getJSONObject("banners");

                banner.getInt("bannerId");
                int bannerType = banner.getInt("bannerType");
                String bannerImage = banner.getString("bannerImage");

                // All four types use the same full-screen layout and differ only in button text
                // and click targets. 1 is a plain notice, 2 an external link, 3 a book and 4 a
                // video.
                switch (bannerType) {
                    case 1:
                        final Dialog dialogBanner = new Dialog(SplashActivity.this);
                        Window window = dialogBanner.getWindow();
                        dialogBanner.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        LayoutInflater mInflater = (LayoutInflater) SplashActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // A non-null root makes inflate attach the layout to the new LinearLayout
                        // and return that LinearLayout, which then becomes the dialog content.
                        View v = mInflater.inflate(R.layout.dialog_banner_link, new LinearLayout(SplashActivity.this));
                        dialogBanner.setContentView(v);
                        // Stretches the dialog window to the full screen; the transparent
                        // background below lets the banner image fill it without a frame.
                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        dialogBanner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialogBanner.show();

                        // In a type 1 banner, all three controls (close, ok button and image) do
                        // the same thing: dismiss and continue to downloads.
                        Button btnBannerDialogClose = dialogBanner.findViewById(R.id.btnBannerDialogClose);
                        btnBannerDialogClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBanner.dismiss();
                                downloadImages();
                            }
                        });

                        Button btnBannerDialogShowLink = dialogBanner.findViewById(R.id.btnBannerDialogShowLink);
                        btnBannerDialogShowLink.setText("باشه!");
                        btnBannerDialogShowLink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBanner.dismiss();
                                downloadImages();
                            }
                        });

                        ImageView bannerDialogImage = dialogBanner.findViewById(R.id.imgBannerDialogImage);
                        new ImgLoad().loadImageDirectly(bannerImage, bannerDialogImage);
                        bannerDialogImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBanner.dismiss();
                                downloadImages();
                            }
                        });
                        break;
                    case 2:
                        // Read before the dialog is built, so a type 2 banner without "bannerUrl"
                        // throws and goes to the catch, which continues with downloads.
                        final String bannerUrl = banner.getString("bannerUrl");

                        final Dialog dialogBanner2 = new Dialog(SplashActivity.this);
                        Window window2 = dialogBanner2.getWindow();
                        dialogBanner2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        LayoutInflater mInflater2 = (LayoutInflater) SplashActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View v2 = mInflater2.inflate(R.layout.dialog_banner_link, new LinearLayout(SplashActivity.this));
                        dialogBanner2.setContentView(v2);
                        window2.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        dialogBanner2.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialogBanner2.show();

                        Button btnBannerDialogClose2 = dialogBanner2.findViewById(R.id.btnBannerDialogClose);
                        btnBannerDialogClose2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBanner2.dismiss();
                                downloadImages();
                            }
                        });

                        Button btnBannerDialogShowLink2 = dialogBanner2.findViewById(R.id.btnBannerDialogShowLink);
                        btnBannerDialogShowLink2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBanner2.dismiss();
                                // Set before the link opens, so the next onResume continues with
                                // downloadImages instead of leaving the splash idle.
                                afterShowLink = true;
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerUrl));
                                startActivity(intent);
                            }
                        });

                        ImageView bannerDialogImage2 = dialogBanner2.findViewById(R.id.imgBannerDialogImage);
                        new ImgLoad().loadImageDirectly(bannerImage, bannerDialogImage2);
                        bannerDialogImage2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBanner2.dismiss();
                                afterShowLink = true;
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerUrl));
                                startActivity(intent);
                            }
                        });
                        break;
                    case 3:
                        // Read before the dialog is built, so a missing "bookId" also falls back
                        // to downloadImages through the catch.
                        final int bookId = banner.getInt("bookId");

                        final Dialog dialogBanner3 = new Dialog(SplashActivity.this);
                        Window window3 = dialogBanner3.getWindow();
                        dialogBanner3.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        LayoutInflater mInflater3 = (LayoutInflater) SplashActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View v3 = mInflater3.inflate(R.layout.dialog_banner_link, new LinearLayout(SplashActivity.this));
                        dialogBanner3.setContentView(v3);
                        window3.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        dialogBanner3.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialogBanner3.show();

                        Button btnBannerDialogClose3 = dialogBanner3.findViewById(R.id.btnBannerDialogClose);
                        btnBannerDialogClose3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBanner3.dismiss();
                                downloadImages();
                            }
                        });

                        Button btnBannerDialogShowLink3 = dialogBanner3.findViewById(R.id.btnBannerDialogShowLink);
                        btnBannerDialogShowLink3.setText("نمایش کتاب");
                        btnBannerDialogShowLink3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBanner3.dismiss();
                                // Opens the book detail with previousPage 1 and finishes the
                                // splash; the image downloads and the home screen are skipped on
                                // this path.
                                Intent intent = new Intent(G.context, StoryInformation.class);
                                intent.putExtra("storyIndex", bookId);
                                intent.putExtra("previousPage", 1);
                                startActivity(intent);
                                finish();
                            }
                        });

                        ImageView bannerDialogImage3 = dialogBanner3.findViewById(R.id.imgBannerDialogImage);
                        new ImgLoad().loadImageDirectly(bannerImage, bannerDialogImage3);
                        bannerDialogImage3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBanner3.dismiss();
                                Intent intent = new Intent(G.context, StoryInformation.class);
                                intent.putExtra("storyIndex", bookId);
                                intent.putExtra("previousPage", 1);
                                startActivity(intent);
                                finish();
                            }
                        });
                        break;
                    case 4:
                        // Like case 3, but opens the video detail with "videoId" and also finishes
                        // without downloading images.
                        final int videoId = banner.getInt("videoId");

                        final Dialog dialogBanner4 = new Dialog(SplashActivity.this);
                        Window window4 = dialogBanner4.getWindow();
                        dialogBanner4.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        LayoutInflater mInflater4 = (LayoutInflater) SplashActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View v4 = mInflater4.inflate(R.layout.dialog_banner_link, new LinearLayout(SplashActivity.this));
                        dialogBanner4.setContentView(v4);
                        window4.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        dialogBanner4.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialogBanner4.show();

                        Button btnBannerDialogClose4 = dialogBanner4.findViewById(R.id.btnBannerDialogClose);
                        btnBannerDialogClose4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBanner4.dismiss();
                                downloadImages();
                            }
                        });

                        Button btnBannerDialogShowLink4 = dialogBanner4.findViewById(R.id.btnBannerDialogShowLink);
                        btnBannerDialogShowLink4.setText("نمایش ویدئو");
                        btnBannerDialogShowLink4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBanner4.dismiss();
                                Intent intent = new Intent(G.context, VideoInformation.class);
                                intent.putExtra("videoId", videoId);
                                intent.putExtra("previousPage", 1);
                                startActivity(intent);
                                finish();
                            }
                        });

                        ImageView bannerDialogImage4 = dialogBanner4.findViewById(R.id.imgBannerDialogImage);
                        new ImgLoad().loadImageDirectly(bannerImage, bannerDialogImage4);
                        bannerDialogImage4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBanner4.dismiss();
                                Intent intent = new Intent(G.context, VideoInformation.class);
                                intent.putExtra("videoId", videoId);
                                intent.putExtra("previousPage", 1);
                                startActivity(intent);
                                finish();
                            }
                        });
                        break;
                    default:
                        // Unknown banner types are ignored and the flow goes on to downloads.
                        downloadImages();
                        break;
                }
            } catch (JSONException je) {
                // A malformed banner object still lets the launch continue.
                downloadImages();
                je.printStackTrace();
            }
        } else {
            // No banner to show, so the flow goes on to downloads.
            downloadImages();
        }
    }

    /**
     * Collects every image URL the home screen needs from mainJson, then starts downloadUrl either
     * directly or after a storage permission request.
     */
    @SuppressLint("StaticFieldLeak")
    private void downloadImages() {
        try {
            JSONArray suggestions = mainJson.getJSONArray("suggestions");
            for (int i = 0; i < suggestions.length(); i++) {
                // Each entry must have "coverImage"; a missing key throws and ends the whole
                // method in the catch below.
                JSONObject suggestion = suggestions.getJSONObject(i);
                String coverImage = suggestion.getString("coverImage");
                aryDownloadImgPictures.add(coverImage);
            }
            JSONArray popular = mainJson.getJSONArray("popular");
            for (int i = 0; i < popular.length(); i++) {
                JSONObject pop = popular.getJSONObject(i);
                String coverImage = pop.getString("coverImage");
                aryDownloadImgPictures.add(coverImage);
            }

            JSONArray newest = mainJson.getJSONArray("newest");
            for (int i = 0; i < newest.length(); i++) {
                JSONObject newst = newest.getJSONObject(i);
                String coverImage = newst.getString("coverImage");
                aryDownloadImgPictures.add(coverImage);
            }

            // Takes exactly four entries from each of the two arrays, alternating between them. An
            // array shorter than four throws.
            for (int i = 0; i < 4; i++) {
                aryDownloadImgPictures.add(mainJson.getJSONArray("categoryImageUrls").getString(i));
                aryDownloadImgPictures.add(mainJson.getJSONArray("animationImageUrls").getString(i));
            }
            JSONArray packagesPictures = mainJson.getJSONArray("packagesPictures");
            for (int i = 0; i < packagesPictures.length(); i++) {
                JSONObject pack = packagesPictures.getJSONObject(i);
                String packImage = pack.getString("image");
                aryDownloadImgPictures.add(packImage);
            }

            JSONArray categoriesPictures = mainJson.getJSONArray("categoriesPictures");
            for (int i = 0; i < categoriesPictures.length(); i++) {
                JSONObject cate = categoriesPictures.getJSONObject(i);
                String cateImage = cate.getString("image");
                aryDownloadImgPictures.add(cateImage);
            }

            // From Android 6.0 storage permissions are granted at runtime; older versions grant
            // them at install, so downloads start at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkPermission()) {
                    downloadUrl();
                } else {
                    // The answer arrives later in onRequestPermissionsResult, which either starts
                    // the downloads or opens the home screen.
                    ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_CODE);
                }
            } else {
                downloadUrl();
            }

        } catch (Exception e) {
            // Any JSON error is shown to the user as a toast with the exception text.
            G.showLongToast("" + e);
        }
    }

    //######################################### permission #######################################

    private Boolean checkPermission() {
        // True only when both external storage write and read are granted, since the cache folder
        // is created and checked on shared storage.
        int result = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Handles the answer to the storage request in downloadImages. If both permissions are granted
     * the downloads start; otherwise the home screen opens without cached images.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_CODE:
                // Results come back in the order requested: index 0 is write and index 1 is read.
                // An empty array, which is what a cancelled request returns, counts as denied.
                boolean writePermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean readPermission = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (grantResults.length > 0 && writePermission && readPermission) {
                    downloadUrl();
                } else {
                    G.showLongToast("دسترسی داده نشد!");
                    goToHomePage();
                }
                break;
        }
    }

    /**
     * Final step of every download path. It closes the progress dialog and opens the home screen.
     * CLEAR_TOP and finish keep the splash out of the back stack.
     */
    private void goToHomePage() {
        downloadDialog.dismiss();
        Intent intent = new Intent(SplashActivity.this, Home.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Downloads aryDownloadImgPictures[dlCounter] and calls itself again from the completion
     * callback until every URL is handled, so the files are fetched one at a time.
     */
    @SuppressLint("SetTextI18n")
    public void downloadUrl() {
        final TextView txtDownloadDialogCounter = downloadDialog.findViewById(R.id.txtDownloadDialogCounter);
        // Shows progress as one-based position over total. For example, dlCounter 0 with 30 URLs
        // shows "1/30".
        txtDownloadDialogCounter.setText((dlCounter + 1) + "/" + aryDownloadImgPictures.size());
        String url = aryDownloadImgPictures.get(dlCounter);
        // Fixed folder under the external storage root where the downloaded images are stored.
        String dirPath = Environment.getExternalStorageDirectory() + "/Android/data/ir.fandoghestan.mahtab/.cash/images/";
        // cache file name is the URL with path separators and colons replaced
        String fileName = url.replace("/", "%").replace(":", "^");
        // The downloader library must be initialized before a request is built; calling it on each
        // step keeps that true for the first URL.
        PRDownloader.initialize(getApplicationContext());

        if (!new File(dirPath + fileName).exists()) {
            new DownloadRequestBuilder(url, dirPath, fileName).build()
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            android.util.Log.e("download ", "completed");
                            // A finished download moves to the next URL. Reaching size means the
                            // last index has been handled, so the home screen opens.
                            dlCounter++;
                            if (dlCounter == aryDownloadImgPictures.size()) {
                                goToHomePage();
                            } else {
                                downloadUrl();
                            }
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            // Errors advance the counter just like success, so one bad URL does
                            // not stop the images after it.
                            dlCounter++;
                            if (dlCounter == aryDownloadImgPictures.size()) {
                                goToHomePage();
                            } else {
                                downloadUrl();
                            }
                        }
                    });
        } else {
            // The image is already cached, so the counter moves on without any network call and
            // the next URL is handled straight away.
            dlCounter++;
            if (dlCounter == aryDownloadImgPictures.size()) {
                goToHomePage();
            } else {
                downloadUrl();
            }
        }
    }

    //############################################ JSONParser ####################################

    @SuppressLint("StaticFieldLeak")
    public class JSONParseGetImagesUrl extends AsyncTask<String, String, JSONObject> {
        /**
         * Background fetch of the launch JSON. The request runs on a worker thread and its result
         * is handled back on the main thread, where it either starts checkUpdate or shows a retry
         * dialog.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a worker thread and returns the parsed response, or whatever the parser returns
         * when the request fails.
         */
        @Override
        public JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            // Falls back to "1" when no user id has been stored yet.
            String userId = shared.getString("userId", "1");
            // The stored user id is added to the end of the request address.
            String url = G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvYXBwbGljYXRpb24v") + userId;
            return jParser.getJSONFromUrl(url, "GET", null);
        }

        /**
         * Runs on the main thread, so it can create dialogs and start the update check directly.
         */
        @Override
        public void onPostExecute(JSONObject json) {
            // A null result is treated as no connection. The dialog cannot be cancelled, so the
            // user must either exit or retry.
            if (json == null) {
                try {
                    notConnectionDialog = new Dialog(SplashActivity.this);
                    notConnectionDialog.setCancelable(false);
                    notConnectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    notConnectionDialog.setContentView(R.layout.dialog_not_connection);
                    notConnectionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    notConnectionDialog.show();

                    Button btnNotConnectionExit = notConnectionDialog.findViewById(R.id.btnNotConnectionExit);
                    btnNotConnectionExit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            System.exit(0);
                        }
                    });

                    Button btnNotConnectionTryAgain = notConnectionDialog.findViewById(R.id.btnNotConnectionTryAgain);
                    btnNotConnectionTryAgain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            notConnectionDialog.dismiss();
                            // Retry restarts the whole sequence from netCheck, which also resets
                            // dlCounter.
                            netCheck();
                        }
                    });
                } catch (Exception e) {
                    android.util.Log.e("authorization netCheck ", "" + e);
                }
            } else {
                // Stores the response before checkUpdate, because every later step reads mainJson.
                mainJson = json;
                checkUpdate();
            }
        }
    }
}
