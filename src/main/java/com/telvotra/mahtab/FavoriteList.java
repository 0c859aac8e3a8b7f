/*
 * Shows the user's favorite books and videos in two icon tabs, each filled from a JSON GET request
 * keyed by the userId stored in the "Prefs" preferences. Books load as soon as the activity is
 * created. Videos load once, on the first tab change, guarded by clickCounter. Each AsyncTask
 * shows a progress dialog and fetches on a background thread. Then, on the UI thread, it copies
 * every JSON item into five parallel lists that a three-column grid reads by position. Tapping an
 * item opens its detail screen and finishes this activity, while back navigation reopens Home.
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
import org.json.JSONObject;

import ir.fandoghestan.mahtab.R;

public class FavoriteList extends AppCompatActivity {
    /**
     * Opened in onCreate before either task starts, since both doInBackground methods read userId
     * from it.
     */
    SharedPreferences shared;
    /**
     * The five book lists are parallel: position i in each describes the same book, in server
     * order, so entries are always appended together.
     */
    ArrayList<String> aryFavouriteBooksIndex = new ArrayList<>();
    ArrayList<String> aryFavouriteBooksSubject = new ArrayList<>();
    ArrayList<String> aryFavouriteBooksIcon = new ArrayList<>();
    ArrayList<String> aryFavouriteBooksGem = new ArrayList<>();
    ArrayList<Boolean> aryFavouriteBooksIsActive = new ArrayList<>();
    /**
     * Same parallel layout for videos, filled only by GetFavoriteVideos.
     */
    ArrayList<String> aryFavouriteVideosIndex = new ArrayList<>();
    ArrayList<String> aryFavouriteVideosSubject = new ArrayList<>();
    ArrayList<String> aryFavouriteVideosIcon = new ArrayList<>();
    ArrayList<String> aryFavouriteVideosGem = new ArrayList<>();
    ArrayList<Boolean> aryFavouriteVideosIsActive = new ArrayList<>();
    /**
     * Stays 0 until the first tab change starts the video load, then becomes 1. Later tab switches
     * therefore neither refetch nor append duplicate entries to the video lists.
     */
    int clickCounter = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_list);
        shared = getSharedPreferences("Prefs",MODE_PRIVATE);

        TabHost host = findViewById(R.id.tabhost);
        // setup() must run before addTab when the TabHost comes from a layout rather than a
        // TabActivity.
        host.setup();

        //Tab Book
        TabHost.TabSpec spec = host.newTabSpec("tag 1");
        // An empty label with a drawable gives an icon-only tab.
        spec.setIndicator("",getResources().getDrawable(R.drawable.icn_book));
        // The tab's content is the RecyclerView itself, so each tab shows its own grid.
        spec.setContent(R.id.rcvFavoriteBook);
        host.addTab(spec);

        //Tab Video
        spec = host.newTabSpec("tag 2");
        spec.setIndicator("",getResources().getDrawable(R.drawable.icn_video));
        spec.setContent(R.id.rcvFavoriteVideo);
        host.addTab(spec);

        FloatingActionButton fabBackIcon = findViewById(R.id.fabBackIcon);
        fabBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(FavoriteList.this,Home.class));
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                finish();
            }
        });

        // Videos are loaded only once, on the first tab change
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Example: the user switches from books to videos, so the counter goes from 0 to 1
                // and the task runs. Switching back to books and then to videos again finds 1 and
                // does nothing.
                if (clickCounter == 0) {
                    clickCounter = 1;
                    new GetFavoriteVideos().execute();
                }
            }
        });

        // Books are fetched here because the book tab is shown first and no tab change happens for
        // it.
        new GetFavoriteBooks().execute();

    }

    // Async Task (Get Favorite Books)
    @SuppressLint("StaticFieldLeak")
    public class GetFavoriteBooks extends AsyncTask<String, String, JSONObject> {
        /**
         * Created in onPreExecute on the UI thread and dismissed first thing in onPostExecute.
         */
        public GetDataDialog pDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new GetDataDialog(FavoriteList.this);
            pDialog.showGetDataDialog();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONParser jsonParser = new JSONParser();

            // Falls back to "1" when no userId is stored, and the id is appended to the decoded
            // request path.
            String userID = shared.getString("userId","1");

            // getting JSON string from URL
            return jsonParser.getJSONFromUrl(G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvbXlGYXZvcml0ZUJvb2tzLw==") + userID, "GET", null);
        }

        @Override
        public void onPostExecute(JSONObject json) {
            // Dismissed before any parsing, so the dialog closes even if parsing throws.
            pDialog.dismissDialog();

            try {
                // A null json makes this call throw NullPointerException, which the catch below
                // turns into a toast.
                boolean status = json.getBoolean("status");

                if (status){

                    // A missing key or wrong type throws JSONException partway through the loop.
                    // Items already appended stay in the lists, but no adapter is attached.
                    JSONArray favoriteBooks = json.getJSONArray("favoriteBooks");

                    for (int i = 0; i < favoriteBooks.length(); i++) {

                        //get json object
                        JSONObject c = favoriteBooks.getJSONObject(i);

                        // Ids are kept as strings and parsed with Integer.parseInt only on click,
                        // so a non-numeric id fails at that point.
                        aryFavouriteBooksIndex.add(c.getString("storyId"));
                        aryFavouriteBooksSubject.add(c.getString("storyName"));
                        aryFavouriteBooksIcon.add(c.getString("coverImage"));
                        aryFavouriteBooksGem.add(c.getString("gem"));
                        aryFavouriteBooksIsActive.add(c.getBoolean("isActive"));
                    }
                    RecyclerView rcvFavoriteBook = findViewById(R.id.rcvFavoriteBook);
                    // The anonymous subclass supplies onItemClick, and the adapter gets these same
                    // list objects, so its positions match the click handler's indexes.
                    StoriesRecyclerViewAdapter adapter = new StoriesRecyclerViewAdapter(G.context, aryFavouriteBooksIcon, aryFavouriteBooksSubject, aryFavouriteBooksGem, aryFavouriteBooksIsActive) {
                        @Override
                        public void onItemClick(View v, int position) {
                            Intent intent = new Intent(FavoriteList.this, StoryInformation.class);
                            intent.putExtra("storyIndex", Integer.parseInt(aryFavouriteBooksIndex.get(position)));
                            intent.putExtra("previousPage", 3);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_from_up, R.anim.slide_to_down);
                            // Finishing after the start means the detail screen does not return
                            // here by back-stack navigation.
                            finish();
                        }
                    };

                    rcvFavoriteBook.setAdapter(adapter);
                    // Limiting view type 0 to zero recycled views means item views of that type
                    // are discarded when scrolled off instead of reused.
                    rcvFavoriteBook.getRecycledViewPool().setMaxRecycledViews(0, 0);
                    // Three columns: for example, 7 favorites render as rows of 3, 3 and 1.
                    GridLayoutManager layoutManager = new GridLayoutManager(FavoriteList.this, 3);
                    // Tells RecyclerView that adapter changes do not alter its own size, letting
                    // it skip relayout on item changes.
                    rcvFavoriteBook.setHasFixedSize(true);
                    rcvFavoriteBook.setLayoutManager(layoutManager);

                }else{
                    // A false status leaves the lists untouched and shows the server's message.
                    G.showLongToast(json.getString("message"));
                }

            } catch (Exception e) {
                // Any failure is shown as the exception's toString text.
                G.showLongToast(""+e);
            }
        }
    }

    // Async Task (Get Favorite Videos)
    @SuppressLint("StaticFieldLeak")
    public class GetFavoriteVideos extends AsyncTask<String, String, JSONObject> {
        public GetDataDialog pDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new GetDataDialog(FavoriteList.this);
            pDialog.showGetDataDialog();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONParser jsonParser = new JSONParser();

            // Uses the same stored user id and default as the book request.
            String userID = shared.getString("userId","1");

            // getting JSON string from URL
            return jsonParser.getJSONFromUrl(G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvbXlGYXZvcml0ZVZpZGlvcy8=") + userID, "GET", null);

        }

        @Override
        public void onPostExecute(JSONObject json) {
            pDialog.dismissDialog();

            try {
                boolean status = json.getBoolean("status");

                if (status){

                    // The video response uses its own key spellings ("favoriteVidio", "vidioId",
                    // "vidioName", "icon"), which must match the server exactly.
                    JSONArray favoriteVideos = json.getJSONArray("favoriteVidio");

                    for (int i = 0; i < favoriteVideos.length(); i++) {

                        //get json object
                        JSONObject c = favoriteVideos.getJSONObject(i);

                        aryFavouriteVideosIndex.add(c.getString("vidioId"));
                        aryFavouriteVideosSubject.add(c.getString("vidioName"));
                        aryFavouriteVideosIcon.add(c.getString("icon"));
                        aryFavouriteVideosGem.add(c.getString("gem"));
                        aryFavouriteVideosIsActive.add(c.getBoolean("isActive"));
                    }
                    RecyclerView rcvFavoriteVideo = findViewById(R.id.rcvFavoriteVideo);
                    StoriesRecyclerViewAdapter adapter = new StoriesRecyclerViewAdapter(G.context, aryFavouriteVideosIcon, aryFavouriteVideosSubject, aryFavouriteVideosGem, aryFavouriteVideosIsActive) {
                        @Override
                        public void onItemClick(View v, int position) {
                            Intent intent = new Intent(FavoriteList.this, VideoInformation.class);
                            // The video id goes out under "videoId", while books use "storyIndex",
                            // each matching what its detail screen reads.
                            intent.putExtra("videoId", Integer.parseInt(aryFavouriteVideosIndex.get(position)));
                            intent.putExtra("previousPage", 3);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_from_up, R.anim.slide_to_down);
                            finish();
                        }
                    };

                    rcvFavoriteVideo.setAdapter(adapter);
                    // Same recycling limit as the book grid, applied to the video list.
                    rcvFavoriteVideo.getRecycledViewPool().setMaxRecycledViews(0, 0);
                    GridLayoutManager layoutManager = new GridLayoutManager(FavoriteList.this, 3);
                    rcvFavoriteVideo.setHasFixedSize(true);
                    rcvFavoriteVideo.setLayoutManager(layoutManager);

                }else{
                    G.showLongToast(json.getString("message"));
                }

            } catch (Exception e) {
                G.showLongToast(""+e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Opens Home with a right-to-left slide, the opposite direction of the contact screen's
        // exit.
        startActivity(new Intent(FavoriteList.this,Home.class));
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        finish();
    }
}
