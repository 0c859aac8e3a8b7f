package com.telvotra.mahtab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
    ArrayList<String> aryVideoCategoryCategorySubject = new ArrayList();
    ArrayList<String> aryVideoCategoryCategoryIcon = new ArrayList();
    ArrayList<String> aryVideoCategoryCategoryGem = new ArrayList();
    ArrayList<Integer> aryVideoCategoryCategoryIndex = new ArrayList();
    ArrayList<Boolean> aryVideoCategoryCategoryIsActive = new ArrayList();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        this.shared = getSharedPreferences("Prefs", 0);
        ((FloatingActionButton) findViewById(R.id.fabBackIcon)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoOfCategories.this.finish();
            }
        });
        this.categoryIndex = getIntent().getIntExtra("categoryIndex", 0);
        new JSONParseGet().execute(new String[0]);
    }

    @SuppressLint({"StaticFieldLeak"})
    public class JSONParseGet extends AsyncTask<String, String, JSONObject> {
        public GetDataDialog pDialog;

        public void onPreExecute() {
            super.onPreExecute();
            this.pDialog = new GetDataDialog(VideoOfCategories.this);
            this.pDialog.showGetDataDialog();
        }

        public JSONObject doInBackground(String... args) {
            return new JSONParser().getJSONFromUrl(G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvdmlkaW9zT2ZDYXRlZ29yeS8=") + VideoOfCategories.this.categoryIndex + "/" + VideoOfCategories.this.shared.getString("userId", "1"), "GET", null);
        }

        public void onPostExecute(JSONObject json) {
            this.pDialog.dismissDialog();
            try {
                JSONArray vidioArray = json.getJSONArray("vidios");
                for (int i = 0; i < vidioArray.length(); i++) {
                    JSONObject getJsonFile = vidioArray.getJSONObject(i);
                    VideoOfCategories.this.aryVideoCategoryCategoryIndex.add(Integer.valueOf(getJsonFile.getInt("vidioId")));
                    VideoOfCategories.this.aryVideoCategoryCategorySubject.add(getJsonFile.getString("faName"));
                    VideoOfCategories.this.aryVideoCategoryCategoryIcon.add(getJsonFile.getString("icon"));
                    VideoOfCategories.this.aryVideoCategoryCategoryGem.add(getJsonFile.getString("gem"));
                    VideoOfCategories.this.aryVideoCategoryCategoryIsActive.add(Boolean.valueOf(getJsonFile.getBoolean("isActive")));
                }
                RecyclerView rcvCategory = (RecyclerView) VideoOfCategories.this.findViewById(R.id.rcvCategoryMain);
                StoriesRecyclerViewAdapter adapter = new StoriesRecyclerViewAdapter(G.context, VideoOfCategories.this.aryVideoCategoryCategoryIcon, VideoOfCategories.this.aryVideoCategoryCategorySubject, VideoOfCategories.this.aryVideoCategoryCategoryGem, VideoOfCategories.this.aryVideoCategoryCategoryIsActive) {
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(VideoOfCategories.this, VideoInformation.class);
                        intent.putExtra("videoId", VideoOfCategories.this.aryVideoCategoryCategoryIndex.get(position));
                        intent.putExtra("previousPage", 5);
                        intent.putExtra("categoryIndex", VideoOfCategories.this.categoryIndex);
                        VideoOfCategories.this.startActivity(intent);
                        VideoOfCategories.this.overridePendingTransition(R.anim.slide_from_up, R.anim.slide_to_down);
                        VideoOfCategories.this.finish();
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
