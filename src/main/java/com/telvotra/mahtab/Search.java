/*
 * Runs a two-tab screen for searching books on one tab and videos on the other. A tab's button or
 * the keyboard's action key starts an AsyncTask. The task shows a wait dialog and posts the
 * field's text as "keyWord" to a URL made from a decoded endpoint plus the stored user id. On
 * success it refills five parallel lists for that tab and attaches a new three-column grid adapter
 * over them. Tapping a cell opens the detail screen for that item's id and finishes this activity,
 * and both back paths return to Home the same way.
 */
package com.telvotra.mahtab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ir.fandoghestan.mahtab.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Search extends AppCompatActivity {

    Button btnSearchBooks, btnSearchVideos;
    EditText edtSearchBooks, edtSearchVideos;
    /**
     * Opened as the private "Prefs" file and read only for "userId" when a search is built.
     */
    SharedPreferences shared;

    /**
     * The five book lists are parallel: position i in each describes the same result. The adapter
     * and the click handler both index into them, so entries are always added and cleared
     * together.
     */
    ArrayList<String> arySearchBooksIndex = new ArrayList<>();
    ArrayList<String> arySearchBooksSubject = new ArrayList<>();
    ArrayList<String> arySearchBooksIcon = new ArrayList<>();
    ArrayList<String> arySearchBooksGem = new ArrayList<>();
    ArrayList<Boolean> arySearchBooksIsActive = new ArrayList<>();

    /**
     * The video lists follow the same parallel-list rule; they are filled only by GetSearchVideos.
     */
    ArrayList<String> arySearchVideosIndex = new ArrayList<>();
    ArrayList<String> arySearchVideosSubject = new ArrayList<>();
    ArrayList<String> arySearchVideosIcon = new ArrayList<>();
    ArrayList<String> arySearchVideosGem = new ArrayList<>();
    ArrayList<Boolean> arySearchVideosIsActive = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        shared = getSharedPreferences("Prefs", Activity.MODE_PRIVATE);

        TabHost host = findViewById(R.id.tabhost);
        // setup() has to run before addTab, because the TabHost is looked up by id and not hosted
        // by a TabActivity.
        host.setup();

        TabHost.TabSpec spec = host.newTabSpec("tag 1");
        // The empty label gives an icon-only tab.
        spec.setIndicator("", getResources().getDrawable(R.drawable.icn_book));
        spec.setContent(R.id.booksPage);
        host.addTab(spec);

        spec = host.newTabSpec("tag 2");
        spec.setIndicator("", getResources().getDrawable(R.drawable.icn_video));
        spec.setContent(R.id.videosPage);
        host.addTab(spec);

        FloatingActionButton fabBackIcon = findViewById(R.id.fabBackIcon);
        fabBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home is started explicitly and this activity is finished, so Search does not
                // stay on the back stack. onBackPressed repeats the same three steps.
                startActivity(new Intent(Search.this, Home.class));
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                finish();
            }
        });

        btnSearchBooks = findViewById(R.id.btnSearchBooks);
        edtSearchBooks = findViewById(R.id.edtSearchBooks);
        btnSearchBooks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new GetSearchBooks().execute();
            }
        });
        edtSearchBooks.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // A null event comes from a soft-keyboard action, and a hardware Enter sends both
                // down and up. Acting only on null or ACTION_DOWN makes each press start one
                // search, not two.
                if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    new GetSearchBooks().execute();
                }
                // Returning true consumes every editor action, including the key-up, so the
                // default action handling never runs.
                return true;
            }
        });

        btnSearchVideos = findViewById(R.id.btnSearchVideos);
        edtSearchVideos = findViewById(R.id.edtSearchVideos);
        btnSearchVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new GetSearchVideos().execute();
            }
        });
        edtSearchVideos.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    new GetSearchVideos().execute();
                }
                return true;
            }
        });

    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(Search.this, Home.class));
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        finish();
    }

    @SuppressLint("StaticFieldLeak")
    public class GetSearchBooks extends AsyncTask<String, String, JSONObject> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
         */
        public GetDataDialog pDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            pDialog = new GetDataDialog(Search.this);
            pDialog.showGetDataDialog();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();

            // بازگرداندن پاسخ (نوع جی.سان)
            String userID = shared.getString("userId", "1");
            String endpoint = "aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3Rvcnkvc2VhcmNoL2Jvb2sv";
            // The endpoint is kept encoded and turned into text by G.decodeString before use.
            endpoint = G.decodeString(endpoint);

            // The stored user id, or "1" when none is saved, is appended directly after the
            // decoded endpoint.
            String url = endpoint + userID;

            String keyword = edtSearchBooks.getText().toString();

            // ورودی Post
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The field text, possibly empty, is sent as the single POST field "keyWord".
            params.add(new BasicNameValuePair("keyWord", keyword));

            // The returned object is handed to onPostExecute on the UI thread.
            return jParser.getJSONFromUrl(url, "POST", params);
        }

        @Override
        public void onPostExecute(JSONObject jsonObj) {
            // Dismissing first means the dialog closes whichever branch below runs, including the
            // catch.
            pDialog.dismissDialog();

            try {
                // A false "status" routes to the server's "message". A missing key, malformed data
                // or a null response throws here or below, and the catch shows it.
                boolean status = jsonObj.getBoolean("status");

                if (status) {
                    JSONArray jsonArray = jsonObj.getJSONArray("result");
                    // The lists are cleared only after a successful status, so a failed search
                    // keeps the previous results in them.
                    arySearchBooksIndex.clear();
                    arySearchBooksSubject.clear();
                    arySearchBooksIcon.clear();
                    arySearchBooksGem.clear();
                    arySearchBooksIsActive.clear();

                    // An empty array still falls through: the loop adds nothing, and the new
                    // adapter empties the grid beneath the toast.
                    if (jsonArray.length() == 0) {
                        G.showLongToast("هیچ کتابی با این نام یافت نشد.");
                    }

                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject temp = jsonArray.getJSONObject(index);

                        // For example, a result [{"storyId":"12",...}] gives an index list of
                        // ["12"], and tapping that cell opens StoryInformation with storyIndex 12.
                        arySearchBooksIndex.add(temp.getString("storyId"));
                        arySearchBooksSubject.add(temp.getString("storyName"));
                        arySearchBooksIcon.add(temp.getString("coverImage"));
                        arySearchBooksGem.add(temp.getString("gem"));
                        arySearchBooksIsActive.add(temp.getBoolean("isActive"));
                    }

                    final RecyclerView recyclerView = findViewById(R.id.rcvSearchBook);
                    // The adapter gets the same list objects the handler reads, so cell positions
                    // match list positions.
                    StoriesRecyclerViewAdapter adapter = new StoriesRecyclerViewAdapter(G.context, arySearchBooksIcon, arySearchBooksSubject, arySearchBooksGem, arySearchBooksIsActive) {
                        @Override
                        public void onItemClick(View view, int childAdapterPosition) {
                            Intent intent = new Intent(Search.this, StoryInformation.class);
                            // The tapped position selects the id string, which is parsed to an
                            // int. previousPage is passed as 4.
                            intent.putExtra("storyIndex", Integer.parseInt(arySearchBooksIndex.get(childAdapterPosition)));
                            intent.putExtra("previousPage", 4);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_from_up, R.anim.slide_to_down);
                            finish();
                        }
                    };

                    recyclerView.setAdapter(adapter);

                    // A limit of zero for view type 0 keeps no recycled views, so cells scrolled
                    // back in are created fresh instead of reused.
                    recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);

                    // A new three-column layout is set on every search; for example, seven results
                    // give three rows, with one cell in the last.
                    RecyclerView.LayoutManager layoutManager = new GridLayoutManager(Search.this, 3);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(layoutManager);
                } else {
                    G.showLongToast(jsonObj.getString("message"));
                }
            } catch (Exception ex) {
                // Concatenating with "" shows the exception's toString, its class name and
                // message, as the toast text.
                G.showLongToast(ex+"");
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class GetSearchVideos extends AsyncTask<String, String, JSONObject> {
        public GetDataDialog pDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            pDialog = new GetDataDialog(Search.this);
            pDialog.showGetDataDialog();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();

            // بازگرداندن پاسخ (نوع جی.سان)
            String userID = shared.getString("userId", "1");
            String endpoint = "aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3Rvcnkvc2VhcmNoL3ZpZGlvLw==";
            endpoint = G.decodeString(endpoint);
            String url = endpoint + userID;

            // The video tab's own field supplies the keyword, so each tab searches independently.
            String keyword = edtSearchVideos.getText().toString();

            // ورودی Post
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("keyWord", keyword));

            return jParser.getJSONFromUrl(url, "POST", params);
        }

        @Override
        public void onPostExecute(JSONObject jsonObj) {
            pDialog.dismissDialog();

            try {
                // The status check, error routing and catch work the same as in the book task.
                boolean status = jsonObj.getBoolean("status");

                if (status) {
                    JSONArray jsonArray = jsonObj.getJSONArray("result");
                    // As with books, the old video results are dropped only after a successful
                    // status.
                    arySearchVideosIndex.clear();
                    arySearchVideosSubject.clear();
                    arySearchVideosIcon.clear();
                    arySearchVideosGem.clear();
                    arySearchVideosIsActive.clear();

                    if (jsonArray.length() == 0) {
                        G.showLongToast("هیچ ویدپویی با این نام یافت نشد.");
                    }

                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject temp = jsonArray.getJSONObject(index);

                        // Video results use the keys "vidioId", "vidioName" and "icon" where books
                        // use "storyId", "storyName" and "coverImage".
                        arySearchVideosIndex.add(temp.getString("vidioId"));
                        arySearchVideosSubject.add(temp.getString("vidioName"));
                        arySearchVideosIcon.add(temp.getString("icon"));
                        arySearchVideosGem.add(temp.getString("gem"));
                        arySearchVideosIsActive.add(temp.getBoolean("isActive"));
                    }

                    final RecyclerView recyclerView = findViewById(R.id.rcvSearchVideo);
                    StoriesRecyclerViewAdapter adapter = new StoriesRecyclerViewAdapter(G.context, arySearchVideosIcon, arySearchVideosSubject, arySearchVideosGem, arySearchVideosIsActive) {
                        @Override
                        public void onItemClick(View view, int childAdapterPosition) {
                            Intent intent = new Intent(Search.this, VideoInformation.class);
                            // The parsed id goes to VideoInformation under "videoId", and
                            // previousPage is again 4.
                            intent.putExtra("videoId", Integer.parseInt(arySearchVideosIndex.get(childAdapterPosition)));
                            intent.putExtra("previousPage", 4);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_from_up, R.anim.slide_to_down);
                            finish();
                        }
                    };

                    recyclerView.setAdapter(adapter);

                    // Pooling is disabled for view type 0 here too, so each video cell is created
                    // fresh.
                    recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);

                    RecyclerView.LayoutManager layoutManager = new GridLayoutManager(Search.this, 3);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(layoutManager);
                } else {
                    G.showLongToast(jsonObj.getString("message"));
                }
            } catch (Exception ex) {
                G.showLongToast(ex+"");
            }
        }
    }
}
