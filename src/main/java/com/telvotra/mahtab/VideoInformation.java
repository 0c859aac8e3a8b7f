package com.telvotra.mahtab;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.util.ArrayList;
import java.util.List;

import ir.fandoghestan.mahtab.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoInformation extends AppCompatActivity {
    ImageView imgVideoInformationCoverImage,imgVideoInformationView,
            imgVideoInformationFavorite,imgVideoInformationAverageRate;
    TextView txtVideoInformationDirector,txtStoryInformationCategoryName,
            txtVideoInformationCollectors,txtVideoInformationCompany,
            tatVideoInformationDubber,txtStoryInformationAgeGroup,
            txtVideoInformationName,txtVideoInformationGem,
            txtVideoInformationAverageRate,txtVideoInformationView,txtVideoInformationSummary;
    Button btnVideoInformationShowVideo;
    LinearLayout lytVideoInformationCompany,lytVideoInformationDubber,
            lytStoryInformationAgeGroup;
    FrameLayout lytVideoInformationFavorite,lytVideoInformationAverageRate;

    int videoId,gem,diamond;
    static boolean isActive,isFavorite;
    SharedPreferences shared;
    String userId;
    public Dialog activationDialog,rateDialog;

    List<NameValuePair> nameValuePairs = new ArrayList<>();
    ImgLoad imgLoad = new ImgLoad();

    ArrayList<String> aryDownloadImgPictures = new ArrayList<>();
    int previousPage = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_information);
        initViews();
        new JSONParseGet().execute();
    }

    public void  initViews(){
        shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        videoId = getIntent().getIntExtra("videoId", 0);
        userId = shared.getString("userId", "1");
        previousPage = getIntent().getIntExtra("previousPage", 1);

        imgVideoInformationCoverImage = findViewById(R.id.imgVideoInformationCoverImage);
        txtVideoInformationDirector = findViewById(R.id.txtVideoInformationDirector);
        txtStoryInformationCategoryName = findViewById(R.id.txtStoryInformationCategoryName);
        txtVideoInformationCollectors = findViewById(R.id.txtVideoInformationCollectors);
        txtVideoInformationCompany = findViewById(R.id.txtVideoInformationCompany);
        tatVideoInformationDubber = findViewById(R.id.tatVideoInformationDubber);
        txtStoryInformationAgeGroup = findViewById(R.id.txtStoryInformationAgeGroup);
        lytVideoInformationCompany = findViewById(R.id.lytVideoInformationCompany);
        lytVideoInformationDubber = findViewById(R.id.lytVideoInformationDubber);
        lytStoryInformationAgeGroup = findViewById(R.id.lytStoryInformationAgeGroup);
        btnVideoInformationShowVideo = findViewById(R.id.btnVideoInformationShowVideo);
        txtVideoInformationName = findViewById(R.id.txtVideoInformationName);
        imgVideoInformationView = findViewById(R.id.imgVideoInformationView);
        imgVideoInformationFavorite = findViewById(R.id.imgVideoInformationFavorite);
        txtVideoInformationGem = findViewById(R.id.txtVideoInformationGem);
        imgVideoInformationAverageRate = findViewById(R.id.imgVideoInformationAverageRate);
        txtVideoInformationAverageRate = findViewById(R.id.txtVideoInformationAverageRate);
        txtVideoInformationView = findViewById(R.id.txtVideoInformationView);
        txtVideoInformationSummary = findViewById(R.id.txtVideoInformationSummary);
        //back to previous activity
        FloatingActionButton backIcon = findViewById(R.id.fabBackIcon);
        backIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                endActivity();
            }
        });
        // Showing rate dialog
        lytVideoInformationAverageRate = findViewById(R.id.lytVideoInformationAverageRate);
        lytVideoInformationAverageRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateDialog = new Dialog(VideoInformation.this);
                rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                rateDialog.setContentView(R.layout.dialog_rate);
                rateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                rateDialog.show();

                new JSONParseGetComments().execute();

                final EmojiRatingBar rtbRateDialogMain = rateDialog.findViewById(R.id.rtbRateDialogMain);
                final EditText edtRateDialogMain = rateDialog.findViewById(R.id.edtRateDialogMain);

                Button btnRateDialogExit = rateDialog.findViewById(R.id.btnRateDialogExit);
                btnRateDialogExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rateDialog.dismiss();
                    }
                });

                Button btnRateDialogSend = rateDialog.findViewById(R.id.btnRateDialogSend);
                btnRateDialogSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        nameValuePairs.clear();
                        nameValuePairs.add(new BasicNameValuePair("rate", rtbRateDialogMain.getRating() + ""));
                        nameValuePairs.add(new BasicNameValuePair("comment", edtRateDialogMain.getText() + ""));

                        new JSONParsePostRate().execute();
                    }
                });

            }
        });

        lytVideoInformationFavorite = findViewById(R.id.lytVideoInformationFavorite);
        lytVideoInformationFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AddToFavorite().execute();
            }
        });
    }

    @Override
    public void onBackPressed() {
        endActivity();
    }

    private void endActivity(){
        switch (previousPage){
            case 1:startActivity(new Intent(VideoInformation.this, Home.class));
                overridePendingTransition(R.anim.slide_from_down, R.anim.slide_to_up);
                finish();break;
            case 2:
                startActivity(new Intent(VideoInformation.this, ActiveList.class));
                overridePendingTransition(R.anim.slide_from_down, R.anim.slide_to_up);
                finish();break;
            case 3:
                startActivity(new Intent(VideoInformation.this, FavoriteList.class));
                overridePendingTransition(R.anim.slide_from_down, R.anim.slide_to_up);
                finish();break;
            case 4:
                startActivity(new Intent(VideoInformation.this, Search.class));
                overridePendingTransition(R.anim.slide_from_down, R.anim.slide_to_up);
                finish();break;
            case 5:
                Intent videoOfCategoryIntent = new Intent(VideoInformation.this, VideoOfCategories.class);
                videoOfCategoryIntent.putExtra("categoryIndex", getIntent().getIntExtra("categoryIndex", 0));
                startActivity(videoOfCategoryIntent);
                overridePendingTransition(R.anim.slide_from_down, R.anim.slide_to_up);
                finish();break;
            case 6:
                Intent newStoriesIntent = new Intent(VideoInformation.this, NewStories.class);
                newStoriesIntent.putExtra("lastTime",getIntent().getStringExtra("lastTime"));
                startActivity(newStoriesIntent);
                overridePendingTransition(R.anim.slide_from_down, R.anim.slide_to_up);
                finish();break;
            default:
                startActivity(new Intent(VideoInformation.this, Home.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                overridePendingTransition(R.anim.slide_from_down, R.anim.slide_to_up);
                finish();break;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class JSONParseGet extends AsyncTask<String, String, JSONObject> {
        public GetDataDialog pDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new GetDataDialog(VideoInformation.this);
            pDialog.showGetDataDialog();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            return jParser.getJSONFromUrl(
                    G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvdmlkaW9JbmZvcm1hdGlvbi8=") + videoId+"/"+userId, "GET", null);
        }

        @Override
        public void onPostExecute(JSONObject json) {
            pDialog.dismissDialog();

            try {
                JSONObject jResult = json.getJSONObject("vidioformation");
                JSONObject jUserData = json.getJSONObject("userData");

                String company = jResult.getString("company");
                String categoryName = jResult.getString("categoryName");
                String collectors = jResult.getString("collectors");
                String director = jResult.getString("director");
                String dubber = "";
                try {
                    dubber = jResult.getString("dubber");
                }catch (Exception e){
                    e.printStackTrace();
                }
                String ageGroup = "";
                try {
                    ageGroup = jResult.getString("ageGroup").replace("1", "خردسال").replace("2", "کودک").replace("3", "نوجوان").replace("4", "بزرگسال");
                }catch (Exception e){
                    e.printStackTrace();
                }
                final String imgCoverURL = jResult.getString("icon");
                String title = jResult.getString("faName");
                String view = jResult.getString("viewCount");
                String summary = jResult.getString("summary");
                gem = jResult.getInt("gem");
                isActive = json.getBoolean("isActive");
                isFavorite = json.getBoolean("isFavorite");
                diamond = jUserData.getInt("diamond");

                if(!jResult.getString("rate").equals("")) {
                    double rate = jResult.getDouble("rate");
                    txtVideoInformationAverageRate.setText(rate + "");
                    if (rate >= 4.5) {
                        imgVideoInformationAverageRate.setImageDrawable(getResources().getDrawable(R.drawable.img_rating_great));
                    } else if (rate >= 3.5) {
                        imgVideoInformationAverageRate.setImageDrawable(getResources().getDrawable(R.drawable.img_rating_good));
                    } else if (rate >= 2.5) {
                        imgVideoInformationAverageRate.setImageDrawable(getResources().getDrawable(R.drawable.img_rating_okay));
                    } else if (rate >= 1.5) {
                        imgVideoInformationAverageRate.setImageDrawable(getResources().getDrawable(R.drawable.img_rating_bad));
                    } else if (rate >= 1.0) {
                        imgVideoInformationAverageRate.setImageDrawable(getResources().getDrawable(R.drawable.img_rating_terrible));
                    } else {
                        imgVideoInformationAverageRate.setImageDrawable(getResources().getDrawable(R.drawable.img_rating_okay));
                        txtVideoInformationAverageRate.setText("---");
                    }
                }

                // Show Video
                View.OnClickListener showVideoClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isActive){
                            Intent intent = new Intent(VideoInformation.this, ShowVideo.class);
                            intent.putExtra("videoId", videoId);
                            startActivity(intent);
                        }
                        else{
                            activationDialog = new Dialog(VideoInformation.this);
                            activationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            activationDialog.setContentView(R.layout.dialog_activation_story);
                            activationDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            activationDialog.show();

                            Button btnActivationStoryNegative = activationDialog.findViewById(R.id.btnActivationStoryNegative);
                            Button btnActivationStoryPositive = activationDialog.findViewById(R.id.btnActivationStoryPositive);
                            TextView txtActivationStoryText = activationDialog.findViewById(R.id.txtActivationStoryText);
                            TextView txtItemStoriesGem = activationDialog.findViewById(R.id.txtItemStoriesGem);
                            txtItemStoriesGem.setText(gem + "");

                            if (diamond >= gem) {
                                txtActivationStoryText.setText("میخواهید این ویدئو را فعال کنید؟");

                                btnActivationStoryNegative.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        activationDialog.dismiss();
                                    }
                                });

                                btnActivationStoryPositive.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        activationDialog.dismiss();
                                        new ActivationVideo().execute();
                                    }
                                });
                            } else {
                                txtActivationStoryText.setText("الماس شما کفی نیست، به صفحه خرید الماس می روید؟");

                                btnActivationStoryNegative.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        activationDialog.dismiss();
                                    }
                                });

                                btnActivationStoryPositive.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        activationDialog.dismiss();
                                        Intent intent = new Intent(VideoInformation.this, BuyDiamond.class);
                                        intent.putExtra("videoId", videoId);
                                        intent.putExtra("previousPage", 3);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_from_down, R.anim.slide_to_up);
                                        finish();
                                    }
                                });
                            }
                        }
                    }
                };
                btnVideoInformationShowVideo.setOnClickListener(showVideoClickListener);
                imgVideoInformationCoverImage.setOnClickListener(showVideoClickListener);

                if(isActive) btnVideoInformationShowVideo.setText("نمایش");
                else btnVideoInformationShowVideo.setText("فعال سازی");


                if(isFavorite){
                    imgVideoInformationFavorite.setImageDrawable(getResources().getDrawable(R.drawable.icn_fav_true));
                }
                else{
                    imgVideoInformationFavorite.setImageDrawable(getResources().getDrawable(R.drawable.icn_fav_false));
                }

                // Load cover image
                imgLoad.loadImageFCash(imgCoverURL, imgVideoInformationCoverImage);
                txtVideoInformationName.setText(title);
                GlideDrawableImageViewTarget viewImageTarget = new GlideDrawableImageViewTarget(imgVideoInformationView);
                Glide
                        .with(VideoInformation.this)
                        .load(R.drawable.gif_information_option_eye)
                        .into(viewImageTarget);
                txtVideoInformationGem.setText(gem + "");
                txtVideoInformationView.setText(view);
                txtVideoInformationSummary.setText(summary);
                txtVideoInformationCollectors.setText(collectors);
                txtVideoInformationDirector.setText(director);
                txtStoryInformationCategoryName.setText(categoryName);
                if (!company.equals("")) {
                    lytVideoInformationCompany.setVisibility(View.VISIBLE);
                    txtVideoInformationCompany.setText(company);
                }
                if (!dubber.equals("")) {
                    lytVideoInformationDubber.setVisibility(View.VISIBLE);
                    tatVideoInformationDubber.setText(dubber);
                }
                if (!ageGroup.equals("")) {
                    lytStoryInformationAgeGroup.setVisibility(View.VISIBLE);
                    txtStoryInformationAgeGroup.setText(ageGroup);
                }

            }
            catch(Exception e){
                G.showLongToast(e + "");
            }
        }
    }

    //activate the video
    public class ActivationVideo extends AsyncTask<String, String, JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            return jParser.getJSONFromUrl(
                    G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvYWN0aXZlVmlkaW8v") + videoId+"/"+userId, "GET", nameValuePairs);
        }

        @Override
        public void onPostExecute(JSONObject json) {
            try {
                activationDialog.dismiss();
                if(json.getBoolean("status")){
                    G.soundEffectChime();
                    btnVideoInformationShowVideo.setText("نمایش");
                    G.showLongToast(json.getString("message"));
                    isActive = true;
                    if(shared.getBoolean("showAfterActivation", true)){
                        Intent intent = new Intent(VideoInformation.this, ShowVideo.class);
                        intent.putExtra("videoId", videoId);
                        startActivity(intent);
                    }
                }
                else
                    G.showLongToast(json.getString("message"));
            }catch (Exception e){
                G.showLongToast(e + "");
            }
        }
    }

    //toggle the favorite state
    public class AddToFavorite extends AsyncTask<String, String, JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            return jParser.getJSONFromUrl(
                    G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvZmF2b3JpdGVWaWRpby8=") + videoId+"/"+userId, "GET", nameValuePairs);
        }

        @Override
        public void onPostExecute(JSONObject json) {
            if (json == null || !json.optBoolean("status")) {
                return;
            }
            if(isFavorite = !isFavorite){
                G.clickSoundSimple();
                imgVideoInformationFavorite.setImageDrawable(getResources().getDrawable(R.drawable.icn_fav_true));
            }
            else{
                G.clickSoundSimple();
                imgVideoInformationFavorite.setImageDrawable(getResources().getDrawable(R.drawable.icn_fav_false));
            }
        }
    }

    // Post rate and comment for the video
    public class JSONParsePostRate extends AsyncTask<String, String, JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            return jParser.getJSONFromUrl(
                    G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvcmF0ZVZpZGlvLw==") + videoId+"/"+userId, "POST", nameValuePairs);
        }

        @Override
        public void onPostExecute(JSONObject json) {
            nameValuePairs.clear();
            try {
                if(json.getBoolean("status")) {
                    G.showLongToast("امتیاز شما به درستی ثبت شد.");
                    rateDialog.dismiss();
                }else{
                    G.showLongToast(json + "مشکلی در اتصال رخ داده است.");
                }
            }catch (Exception e){
                e.printStackTrace();
                G.showLongToast("مشکلی در اتصال رخ داده است.");
            }
        }
    }

    // Fill the comments list of the rate dialog
    public class JSONParseGetComments extends AsyncTask<String, String, JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            return jParser.getJSONFromUrl(
                    G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvdmlkaW9Db21tZW50cy8=") + videoId+"/"+userId, "GET", null);
        }

        @Override
        public void onPostExecute(JSONObject json) {
            try {
                ArrayList<String> name = new ArrayList<>();
                ArrayList<String> commentText = new ArrayList<>();
                ArrayList<Integer> rating = new ArrayList<>();

                JSONArray jFeedbackOfThisVideo = json.getJSONArray("feedbackOfThisVidio");
                for (int i = 0; i < jFeedbackOfThisVideo.length(); i++) {
                    JSONObject jComment= jFeedbackOfThisVideo.getJSONObject(i);

                    name.add(jComment.getString("fullName"));
                    commentText.add(jComment.getString("comment"));
                    rating.add(jComment.getInt("rating"));
                }

                RecyclerView rcvComments = rateDialog.findViewById(R.id.rcvStoryInformationComments);
                rcvComments.setAdapter(new CommentsRecyclerViewAdapter(G.context,name,rating,commentText));
                GridLayoutManager layoutManager = new GridLayoutManager(VideoInformation.this, 1);
                rcvComments.setHasFixedSize(true);
                rcvComments.setLayoutManager(layoutManager);

            }catch (Exception e){
                G.showLongToast(e+"");
            }
        }
    }
}
