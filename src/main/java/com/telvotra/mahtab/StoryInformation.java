package com.telvotra.mahtab;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ir.fandoghestan.mahtab.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class StoryInformation extends AppCompatActivity {

    //Data
    static boolean isActive, isFavorite;
    int storyIndex, gem, diamond, dlCounter;
    String userId;
    SharedPreferences shared;
    List<NameValuePair> nameValuePairs = new ArrayList<>();
    ImgLoad imgLoad = new ImgLoad();
    final int PERMISSION_CODE = 2;
    ArrayList<String> aryDownloadImgPictures = new ArrayList<>();
    int previousPage = 1;

    //Dialog
    public Dialog rateDialog, activationDialog, downloadDialog;

    //Views
    Button btnStoryInformationShowStory;
    ImageView imgStoryInformationFavorite, imgStoryInformationView, imgStoryInformationAverageRate, imgStoryInformationCoverImage;
    FrameLayout lytStoryInformationFavorite, lytStoryInformationAverageRate;
    TextView txtStoryInformationSummary, txtStoryInformationAuthors, txtStoryInformationPublisher, txtStoryInformationAnnouncers,
            txtStoryInformationNumberOfPages, txtStoryInformationAgeGroup, txtStoryInformationCategoryName,
            txtStoryInformationGem, txtStoryInformationView, txtStoryInformationAverageRate, txtStoryInformationLanguages,
            txtStoryInformationTranslator, txtStoryInformationName;
    LinearLayout lytStoryInformationTranslator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_information);
        initViews();

        //Calling JSONParseGet Every Time
        new JSONParseGet().execute();
    }

    public void initViews() {
        shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        storyIndex = getIntent().getIntExtra("storyIndex", 35);
        userId = shared.getString("userId", "1");
        previousPage = getIntent().getIntExtra("previousPage", 1);

        //Image Views
        imgStoryInformationCoverImage = findViewById(R.id.imgStoryInformationCoverImage);
        btnStoryInformationShowStory = findViewById(R.id.btnStoryInformationShowStory);

        //TextViews
        txtStoryInformationName = findViewById(R.id.txtStoryInformationName);
        imgStoryInformationView = findViewById(R.id.imgStoryInformationView);
        imgStoryInformationFavorite = findViewById(R.id.imgStoryInformationFavorite);
        txtStoryInformationGem = findViewById(R.id.txtStoryInformationGem);
        imgStoryInformationAverageRate = findViewById(R.id.imgStoryInformationAverageRate);
        txtStoryInformationAverageRate = findViewById(R.id.txtStoryInformationAverageRate);
        txtStoryInformationView = findViewById(R.id.txtStoryInformationView);
        txtStoryInformationSummary = findViewById(R.id.txtStoryInformationSummary);
        txtStoryInformationAuthors = findViewById(R.id.txtStoryInformationAuthors);
        txtStoryInformationPublisher = findViewById(R.id.txtStoryInformationPublisher);
        txtStoryInformationAnnouncers = findViewById(R.id.txtStoryInformationAnnouncers);
        txtStoryInformationNumberOfPages = findViewById(R.id.txtStoryInformationNumberOfPages);
        txtStoryInformationAgeGroup = findViewById(R.id.txtStoryInformationAgeGroup);
        txtStoryInformationCategoryName = findViewById(R.id.txtStoryInformationCategoryName);
        txtStoryInformationTranslator = findViewById(R.id.txtStoryInformationTranslator);
        lytStoryInformationTranslator = findViewById(R.id.lytStoryInformationTranslator);
        txtStoryInformationLanguages = findViewById(R.id.txtStoryInformationLanguages);

        // Floating Action Buttons
        FloatingActionButton fabBackIcon = findViewById(R.id.fabBackIcon);
        fabBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endActivity();
            }
        });

        lytStoryInformationAverageRate = findViewById(R.id.lytStoryInformationAverageRate);
        lytStoryInformationAverageRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Setting Dialog
                rateDialog = new Dialog(StoryInformation.this);
                rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                rateDialog.setContentView(R.layout.dialog_rate);
                rateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                rateDialog.show();

                //Get all Comment Of This Story
                new JSONParseGetComments().execute();

                EmojiRatingBar rtbRateDialogMain = rateDialog.findViewById(R.id.rtbRateDialogMain);
                EditText edtRateDialogMain = rateDialog.findViewById(R.id.edtRateDialogMain);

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
                        nameValuePairs.add(new BasicNameValuePair("rate", "" + rtbRateDialogMain.getRating()));
                        nameValuePairs.add(new BasicNameValuePair("comment", "" + edtRateDialogMain.getText()));
                        new JSONParsePostRate().execute();
                    }
                });
            }
        });

        lytStoryInformationFavorite = findViewById(R.id.lytStoryInformationFavorite);
        lytStoryInformationFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AddToFavorite().execute();
            }
        });

    }

    private Boolean checkPermission() {
        int writeExternalStoragePermissionCheck = ContextCompat.checkSelfPermission(StoryInformation.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readExternalStoragePermissionCheck = ContextCompat.checkSelfPermission(StoryInformation.this,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        return writeExternalStoragePermissionCheck == PackageManager.PERMISSION_GRANTED && readExternalStoragePermissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_CODE) {
            boolean writeExternalStoragePermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean readExternalStoragePermission = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED;

            if (grantResults.length > 0 && writeExternalStoragePermission && readExternalStoragePermission) {
                downloadUrl();
            } else {
                G.showLongToast("دسترسی داده نشد!");
            }
        }
    }

    //Downloading Each Image That Is Not Cached Yet, Then Starting ShowStory2
    @SuppressLint("SetTextI18n")
    public void downloadUrl() {

        ((TextView) downloadDialog.findViewById(R.id.txtDownloadDialogCounter)).setText(String.valueOf(dlCounter + 1) + "/" + aryDownloadImgPictures.size());
        String url = aryDownloadImgPictures.get(dlCounter);
        String dirPath = Environment.getExternalStorageDirectory() + "/Android/data/ir.fandoghestan.mahtab/.cash/images/";
        String fileName = url.replace("/", "%").replace(":", "^");
        PRDownloader.initialize(getApplicationContext());
        if (!new File(dirPath + fileName).exists()) {
            PRDownloader.download(url, dirPath, fileName)
                    .build()
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            dlCounter++;
                            if (dlCounter == aryDownloadImgPictures.size()) {
                                downloadDialog.dismiss();
                                Intent intent = new Intent(StoryInformation.this, ShowStory2.class);
                                intent.putExtra("storyIndex", storyIndex);
                                startActivity(intent);
                            } else {
                                downloadUrl();
                            }
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            dlCounter++;
                            if (dlCounter == aryDownloadImgPictures.size()) {
                                downloadDialog.dismiss();
                                Intent intent = new Intent(StoryInformation.this, ShowStory2.class);
                                intent.putExtra("storyIndex", storyIndex);
                                startActivity(intent);
                            } else {
                                downloadUrl();
                            }
                        }
                    });
        } else {
            dlCounter++;
            if (dlCounter == aryDownloadImgPictures.size()) {
                downloadDialog.dismiss();
                Intent intent = new Intent(StoryInformation.this, ShowStory2.class);
                intent.putExtra("storyIndex", storyIndex);
                startActivity(intent);
            } else {
                downloadUrl();
            }
        }
    }

    @Override
    public void onBackPressed() {
        endActivity();
    }

    //Ending Activity
    private void endActivity() {
        switch (previousPage) {
            case 1:
                startActivity(new Intent(StoryInformation.this, Home.class));
                overridePendingTransition(R.anim.slide_from_down, R.anim.slide_to_up);
                finish();
                break;
            case 2:
                startActivity(new Intent(StoryInformation.this, ActiveList.class));
                overridePendingTransition(R.anim.slide_from_down, R.anim.slide_to_up);
                finish();
                break;
            case 3:
                startActivity(new Intent(StoryInformation.this, FavoriteList.class));
                overridePendingTransition(R.anim.slide_from_down, R.anim.slide_to_up);
                finish();
                break;
            case 4:
                startActivity(new Intent(StoryInformation.this, Search.class));
                overridePendingTransition(R.anim.slide_from_down, R.anim.slide_to_up);
                finish();
                break;
            case 5:
                Intent intentPreviousActivity = new Intent(StoryInformation.this, StoryCategoriesListShow.class);
                int positionOfCategory = getIntent().getIntExtra("categoryIndex", 0);
                intentPreviousActivity.putExtra("categoryIndex", positionOfCategory);
                startActivity(intentPreviousActivity);
                overridePendingTransition(R.anim.slide_from_down, R.anim.slide_to_up);
                finish();
                break;
            case 6:
                Intent newStoriesIntent = new Intent(StoryInformation.this, NewStories.class);
                String lastTime = getIntent().getStringExtra("lastTime");
                newStoriesIntent.putExtra("lastTime", lastTime);
                startActivity(newStoriesIntent);
                overridePendingTransition(R.anim.slide_from_down, R.anim.slide_to_up);
                finish();
                break;
            default:
                startActivity(new Intent(StoryInformation.this, Home.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                overridePendingTransition(R.anim.slide_from_down, R.anim.slide_to_up);
                finish();
                break;
        }
    }

    //Getting Images Url
    @SuppressLint("StaticFieldLeak")
    public class JSONParseGetImagesUrl extends AsyncTask<String, String, JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            downloadDialog = new Dialog(StoryInformation.this);
            downloadDialog.setCancelable(true);
            downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            downloadDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            downloadDialog.setContentView(R.layout.dialog_download_progress);
            downloadDialog.show();
            GlideDrawableImageViewTarget imgDownloadProgressGif = new GlideDrawableImageViewTarget(downloadDialog.findViewById(R.id.imgDownloadProgressGif));
            Glide.with(StoryInformation.this).load(R.drawable.gif_get_data).into(imgDownloadProgressGif);
        }

        @Override
        public JSONObject doInBackground(String... strings) {
            JSONParser jParser = new JSONParser();
            return jParser.getJSONFromUrl(G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvYm9vay8=") + storyIndex, "GET", null);
        }

        @Override
        public void onPostExecute(JSONObject jObject) {
            ArrayList<JSONObject> bookContent = new ArrayList<>();
            try {
                JSONArray booksContentArray = jObject.getJSONArray("bookContent");
                for (int i = 0; i < booksContentArray.length(); i++) {
                    bookContent.add(booksContentArray.getJSONObject(i));
                }
                String textBackground = jObject.getJSONObject("bookFiles").getString("textBackground");
                aryDownloadImgPictures.clear();
                for (int i = 0; i < bookContent.size(); i++) {
                    aryDownloadImgPictures.add(bookContent.get(i).getString("pictures"));
                }
                aryDownloadImgPictures.add(textBackground);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkPermission()) {
                        downloadUrl();
                    } else {
                        ActivityCompat.requestPermissions(StoryInformation.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_CODE);
                    }
                } else {
                    downloadUrl();
                }
            } catch (Exception e) {
                G.showLongToast("" + e);
            }
        }
    }

    //Sending Rate And Comment
    public class JSONParsePostRate extends AsyncTask<String, String, JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public JSONObject doInBackground(String... strings) {
            JSONParser jParser = new JSONParser();
            return jParser.getJSONFromUrl(G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvcmF0ZUJvb2sv") + storyIndex + "/" + userId, "POST", nameValuePairs);
        }

        @Override
        public void onPostExecute(JSONObject jObject) {
            nameValuePairs.clear();
            try {
                if (jObject.getBoolean("status")) {
                    G.showLongToast("امتیاز شما به درستی ثبت شد.");
                    rateDialog.dismiss();
                } else {
                    G.showLongToast(jObject + "مشکلی در اتصال رخ داده است.");
                }
            } catch (Exception e) {
                e.printStackTrace();
                G.showLongToast("مشکلی در اتصال رخ داده است.");
            }
        }
    }

    //Sending Activation Story
    public class ActivationStory extends AsyncTask<String, String, JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public JSONObject doInBackground(String... strings) {
            JSONParser jParser = new JSONParser();
            return jParser.getJSONFromUrl(G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvYWN0aXZlQm9vay8=") + storyIndex + "/" + userId, "GET", nameValuePairs);
        }

        @Override
        public void onPostExecute(JSONObject jObject) {
            try {
                activationDialog.dismiss();
                if (jObject.getBoolean("status")) {

                    G.soundEffectChime();
                    btnStoryInformationShowStory.setText("نمایش");
                    G.showLongToast(jObject.getString("message"));
                    isActive = true;
                    if (shared.getBoolean("showAfterActivation", true)) {
                        dlCounter = 0;
                        //Getting Images Url
                        new JSONParseGetImagesUrl().execute();
                    }
                } else
                    G.showShortToast(jObject.getString("message"));

            } catch (Exception e) {
                G.showLongToast("" + e);
            }
        }
    }

    //Adding To Favorite
    public class AddToFavorite extends AsyncTask<String, String, JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public JSONObject doInBackground(String... strings) {
            JSONParser jParser = new JSONParser();
            return jParser.getJSONFromUrl(G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvZmF2b3JpdGVCb29rLw==") + storyIndex + "/" + userId, "GET", nameValuePairs);
        }

        @Override
        public void onPostExecute(JSONObject jObject) {
            if (jObject == null || !jObject.optBoolean("status")) {
                return;
            }
            isFavorite = !isFavorite;
            if (isFavorite) {
                G.clickSoundSimple();
                imgStoryInformationFavorite.setImageDrawable(getResources().getDrawable(R.drawable.icn_fav_true));
            } else {
                G.clickSoundSimple();
                imgStoryInformationFavorite.setImageDrawable(getResources().getDrawable(R.drawable.icn_fav_false));
            }
        }
    }

    //Getting Story Imformation Data
    @SuppressLint("StaticFieldLeak")
    public class JSONParseGet extends AsyncTask<String, String, JSONObject> {

        public GetDataDialog pDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new GetDataDialog(StoryInformation.this);
            pDialog.showGetDataDialog();
        }

        @Override
        public JSONObject doInBackground(String... strings) {
            JSONParser jParser = new JSONParser();
            return jParser.getJSONFromUrl(G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvYm9va0luZm9ybWF0aW9uLw==") + storyIndex + "/" + userId, "GET", null);
        }

        @Override
        public void onPostExecute(JSONObject jObject) {
            pDialog.dismissDialog();
            try {
                JSONObject bookInformation = jObject.getJSONObject("bookInformation");
                JSONObject userData = jObject.getJSONObject("userData");

                String authors = bookInformation.getString("authors");
                String collectors = bookInformation.getString("collectors");
                String announcers = bookInformation.getString("announcers");
                String categoryName = bookInformation.getString("categoryName");
                String ageGroup = bookInformation.getString("ageGroup").replace("1", "خردسال").replace("2", "کودک").replace("3", "نوجوان").replace("4", "بزرگسال");
                final String coverImage = bookInformation.getString("coverImage2");
                String faName = bookInformation.getString("faName");
                String translators = bookInformation.getString("translators");
                final String language = bookInformation.getString("language");
                String viewCount = bookInformation.getString("viewCount");
                String summary = bookInformation.getString("summary");
                String numberOfPage = bookInformation.getString("numberOfPage");
                gem = bookInformation.getInt("gem");

                isActive = jObject.getBoolean("isActive");
                isFavorite = jObject.getBoolean("isFavorite");

                diamond = userData.getInt("diamond");

                if (!bookInformation.getString("rate").equals(""))
                {
                    double averageRate = bookInformation.getDouble("rate");
                    txtStoryInformationAverageRate.setText("" + averageRate);
                    if (averageRate >= 4.5) {
                        imgStoryInformationAverageRate.setImageDrawable(getResources().getDrawable(R.drawable.img_rating_great));
                    } else if (averageRate >= 3.5) {
                        imgStoryInformationAverageRate.setImageDrawable(getResources().getDrawable(R.drawable.img_rating_good));
                    } else if (averageRate >= 2.5) {
                        imgStoryInformationAverageRate.setImageDrawable(getResources().getDrawable(R.drawable.img_rating_okay));
                    } else if (averageRate >= 1.5) {
                        imgStoryInformationAverageRate.setImageDrawable(getResources().getDrawable(R.drawable.img_rating_bad));
                    } else if (averageRate >= 1.0) {
                        imgStoryInformationAverageRate.setImageDrawable(getResources().getDrawable(R.drawable.img_rating_terrible));
                    } else {
                        txtStoryInformationAverageRate.setText("---");
                    }
                }
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isActive) {
                            dlCounter = 0;
                            new JSONParseGetImagesUrl().execute();
                        } else {
                            activationDialog = new Dialog(StoryInformation.this);
                            activationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            activationDialog.setContentView(R.layout.dialog_activation_story);
                            activationDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            activationDialog.show();

                            Button btnActivationStoryNegative = activationDialog.findViewById(R.id.btnActivationStoryNegative);
                            Button btnActivationStoryPositive = activationDialog.findViewById(R.id.btnActivationStoryPositive);
                            TextView txtActivationStoryText = activationDialog.findViewById(R.id.txtActivationStoryText);

                            TextView txtItemStoriesGem = activationDialog.findViewById(R.id.txtItemStoriesGem);
                            txtItemStoriesGem.setText("" + gem);

                            if (diamond >= gem) {
                                txtActivationStoryText.setText("میخواهید این کتاب را فعال کنید؟");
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
                                        new ActivationStory().execute();
                                    }
                                });
                            } else {
                                txtActivationStoryText.setText("الماس شما کافی نیست، به صفحه خرید الماس می روید؟");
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
                                        Intent intent = new Intent(StoryInformation.this, BuyDiamond.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("storyIndex", storyIndex);
                                        intent.putExtra("previousPage", 2);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_from_down, R.anim.slide_to_up);
                                        finish();
                                    }
                                });

                            }
                        }
                    }
                };
                btnStoryInformationShowStory.setOnClickListener(onClickListener);
                imgStoryInformationCoverImage.setOnClickListener(onClickListener);

                //Setting Button Text By Activation State
                if (isActive) {
                    btnStoryInformationShowStory.setText("نمایش");
                } else {
                    btnStoryInformationShowStory.setText("فعال سازی");
                }

                //Setting Favorite Icon
                if (isFavorite) {
                    imgStoryInformationFavorite.setImageDrawable(getResources().getDrawable(R.drawable.icn_fav_true));
                } else {
                    imgStoryInformationFavorite.setImageDrawable(getResources().getDrawable(R.drawable.icn_fav_false));
                }

                imgLoad.loadImageFCash(coverImage, imgStoryInformationCoverImage);
                txtStoryInformationName.setText(faName);

                GlideDrawableImageViewTarget imgViewTarget = new GlideDrawableImageViewTarget(imgStoryInformationView);
                Glide.with(StoryInformation.this).load(R.drawable.gif_information_option_eye).into(imgViewTarget);

                txtStoryInformationGem.setText("" + gem);
                txtStoryInformationView.setText(viewCount);
                txtStoryInformationSummary.setText(summary);
                txtStoryInformationNumberOfPages.setText(numberOfPage);
                txtStoryInformationAgeGroup.setText(ageGroup);
                txtStoryInformationCategoryName.setText(categoryName);
                txtStoryInformationAnnouncers.setText(announcers);
                txtStoryInformationAuthors.setText(authors);
                txtStoryInformationPublisher.setText(collectors);

                txtStoryInformationLanguages.setText(language.replace("fa", "فارسی").replace("en", "انگلیسی"));

                if (!translators.equals("")) {
                    lytStoryInformationTranslator.setVisibility(View.VISIBLE);
                    txtStoryInformationTranslator.setText(translators);
                }

            } catch (Exception e) {
                G.showLongToast("" + e);
            }
        }
    }

    //Getting Comments Of This Story
    public class JSONParseGetComments extends AsyncTask<String, String, JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public JSONObject doInBackground(String... strings) {
            JSONParser jParser = new JSONParser();
            return jParser.getJSONFromUrl(G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvYm9va0NvbW1lbnRzLw==") + storyIndex + "/" + userId, "GET", null);
        }

        @Override
        public void onPostExecute(JSONObject jObject) {
            try {
                ArrayList<String> aryCommentFullName = new ArrayList<>();
                ArrayList<String> aryComment = new ArrayList<>();
                ArrayList<Integer> aryRating = new ArrayList<>();
                JSONArray feedbackOfThisBook = jObject.getJSONArray("feedbackOfThisBook");
                for(int i = 0; i < feedbackOfThisBook.length(); i++)
                {
                    JSONObject feedBackObject = feedbackOfThisBook.getJSONObject(i);
                    String fullName = feedBackObject.getString("fullName");
                    String comment = feedBackObject.getString("comment");
                    int rating = feedBackObject.getInt("rating");

                    aryCommentFullName.add(fullName);
                    aryComment.add(comment);
                    aryRating.add(rating);
                }

                RecyclerView rcvStoryInformationComments = rateDialog.findViewById(R.id.rcvStoryInformationComments);
                rcvStoryInformationComments.setAdapter(new CommentsRecyclerViewAdapter(G.context, aryCommentFullName, aryRating, aryComment));
                GridLayoutManager gridLayoutManager = new GridLayoutManager(StoryInformation.this, 1);
                rcvStoryInformationComments.setHasFixedSize(true);
                rcvStoryInformationComments.setLayoutManager(gridLayoutManager);
            } catch (Exception e) {
                G.showLongToast("" + e);
            }
        }
    }
}
