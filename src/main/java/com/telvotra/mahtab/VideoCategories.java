/*
 * Shows the video categories for the stored user in a three-column grid and routes taps by each
 * category's action code. The background task shows a loading dialog, requests the list, and fills
 * four parallel lists, where index i in each belongs to the same category, before building the
 * adapter over them. Action 1 opens VideoOfCategories with the category id. Action 2 treats the id
 * field as a web address and hands it to a browser only for http or https. Both the back button
 * and the system Back key start Home and finish this screen.
 */
package com.telvotra.mahtab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

public class VideoCategories extends AppCompatActivity {

    /**
     * Same "Prefs" file as the rest of the app; only userId is read here.
     */
    SharedPreferences shared;

    /**
     * The adapter receives the icon and subject lists, and the click handler looks up the index
     * and action lists by position.
     */
    ArrayList<String> aryCategoryCategorySubject = new ArrayList<>();
    ArrayList<String> aryCategoryCategoryIcon = new ArrayList<>();
    ArrayList<String> aryCategoryCategoryIndex = new ArrayList<>();
    ArrayList<Integer> aryCategoryAction = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        shared = getSharedPreferences("Prefs", MODE_PRIVATE);

        FloatingActionButton fabBackIcon = findViewById(R.id.fabBackIcon);
        fabBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VideoCategories.this, Home.class));
                overridePendingTransition(R.anim.slide_from_up, R.anim.slide_to_down);
                finish();
            }
        });

        new JSONParseGet().execute();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(VideoCategories.this, Home.class));
        overridePendingTransition(R.anim.slide_from_up, R.anim.slide_to_down);
        finish();
    }

    @SuppressLint("StaticFieldLeak")
    public class JSONParseGet extends AsyncTask<String, String, JSONObject> {

        /**
         * Created fresh in onPreExecute, so each execution shows and dismisses its own dialog.
         */
        public GetDataDialog pDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            pDialog = new GetDataDialog(VideoCategories.this);
            pDialog.showGetDataDialog();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();

            // Without a stored userId, the request uses "1".
            String userId = shared.getString("userId", "1");
            String url = G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvdmlkaW9DYXRlZ29yaWVzLw==") + userId;
            return jParser.getJSONFromUrl(url, "GET", null);
        }

        @Override
        public void onPostExecute(JSONObject json) {
            // Dismissed before parsing, so the dialog closes even when parsing throws.
            pDialog.dismissDialog();

            try {
                // A null response throws here; the catch shows a toast and no grid is built.
                JSONArray data = json.getJSONArray("vidioCategories");

                for (int i = 0; i < data.length(); i++) {
                    JSONObject category = data.getJSONObject(i);

                    String categoryIndex = category.getString("categoryId");
                    aryCategoryCategoryIndex.add(categoryIndex);

                    String categorySubject = category.getString("categoryName");
                    aryCategoryCategorySubject.add(categorySubject);

                    String icon = category.getString("categoryIcon");
                    aryCategoryCategoryIcon.add(icon);

                    // A non-numeric action throws out of the loop before the grid is built.
                    int action = category.getInt("action");
                    aryCategoryAction.add(action);
                }


                RecyclerView rcvCategoryMain = findViewById(R.id.rcvCategoryMain);

                CategoriesRecyclerViewAdapter adapter = new CategoriesRecyclerViewAdapter(G.context, aryCategoryCategoryIcon, aryCategoryCategorySubject) {
                    @Override
                    public void onItemClick(View view, int position) {
                        try {
                            // Action codes other than 1 and 2 do nothing on tap.
                            if (aryCategoryAction.get(position) == 1) {
                                Intent intent = new Intent(VideoCategories.this, VideoOfCategories.class);
                                // parseInt throws on a non-numeric id, and the catch shows it as a
                                // toast instead of opening the screen.
                                intent.putExtra("categoryIndex", Integer.parseInt(aryCategoryCategoryIndex.get(position)));
                                startActivity(intent);
                            } else if (aryCategoryAction.get(position) == 2) {
                                String url;
                                // For action 2 the id field holds the address, and "0" selects a
                                // fixed fallback address.
                                if (!aryCategoryCategoryIndex.get(position).equals("0")) {
                                    url = aryCategoryCategoryIndex.get(position);
                                } else {
                                    url = "http://stories.example/order/animation";
                                }

                                Uri uri = Uri.parse(url);
                                String scheme = uri.getScheme();
                                // Any other scheme, or none, is dropped without a message.
                                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                                    browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    startActivity(browserIntent);
                                }
                            }
                        } catch (Exception e) {
                            G.showLongToast("" + e);
                        }
                    }
                };
                rcvCategoryMain.setAdapter(adapter);

                // A pool size of 0 for view type 0 means scrolled-off views of that type are
                // discarded, so rows are inflated anew instead of reused.
                rcvCategoryMain.getRecycledViewPool().setMaxRecycledViews(0, 0);

                GridLayoutManager layoutManager = new GridLayoutManager(VideoCategories.this, 3);
                // Tells the RecyclerView that item changes don't alter its own size.
                rcvCategoryMain.setHasFixedSize(true);
                rcvCategoryMain.setLayoutManager(layoutManager);

            } catch (Exception e) {
                G.showLongToast("" + e);
            }
        }
    }

}
