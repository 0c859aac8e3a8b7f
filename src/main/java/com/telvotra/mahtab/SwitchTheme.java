/*
 * Lets the user pick an app color theme from a server list and stores the choice in the "Prefs"
 * preferences. On create, the preview views show the stored theme. A background task then fetches
 * the theme list and fills six parallel lists, where index i in each belongs to the same theme.
 * The horizontal list adapter reads those lists for each row. A tap on a row updates the preview,
 * moves the check mark, and writes the theme id plus its five values to preferences. Both the back
 * button and the system Back key start Home and finish this screen.
 */
package com.telvotra.mahtab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ir.fandoghestan.mahtab.R;

public class SwitchTheme extends AppCompatActivity {

    /**
     * Found in initViews and read again by the row click handler, which uses its layout manager to
     * reach the previously selected row.
     */
    RecyclerView rcvSwitchSuggestion;
    /**
     * Stays null until the theme list has loaded, and the click handler reattaches it when the old
     * row can't be reached.
     */
    StoriesRecyclerViewAdapter adapter;
    /**
     * Created once in initViews and reused for every row tap, each tap ending in its own apply.
     */
    SharedPreferences.Editor editor;
    SharedPreferences shared;
    /**
     * Preview views at the top of the screen, set from stored values on create and from the tapped
     * theme on every row tap.
     */
    ImageView imgSwitchThemeMainHead;
    ImageView imgSwitchThemeMainList1;
    ImageView imgSwitchThemeMainList2;
    ImageView imgSwitchThemeMainList3;

    /**
     * All six lists are appended together per theme in onPostExecute, so a position means the same
     * theme in each; getItemCount takes its count from this one.
     */
    ArrayList<String> arySettingsThemeHeadBgImg = new ArrayList<>();
    ArrayList<String> arySettingsThemeHeadBgColor = new ArrayList<>();
    ArrayList<String> arySettingsThemeColumn1Color = new ArrayList<>();
    ArrayList<String> arySettingsThemeColumn2Color = new ArrayList<>();
    ArrayList<String> arySettingsThemeColumn3Color = new ArrayList<>();
    ArrayList<String> arySettingsThemeId = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_theme);

        initViews();

        // The task's result is applied on the main thread, after initViews has found the
        // RecyclerView and preferences it relies on.
        new JSONParseGet().execute();
    }

    @SuppressLint("CommitPrefEdits")
    private void initViews() {
        try {
            // These key names are the same ones the row click handler writes, so the preview
            // reopens with the last chosen theme.
            shared = getSharedPreferences("Prefs", MODE_PRIVATE);
            editor = shared.edit();

            rcvSwitchSuggestion = findViewById(R.id.rcvSwitchSuggestion);
            imgSwitchThemeMainHead = findViewById(R.id.imgSwitchThemeMainHead);
            imgSwitchThemeMainList1 = findViewById(R.id.imgSwitchThemeMainList1);
            imgSwitchThemeMainList2 = findViewById(R.id.imgSwitchThemeMainList2);
            imgSwitchThemeMainList3 = findViewById(R.id.imgSwitchThemeMainList3);

            new ImgLoad().loadImageFCash(shared.getString("headBgImg", ""), imgSwitchThemeMainHead);
            // With no stored theme, getString returns "", which parseColor rejects; the exception
            // skips the remaining preview colors and is shown as a toast.
            imgSwitchThemeMainHead.setBackgroundColor(Color.parseColor(shared.getString("headBgColor", "")));
            imgSwitchThemeMainList1.setBackgroundColor(Color.parseColor(shared.getString("column1", "")));
            imgSwitchThemeMainList2.setBackgroundColor(Color.parseColor(shared.getString("column2", "")));
            imgSwitchThemeMainList3.setBackgroundColor(Color.parseColor(shared.getString("column3", "")));
        } catch (Exception e) {
            G.showLongToast("" + e);
        }

        // Outside the try, so the back button is wired even when preview setup throws.
        FloatingActionButton fabBackIcon = findViewById(R.id.fabBackIcon);
        fabBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SwitchTheme.this, Home.class));
                // Same transition as onBackPressed, so both exits look alike.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(SwitchTheme.this, Home.class));
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        finish();
    }

    /**
     * Each row is one theme, read straight from the activity's parallel lists and preferences
     * rather than from data passed in.
     */
    public class StoriesRecyclerViewAdapter extends RecyclerView.Adapter<StoriesRecyclerViewAdapter.ViewHolder> {

        private LayoutInflater mInflater;

        StoriesRecyclerViewAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        // inflates the row layout from xml when needed
        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_app_theme, parent, false);
            return new ViewHolder(view);
        }


        // binds the theme data to the views in each row
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // A new listener is attached on every bind and replaces the one from the row's earlier
            // position, so a recycled row always reports its current position.
            holder.onClick(holder.layout, position);

            holder.imgThemeHead.setBackgroundColor(Color.parseColor(arySettingsThemeHeadBgColor.get(position)));
            holder.imgThemeList1.setBackgroundColor(Color.parseColor(arySettingsThemeColumn1Color.get(position)));
            holder.imgThemeList2.setBackgroundColor(Color.parseColor(arySettingsThemeColumn2Color.get(position)));
            holder.imgThemeList3.setBackgroundColor(Color.parseColor(arySettingsThemeColumn3Color.get(position)));

            new ImgLoad().loadImageFCash(arySettingsThemeHeadBgImg.get(position), holder.imgThemeHead);

            // Visibility is set in both cases because a recycled row keeps whatever its previous
            // theme left.
            if (!arySettingsThemeId.get(position).equals(shared.getString("selectedThemeId", ""))) {
                holder.imgThemeSelectedItem.setVisibility(View.GONE);
            } else {
                holder.imgThemeSelectedItem.setVisibility(View.VISIBLE);
            }
        }

        // total number of rows
        @Override
        public int getItemCount() {
            return arySettingsThemeHeadBgImg.size();
        }


        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView imgThemeHead;
            ImageView imgThemeList1;
            ImageView imgThemeList2;
            ImageView imgThemeList3;
            ImageView imgThemeSelectedItem;
            FrameLayout layout;

            public ViewHolder(View itemView) {
                super(itemView);

                imgThemeHead = itemView.findViewById(R.id.imgThemeHead);
                imgThemeList1 = itemView.findViewById(R.id.imgThemeList1);
                imgThemeList2 = itemView.findViewById(R.id.imgThemeList2);
                imgThemeList3 = itemView.findViewById(R.id.imgThemeList3);
                imgThemeSelectedItem = itemView.findViewById(R.id.imgThemeSelectedItem);
                // The row layout's root view must be a FrameLayout, or this cast throws.
                layout = (FrameLayout) itemView;
            }

            /**
             * Only attaches the tap listener; called from onBindViewHolder with the row's root
             * view.
             */
            public void onClick(final View itemView, final int position) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemView.findViewById(R.id.imgThemeSelectedItem).setVisibility(View.VISIBLE);

                        try {
                            // Reads the old id before the editor below overwrites it; with no
                            // stored id, indexOf gives -1.
                            int itemIndex = arySettingsThemeId.indexOf(shared.getString("selectedThemeId", ""));
                            if (itemIndex != position) {
                                // findViewByPosition returns null when the old row is off screen
                                // or the index is -1, so the next line throws and the catch takes
                                // over.
                                View view = rcvSwitchSuggestion.getLayoutManager().findViewByPosition(itemIndex);
                                view.findViewById(R.id.imgThemeSelectedItem).setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // Reattaching the adapter makes every row bind again, letting the bind
                            // step set each check mark from the stored id; the scroll keeps the
                            // tapped row in view.
                            rcvSwitchSuggestion.setAdapter(adapter);
                            rcvSwitchSuggestion.scrollToPosition(position);
                        }


                        new ImgLoad().loadImageFCash(arySettingsThemeHeadBgImg.get(position), imgSwitchThemeMainHead);
                        imgSwitchThemeMainHead.setBackgroundColor(Color.parseColor(arySettingsThemeHeadBgColor.get(position)));

                        imgSwitchThemeMainList1.setBackgroundColor(Color.parseColor(arySettingsThemeColumn1Color.get(position)));
                        imgSwitchThemeMainList2.setBackgroundColor(Color.parseColor(arySettingsThemeColumn2Color.get(position)));
                        imgSwitchThemeMainList3.setBackgroundColor(Color.parseColor(arySettingsThemeColumn3Color.get(position)));

                        // All six keys go into one apply, so initViews and the adapter later read
                        // one consistent theme.
                        editor.putString("selectedThemeId", arySettingsThemeId.get(position));
                        editor.putString("headBgImg", arySettingsThemeHeadBgImg.get(position));
                        editor.putString("headBgColor", arySettingsThemeHeadBgColor.get(position));
                        editor.putString("column1", arySettingsThemeColumn1Color.get(position));
                        editor.putString("column2", arySettingsThemeColumn2Color.get(position));
                        editor.putString("column3", arySettingsThemeColumn3Color.get(position));
                        editor.apply();

                        G.showLongToast("تم نرم افزار تغییر یافت.");
                    }
                });
            }
        }
    }

    /**
     * Inner class, so it fills the activity's lists and views directly.
     */
    public class JSONParseGet extends AsyncTask<String, String, JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            // The request address is decoded at run time by G.
            String url = G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvdGhlbWVz");
            // A null result makes onPostExecute's getJSONArray throw, and the catch shows it as a
            // toast.
            return jParser.getJSONFromUrl(url, "GET", null);
        }

        @Override
        public void onPostExecute(JSONObject json) {
            try {
                JSONArray data = json.getJSONArray("result");

                // A theme missing any of the six keys throws partway through the loop, before the
                // adapter exists, so no list is shown.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject theme = data.getJSONObject(i);

                    String headBgImg = theme.getString("headBgImg");
                    arySettingsThemeHeadBgImg.add(headBgImg);

                    String headBgColor = theme.getString("headBgColor");
                    arySettingsThemeHeadBgColor.add(headBgColor);

                    String column1 = theme.getString("column1");
                    arySettingsThemeColumn1Color.add(column1);

                    String column2 = theme.getString("column2");
                    arySettingsThemeColumn2Color.add(column2);

                    String column3 = theme.getString("column3");
                    arySettingsThemeColumn3Color.add(column3);

                    String id = theme.getString("id");
                    arySettingsThemeId.add(id);
                }

                // Created only after every list is filled, since getItemCount and binding read
                // them.
                adapter = new StoriesRecyclerViewAdapter(G.context);
                rcvSwitchSuggestion.setAdapter(adapter);

                LinearLayoutManager mLayoutManager = new LinearLayoutManager(SwitchTheme.this);
                mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                rcvSwitchSuggestion.setLayoutManager(mLayoutManager);
                // Opens the list at the stored theme so its check mark is on screen.
                rcvSwitchSuggestion.scrollToPosition(arySettingsThemeId.indexOf(shared.getString("selectedThemeId", "")));
            } catch (Exception e) {
                G.showLongToast("" + e);
            }
        }
    }
}
