/*
 * Fetches the books and videos newer than the "lastTime" extra for the current user and fills two
 * tabbed grid lists from the one answer. onCreate sets up the tabs and starts GetNewItems, whose
 * onPostExecute calls showItems once for each list with the JSON keys and the information screen
 * that list opens. A tap opens the item's information screen with previousPage 6 and the same
 * lastTime, and finishes this screen, so the return trip rebuilds it from the extras.
 */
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
import android.widget.TabHost;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ir.fandoghestan.mahtab.R;

/**
 * Lists the books and the videos added since the "lastTime" extra, in two tabs. Home's new-items
 * dialog opens it; the information screens come back here with the same "lastTime".
 */
public class NewStories extends AppCompatActivity {

    SharedPreferences shared;
    String lastTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_list);
        shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        // lastTime is both part of the request path and passed on to every information screen
        // opened from here, so the rebuilt list shows the same items.
        lastTime = getIntent().getStringExtra("lastTime");

        TabHost tabhost = findViewById(R.id.tabhost);
        tabhost.setup();
        // Tab one holds the book list and tab two the video list; each tab's content is a
        // RecyclerView already in the layout, which showItems fills later.
        TabHost.TabSpec spec = tabhost.newTabSpec("tag 1");
        spec.setIndicator("", getResources().getDrawable(R.drawable.icn_book));
        spec.setContent(R.id.rcvActiveBook);
        tabhost.addTab(spec);
        spec = tabhost.newTabSpec("tag 2");
        spec.setIndicator("", getResources().getDrawable(R.drawable.icn_video));
        spec.setContent(R.id.rcvActiveVideo);
        tabhost.addTab(spec);

        FloatingActionButton fabBackIcon = findViewById(R.id.fabBackIcon);
        fabBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        new GetNewItems().execute();
    }

    @Override
    public void onBackPressed() {
        // Back always goes to Home, however this screen was reached.
        startActivity(new Intent(NewStories.this, Home.class));
        overridePendingTransition(R.anim.slide_from_up, R.anim.slide_to_down);
        finish();
    }

    /** Fills one tab's list; a tap opens the item's information screen, which returns here. */
    private void showItems(int listId, JSONArray items, String idKey, String nameKey, String iconKey,
                           final Class<?> informationScreen, final String indexExtra) throws JSONException {
        // Five parallel lists are built from the same item index; aryIndex is final because the
        // click listener reads it after this method returns.
        final ArrayList<String> aryIndex = new ArrayList<>();
        ArrayList<String> arySubject = new ArrayList<>();
        ArrayList<String> aryIcon = new ArrayList<>();
        ArrayList<String> aryGem = new ArrayList<>();
        ArrayList<Boolean> aryIsActive = new ArrayList<>();
        // A missing key or a wrong type throws a JSONException that stops the fill and reaches the
        // catch in onPostExecute; if it happens in the video list, the book list set just before
        // stays shown.
        for (int i = 0; i < items.length(); i++) {
            JSONObject c = items.getJSONObject(i);
            aryIndex.add(c.getString(idKey));
            arySubject.add(c.getString(nameKey));
            aryIcon.add(c.getString(iconKey));
            aryGem.add(c.getString("gem"));
            aryIsActive.add(c.getBoolean("isActive"));
        }
        RecyclerView recyclerView = findViewById(listId);
        recyclerView.setAdapter(new StoriesRecyclerViewAdapter(G.context, aryIcon, arySubject, aryGem, aryIsActive) {
            @Override
            void onItemClick(View view, int position) {
                Intent intent = new Intent(NewStories.this, informationScreen);
                // The id is kept as a string and parsed back to an int on tap, so a non-numeric id
                // throws NumberFormatException at that moment.
                intent.putExtra(indexExtra, Integer.parseInt(aryIndex.get(position)));
                // previousPage 6 together with lastTime lets the information screen come back to
                // this list.
                intent.putExtra("previousPage", 6);
                intent.putExtra("lastTime", lastTime);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_up, R.anim.slide_to_down);
                // Finishing here means the information screen's return starts a fresh NewStories
                // rather than resuming this one.
                finish();
            }
        });
        // With no spare views kept for view type 0, rows scrolled out of sight are not reused for
        // other items.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        recyclerView.setHasFixedSize(true);
        // Each tab shows its items three to a row.
        recyclerView.setLayoutManager(new GridLayoutManager(NewStories.this, 3));
    }

    @SuppressLint("StaticFieldLeak")
    public class GetNewItems extends AsyncTask<String, String, JSONObject> {

        public GetDataDialog pDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new GetDataDialog(NewStories.this);
            pDialog.showGetDataDialog();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONParser jsonParser = new JSONParser();
            String userId = shared.getString("userId", "1");
            // The request path ends with lastTime, then "/", then the user id.
            return jsonParser.getJSONFromUrl(G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvbmV3SXRlbXMv") + lastTime + "/" + userId, "GET", null);
        }

        @Override
        public void onPostExecute(JSONObject json) {
            pDialog.dismissDialog();
            try {
                // Both lists are filled only when status is true; otherwise the server's message
                // is shown and both tabs stay empty.
                if (json.getBoolean("status")) {
                    showItems(R.id.rcvActiveBook, json.getJSONArray("newBooks"), "storyId", "storyName", "coverImage", StoryInformation.class, "storyIndex");
                    // The keys "newVidios", "vidioId" and "vidioName" are read exactly as spelled
                    // and must match the server's answer.
                    showItems(R.id.rcvActiveVideo, json.getJSONArray("newVidios"), "vidioId", "vidioName", "icon", VideoInformation.class, "videoId");
                } else {
                    G.showLongToast(json.getString("message"));
                }
            } catch (Exception e) {
                G.showLongToast(e + "");
            }
        }
    }
}
