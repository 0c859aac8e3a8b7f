/*
 * Lists story categories in a three-column grid. On create, a task fetches the categories page for
 * the stored user id behind a waiting dialog. It then fills parallel lists with each category's
 * id, name, icon, action and story array, and hands the icons and names to the grid adapter.
 * Tapping a category with action 1 opens its story list, action 2 opens a web address in a
 * browser, and other values do nothing. Back, by key or button, returns to Home.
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

public class StoryCategories extends AppCompatActivity {

    ArrayList<String> aryCategoryCategoryIndex = new ArrayList<>();
    ArrayList<String> aryCategoryCategorySubject = new ArrayList<>();
    ArrayList<String> aryCategoryCategoryIcon = new ArrayList<>();
    /**
     * Static so StoryCategoriesListShow can read a category's stories by the position passed in
     * its intent; it outlives this activity, hence the clear before each refill.
     */
    public static ArrayList<JSONArray> aryCategoryCategoryStories = new ArrayList<>();
    /**
     * Per-category action code, read only when a category is tapped.
     */
    ArrayList<Integer> aryCategoryAction = new ArrayList<>();

    SharedPreferences shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // Read later by the background task to get the user id.
        shared = getSharedPreferences("Prefs", MODE_PRIVATE);

        FloatingActionButton fabBackIcon = findViewById(R.id.fabBackIcon);
        fabBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoryCategories.this, Home.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_up, R.anim.slide_to_down);
                finish();
            }
        });

        new JSONParseGet().execute();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(StoryCategories.this, Home.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_up, R.anim.slide_to_down);
        finish();
    }

    // ASYNC Get Json from url
    @SuppressLint("StaticFieldLeak")
    public class JSONParseGet extends AsyncTask<String, String, JSONObject> {

        public GetDataDialog pDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new GetDataDialog(StoryCategories.this);
            pDialog.showGetDataDialog();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();

            // Without a stored userId, the request uses "1".
            String userId = shared.getString("userId", "1");
            String url = G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvY2F0ZWdvcmllc1BhZ2Uv") + userId;

            // Getting JSON from URL
            return jParser.getJSONFromUrl(url, "GET", null);
        }

        @Override
        public void onPostExecute(JSONObject json) {
            pDialog.dismissDialog();

            try {
                // Getting JSON Array from URL
                JSONArray jCategories = json.getJSONArray("categories");

                // Only the static list needs clearing; the other lists are instance fields and
                // start empty with each new activity.
                aryCategoryCategoryStories.clear();
                for (int i = 0; i < jCategories.length(); i++) {
                    // storing JSON item in a variable
                    JSONObject c = jCategories.getJSONObject(i);

                    // All five lists grow together, so one index names the same category in each;
                    // a missing key throws, and the grid is not shown.
                    aryCategoryCategoryIndex.add(c.getString("categoryId"));
                    aryCategoryCategorySubject.add(c.getString("categoryName"));
                    aryCategoryCategoryIcon.add(c.getString("image"));
                    aryCategoryCategoryStories.add(c.getJSONArray("stories"));
                    aryCategoryAction.add(c.getInt("action"));
                }

                RecyclerView rcvCategoryMain = findViewById(R.id.rcvCategoryMain);
                // The adapter receives only icons and names; actions and ids stay here and are
                // looked up by position on tap.
                CategoriesRecyclerViewAdapter categoryAdapter = new CategoriesRecyclerViewAdapter(G.context, aryCategoryCategoryIcon, aryCategoryCategorySubject) {
                    @Override
                    public void onItemClick(View view, int position) {
                        try {
                            // Action 1 passes the position, not the category id, as categoryIndex,
                            // because that position indexes the static story list.
                            if (aryCategoryAction.get(position) == 1) {
                                Intent intent = new Intent(StoryCategories.this, StoryCategoriesListShow.class);
                                intent.putExtra("categoryIndex", position);
                                startActivity(intent);
                            } else if (aryCategoryAction.get(position) == 2) {
                                String url;
                                // For action 2 the categoryId value itself is used as the address,
                                // except "0", which maps to a fixed address.
                                if (!aryCategoryCategoryIndex.get(position).equals("0")) {
                                    url = aryCategoryCategoryIndex.get(position);
                                } else {
                                    url = "http://storyhub.example/home/bookWolrd";
                                }
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(browserIntent);
                            }
                        } catch (Exception e) {
                            G.showLongToast("" + e);
                        }
                    }

                };

                //GridLayoutManager(context, number of coloum)
                GridLayoutManager manager = new GridLayoutManager(StoryCategories.this, 3);
                // A pool size of 0 for view type 0 keeps no detached rows for reuse, so new
                // holders are created instead of recycled ones.
                rcvCategoryMain.getRecycledViewPool().setMaxRecycledViews(0, 0);
                rcvCategoryMain.setHasFixedSize(true);
                rcvCategoryMain.setLayoutManager(manager);
                rcvCategoryMain.setAdapter(categoryAdapter);

            } catch (Exception e) {
                G.showLongToast("" + e);
            }
        }
    }
}
