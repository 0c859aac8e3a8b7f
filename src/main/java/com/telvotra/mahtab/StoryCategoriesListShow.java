/*
 * Shows the stories of one category in a four-column grid, taking them from StoryCategories'
 * static list at the position given in the intent. Only stories whose ageGroup matches a digit of
 * the stored ageGroupNumber are kept. Their ids, names, covers, gem counts and active flags go
 * into parallel lists for StoriesRecyclerViewAdapter. A tap opens StoryInformation for that story
 * and closes this screen.
 */
package com.telvotra.mahtab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ir.fandoghestan.mahtab.R;

public class StoryCategoriesListShow extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list_show);

        SharedPreferences shared = getSharedPreferences("Prefs", MODE_PRIVATE);

        // Final because the tap handler reads it to turn a grid position into a story id.
        final ArrayList<String> aryCategoryListShowIndex = new ArrayList<>();
        ArrayList<String> aryStorySubject = new ArrayList<>();
        ArrayList<String> aryStoryIcon = new ArrayList<>();
        ArrayList<String> aryStoryGem = new ArrayList<>();
        ArrayList<Boolean> aryStoryIsActive = new ArrayList<>();

        Intent intent = getIntent();
        // Without the extra, index 0 is used; if StoryCategories has not filled its list, the get
        // below throws and the catch shows the exception.
        final int categoryIndex = intent.getIntExtra("categoryIndex", 0);

        try {
            JSONArray jStories = StoryCategories.aryCategoryCategoryStories.get(categoryIndex);
            for (int j = 0; j < jStories.length(); j++) {
                // looping through all entries
                JSONObject c = jStories.getJSONObject(j);
                int storyAgeGroup = c.getInt("ageGroup");
                int ageGroupNumber = shared.getInt("ageGroupNumber", 1234);//1234
                // Each term extracts one decimal digit: for 1234 they are 1, 2, 3 and 4, so a
                // story with ageGroup 3 passes and one with 5 does not. A stored value below 1000
                // gives a leading digit of 0, which matches ageGroup 0.
                boolean condition = ((ageGroupNumber / 1000) == storyAgeGroup) | (((ageGroupNumber % 1000) / 100) == storyAgeGroup)
                        | (((ageGroupNumber % 100) / 10) == storyAgeGroup) | ((ageGroupNumber % 10) == storyAgeGroup);

                if (condition) {
                    // Only matching stories are added, so grid positions count filtered stories,
                    // not entries of the JSON array.
                    aryCategoryListShowIndex.add(c.getString("storyId"));
                    aryStorySubject.add(c.getString("storyName"));
                    aryStoryIcon.add(c.getString("coverImage"));
                    aryStoryGem.add(c.getString("gem"));
                    aryStoryIsActive.add(c.getBoolean("isActive"));
                }
            }
            RecyclerView rcvCategoryListShowMain = findViewById(R.id.rcvCategoryListShowMain);
            StoriesRecyclerViewAdapter storiesAdapter = new StoriesRecyclerViewAdapter(G.context, aryStoryIcon, aryStorySubject, aryStoryGem, aryStoryIsActive) {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(StoryCategoriesListShow.this, StoryInformation.class);
                    // storyId is sent as an int, so it must be decimal text such as "42".
                    intent.putExtra("storyIndex", Integer.parseInt(aryCategoryListShowIndex.get(position)));
                    intent.putExtra("previousPage", 5);
                    // categoryIndex is forwarded, so StoryInformation gets the same position this
                    // screen received.
                    intent.putExtra("categoryIndex", categoryIndex);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_up, R.anim.slide_to_down);
                    // This screen is finished after the transition, so it is not kept on the back
                    // stack behind StoryInformation.
                    finish();
                }
            };
            GridLayoutManager manager = new GridLayoutManager(StoryCategoriesListShow.this, 4);
            rcvCategoryListShowMain.getRecycledViewPool().setMaxRecycledViews(0, 0);
            rcvCategoryListShowMain.setHasFixedSize(true);
            rcvCategoryListShowMain.setLayoutManager(manager);
            rcvCategoryListShowMain.setAdapter(storiesAdapter);

        } catch (JSONException e) {
            G.showLongToast("" + e);
        } catch (Exception e) {
            G.showLongToast("" + e);
        }

        FloatingActionButton fabBackIcon = findViewById(R.id.fabBackIcon);
        fabBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
