/*
 * Shows the user's active books and videos in two tabs, each a three-column grid filled by an
 * AsyncTask. Each task fetches a JSON list for the stored userId and copies its fields into
 * parallel lists. Books load from onCreate, while videos load on the first tab change, guarded by
 * clickCounter. Tapping an item opens StoryInformation or VideoInformation with the item's id and
 * previousPage 2, then finishes this screen. Both back paths open Home.
 */
package com.telvotra.mahtab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

import ir.fandoghestan.mahtab.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveList extends AppCompatActivity {

    SharedPreferences shared;

    /**
     * Parallel lists: position i in each one belongs to the same book. The adapter gets icon,
     * subject, gem and isActive in that order, and the Index list turns a clicked position into
     * its storyId.
     */
    ArrayList<String> aryActiveBooksIndex = new ArrayList<>();
    ArrayList<String> aryActiveBooksSubject = new ArrayList<>();
    ArrayList<String> aryActiveBooksIcon = new ArrayList<>();
    ArrayList<String> aryActiveBooksGem = new ArrayList<>();
    ArrayList<Boolean> aryActiveBooksIsActive = new ArrayList<>();

    /**
     * The same parallel layout, used for videos.
     */
    ArrayList<String> aryActiveVideosIndex = new ArrayList<>();
    ArrayList<String> aryActiveVideosSubject = new ArrayList<>();
    ArrayList<String> aryActiveVideosIcon = new ArrayList<>();
    ArrayList<String> aryActiveVideosGem = new ArrayList<>();
    ArrayList<Boolean> aryActiveVideosIsActive = new ArrayList<>();

    /**
     * Stays 0 until the video request starts. It is set to 1 before execute, so later tab switches
     * neither refetch nor append duplicate entries to the video lists.
     */
    int clickCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_list);
        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        TabHost tabhost = findViewById(R.id.tabhost);
        // A TabHost found by id needs setup() before tabs can be added.
        tabhost.setup();
        TabHost.TabSpec spec;
        spec = tabhost.newTabSpec("tag 1");
        // The empty label makes each tab show only its icon.
        spec.setIndicator("",getResources().getDrawable(R.drawable.icn_book));
        // The RecyclerViews themselves serve as the tab contents.
        spec.setContent(R.id.rcvActiveBook);
        tabhost.addTab(spec);
        spec = tabhost.newTabSpec("tag 2");
        spec.setIndicator("",getResources().getDrawable(R.drawable.icn_video));
        spec.setContent(R.id.rcvActiveVideo);
        tabhost.addTab(spec);

        FloatingActionButton fabBackIcon = findViewById(R.id.fabBackIcon);
        fabBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActiveList.this,Home.class));
                overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                finish();
            }
        });
        // Videos are loaded only on the first tab change
        tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                if (clickCounter == 0) {
                    clickCounter = 1;
                    new GetActiveVideos().execute();
                }
            }
        });

        // The book tab is current at start, so its data is requested immediately.
        new GetActiveBooks().execute();

    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(ActiveList.this,Home.class));
        overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
        finish();
    }

    @SuppressLint("StaticFieldLeak")
    public class GetActiveBooks extends AsyncTask<String, String, JSONObject> {

        public GetDataDialog pDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new GetDataDialog(ActiveList.this);
            pDialog.showGetDataDialog();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONParser jsonParser = new JSONParser();
            // Falls back to "1" only when no userId key is stored.
            String userId = shared.getString("userId","1");
            // The userId is appended directly to the decoded base URL, with no separator added
            // here.
            return jsonParser.getJSONFromUrl(G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvbXlBY3RpdmVCb29rcy8=") + userId, "GET", null);
        }

        @Override
        public void onPostExecute(JSONObject json) {
            pDialog.dismissDialog();
            try {
                boolean status = json.getBoolean("status");
                if (status) {
                    // Each element must have storyId, storyName, coverImage and gem. A missing one
                    // throws JSONException, which lands in the catch after earlier items were
                    // already added, and no adapter is set.
                    JSONArray data = json.getJSONArray("activeBook");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject c = data.getJSONObject(i);
                        aryActiveBooksIndex.add(c.getString("storyId"));
                        aryActiveBooksSubject.add(c.getString("storyName"));
                        aryActiveBooksIcon.add(c.getString("coverImage"));
                        aryActiveBooksGem.add(c.getString("gem"));
                        // Every entry from this endpoint is marked active.
                        aryActiveBooksIsActive.add(true);
                    }
                    RecyclerView rcvActiveBook = findViewById(R.id.rcvActiveBook);

                    // An anonymous subclass supplies the click handling and reads the lists of
                    // this activity directly.
                    StoriesRecyclerViewAdapter adapter = new StoriesRecyclerViewAdapter(G.context, aryActiveBooksIcon, aryActiveBooksSubject, aryActiveBooksGem, aryActiveBooksIsActive) {

                        @Override
                        public void onItemClick(View view, int position) {
                            Intent intent = new Intent(ActiveList.this,StoryInformation.class);
                            // The storyId string is parsed to an int here, so a non-numeric id
                            // throws NumberFormatException when the item is clicked.
                            intent.putExtra("storyIndex",Integer.parseInt(aryActiveBooksIndex.get(position)));
                            intent.putExtra("previousPage",2);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_from_up,R.anim.slide_to_down);
                            finish();
                        }
                    };
                    rcvActiveBook.setAdapter(adapter);
                    // A pool limit of 0 for view type 0 keeps no spare views of that type for
                    // reuse.
                    rcvActiveBook.getRecycledViewPool().setMaxRecycledViews(0, 0);
                    // Three items per row.
                    GridLayoutManager layoutManager = new GridLayoutManager(ActiveList.this, 3);
                    rcvActiveBook.setHasFixedSize(true);
                    rcvActiveBook.setLayoutManager(layoutManager);

                } else {
                    // On a false status the server's message is shown and the grid stays empty.
                    G.showLongToast(json.getString("message"));
                }
            } catch (Exception e) {
                G.showLongToast(e+"");
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class GetActiveVideos extends AsyncTask<String, String, JSONObject> {

        public GetDataDialog pDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new GetDataDialog(ActiveList.this);
            pDialog.showGetDataDialog();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONParser jsonParser = new JSONParser();
            String userId = shared.getString("userId","1");
            return jsonParser.getJSONFromUrl(G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvbXlBY3RpdmVWaWRpb3Mv") + userId, "GET", null);
        }

        @Override
        public void onPostExecute(JSONObject json) {
            pDialog.dismissDialog();
            try {
                boolean status = json.getBoolean("status");
                if (status) {
                    // The reply keys "activeVidio", "vidioId", "vidioName" and "icon" must match
                    // the server exactly as spelled.
                    JSONArray data = json.getJSONArray("activeVidio");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject c = data.getJSONObject(i);
                        aryActiveVideosIndex.add(c.getString("vidioId"));
                        aryActiveVideosSubject.add(c.getString("vidioName"));
                        aryActiveVideosIcon.add(c.getString("icon"));
                        aryActiveVideosGem.add(c.getString("gem"));
                        aryActiveVideosIsActive.add(true);
                    }
                    RecyclerView rcvActiveVideo = findViewById(R.id.rcvActiveVideo);

                    StoriesRecyclerViewAdapter adapter = new StoriesRecyclerViewAdapter(G.context, aryActiveVideosIcon, aryActiveVideosSubject, aryActiveVideosGem, aryActiveVideosIsActive) {

                        @Override
                        public void onItemClick(View view, int position) {
                            Intent intent = new Intent(ActiveList.this,VideoInformation.class);
                            // Passed under the key "videoId", not "storyIndex" as for books.
                            intent.putExtra("videoId",Integer.parseInt(aryActiveVideosIndex.get(position)));
                            intent.putExtra("previousPage",2);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_from_up,R.anim.slide_to_down);
                            finish();
                        }
                    };
                    rcvActiveVideo.setAdapter(adapter);
                    // Same pool and grid setup as the book tab.
                    rcvActiveVideo.getRecycledViewPool().setMaxRecycledViews(0, 0);
                    GridLayoutManager layoutManager = new GridLayoutManager(ActiveList.this, 3);
                    rcvActiveVideo.setHasFixedSize(true);
                    rcvActiveVideo.setLayoutManager(layoutManager);

                } else {
                    G.showLongToast(json.getString("message"));
                }
            } catch (Exception e) {
                G.showLongToast(e+"");
            }
        }
    }

}
