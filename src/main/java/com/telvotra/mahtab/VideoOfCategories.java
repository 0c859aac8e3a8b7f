package com.telvotra.mahtab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ir.fandoghestan.mahtab.R;

public class VideoOfCategories extends AppCompatActivity {
    int categoryIndex = 0;
    SharedPreferences shared;
    ArrayList<String> aryVideoCategoryCategorySubject = new ArrayList<>();
    ArrayList<String> aryVideoCategoryCategoryIcon = new ArrayList<>();
    ArrayList<String> aryVideoCategoryCategoryGem = new ArrayList<>();
    ArrayList<Integer> aryVideoCategoryCategoryIndex = new ArrayList<>();
    ArrayList<Boolean> aryVideoCategoryCategoryIsActive = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        findViewById(R.id.fabBackIcon).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        categoryIndex = getIntent().getIntExtra("categoryIndex", 0);
        new JSONParseGet().execute();
    }

    @SuppressLint("StaticFieldLeak")
    public class JSONParseGet extends AsyncTask<String, String, JSONObject> {
        public GetDataDialog pDialog;

        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new GetDataDialog(VideoOfCategories.this);
            pDialog.showGetDataDialog();
        }

        public JSONObject doInBackground(String... args) {
            return new JSONParser().getJSONFromUrl(G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvdmlkaW9zT2ZDYXRlZ29yeS8=") + categoryIndex + "/" + shared.getString("userId", "1"), "GET", null);
        }

        public void onPostExecute(JSONObject json) {
            pDialog.dismissDialog();
            try {
                JSONArray videoArray = json.getJSONArray("vidios");
                for (int i = 0; i < videoArray.length(); i++) {
                    JSONObject video = videoArray.getJSONObject(i);
                    aryVideoCategoryCategoryIndex.add(video.getInt("vidioId"));
                    aryVideoCategoryCategorySubject.add(video.getString("faName"));
                    aryVideoCategoryCategoryIcon.add(video.getString("icon"));
                    aryVideoCategoryCategoryGem.add(video.getString("gem"));
                    aryVideoCategoryCategoryIsActive.add(video.getBoolean("isActive"));
                }
                RecyclerView rcvCategory = findViewById(R.id.rcvCategoryMain);
                StoriesRecyclerViewAdapter adapter = new StoriesRecyclerViewAdapter(G.context, aryVideoCategoryCategoryIcon, aryVideoCategoryCategorySubject, aryVideoCategoryCategoryGem, aryVideoCategoryCategoryIsActive) {
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(VideoOfCategories.this, VideoInformation.class);
                        intent.putExtra("videoId", aryVideoCategoryCategoryIndex.get(position));
                        intent.putExtra("previousPage", 5);
                        intent.putExtra("categoryIndex", categoryIndex);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_up, R.anim.slide_to_down);
                        finish();
                    }
                };
                rcvCategory.setAdapter(adapter);
                rcvCategory.getRecycledViewPool().setMaxRecycledViews(0, 0);
                GridLayoutManager layoutManager = new GridLayoutManager(VideoOfCategories.this, 4);
                rcvCategory.setHasFixedSize(true);
                rcvCategory.setLayoutManager(layoutManager);
            } catch (Exception e) {
                G.showLongToast(e + "");
            }
        }
    }
}
