/*
 * Runs a five-step guided tour over a home screen layout and fills it with stories fetched from a
 * server. onCreate calls initViews to bind views, preferences and listeners, then starts a
 * background GET whose response builds three two-column story grids, loads category images and
 * starts the tour. onStart applies colors and a header image read from the "Prefs"
 * SharedPreferences. The step field holds the tour position, which the next and previous buttons
 * move between 1 and 5, and checkSteps redraws the overlay for it. Two flags record which group of
 * four option buttons is fanned out, so hideFabs retracts only the open groups.
 */
package com.telvotra.mahtab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ir.fandoghestan.mahtab.R;

public class Introduction extends AppCompatActivity {

    /**
     * Opened by initViews; read for colors, the age group digits, the last request time and the
     * user id, and written through editor after each response.
     */
    SharedPreferences shared;
    SharedPreferences.Editor editor;
    FloatingActionButton fabHomeIntroFilterAgeGroup, fabHomeIntroSwitchTheme,
            fabHomeIntroContactUs, fabHomeIntroExit, fabHomeIntroRightOptions, fabHomeIntroLeftOptions,
            fabHomeIntroNextStep, fabHomeIntroPreviousStep,
            fabHomeIntroMyBooks, fabHomeIntroFavourite, fabHomeIntroSearch, fabHomeIntroCafeBazar;
    /**
     * Set by showRightFab and showLeftFab and cleared by hideFabs or hideRightFab, so a retract
     * only animates a group that was fanned out.
     */
    boolean isRightFABOpen = false, isLeftFABOpen = false;
    Animation animation;
    /**
     * Tour position; the step button listeners keep it within 1 to 5, and checkSteps switches on
     * it.
     */
    int step = 1;
    ImageView imgHomeIntroCategory, imgHomeIntroAnimation, imgHomeIntroGem;
    /**
     * Snapshot of the stored age group number taken in onCreate, compared in onResume to notice a
     * change made while this screen was in the background.
     */
    int ageGroupNumber;
    TextView txtHomeIntroGem,
            txtHomeIntroGuideText1, txtHomeIntroGuideText2, txtHomeIntroGuideText3,
            txtHomeIntroGuideText4, txtHomeIntroGuideText5, txtHomeIntroGuideText6;
    LinearLayout lytHomeIntroCategories, lytHomeIntroDimmer;
    FrameLayout lytDrawerBar, lytMainParent,
            lytHomeIntroGem,
            lytHomeIntroLeftFabs, lytHomeIntroRightFabs;
    /**
     * Layout holding the three story lists; slid vertically by the drag bar and by tour steps 4
     * and 5.
     */
    LinearLayout lytLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_home);
        // Must run before the next two lines, because it assigns shared, which both the fetch task
        // and the following read depend on.
        initViews();
        new JSONParseGet().execute();
        // 1234 is the default when nothing is stored, which makes all four digits 1, 2, 3 and 4
        // count as selected.
        ageGroupNumber = shared.getInt("ageGroupNumber", 1234);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTheme();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again here so a value changed by another screen is seen on return.
        String currentAgeGroupNumber = "" + shared.getInt("ageGroupNumber", 1234);
        // When the G.sortString forms of the stored and snapshot values differ, this screen is
        // replaced by Home and finished instead of refreshing its own lists.
        if (!(G.sortString(currentAgeGroupNumber).equals(G.sortString("" + ageGroupNumber)))) {
            Intent in = new Intent(this, Home.class);
            startActivity(in);
            finish();
        }
    }

    /**
     * Private no-argument method, separate from the framework's setTheme(int); called from
     * onStart, so it re-runs every time the activity becomes visible.
     */
    private void setTheme() {

        // The encoded constant is only the fallback URL when no header image has been stored.
        String headBgImg = shared.getString("headBgImg",
                G.decodeString("aHR0cDpcL1wvZmFuZG9naGVzdGFuLmlyXC91cGxvYWRzXC9pbWFnZVwvdGhlbWVcL2FwcGxpY2F0aW9uXC9oZWFkQmdJbWctMjAxOC0xMS0xMDcucG5n"));
        String headBgColor = shared.getString("headBgColor", "#ffde05");
        String column1 = shared.getString("column1", "#93e22f");
        String column2 = shared.getString("column2", "#81c824");
        String column3 = shared.getString("column3", "#72af26");

        LinearLayout lytSuggestion = findViewById(R.id.lytHomeIntroSuggestion);
        LinearLayout lytNews = findViewById(R.id.lytHomeIntroNews);
        LinearLayout lytPopular = findViewById(R.id.lytHomeIntroPopular);
        ImageView imgHead = findViewById(R.id.imgHomeIntroHead);
        // Color.parseColor throws IllegalArgumentException if a stored color string is not a valid
        // color, so the preference values must stay in a form such as "#93e22f".
        lytSuggestion.setBackgroundColor(Color.parseColor(column1));
        lytPopular.setBackgroundColor(Color.parseColor(column2));
        lytNews.setBackgroundColor(Color.parseColor(column3));
        lytMainParent.setBackgroundColor(Color.parseColor(headBgColor));
        new ImgLoad().loadImageFCash(headBgImg, imgHead);

        // Tapping the background retracts any fanned-out option buttons.
        lytMainParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFabs();
            }
        });

        if (isRightFABOpen) {
            hideRightFab();
        }

        // The height is read inside the delayed runnable, 100 ms later, because getHeight returns
        // 0 before the first layout pass; with a parent 1000 px tall the lists slide to 400 px
        // over 400 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                lytLists.animate()
                        .setDuration(400)
                        .translationY((float) (lytMainParent.getHeight() * 0.4));
            }
        }, 100);
    }

    /**
     * Redraws the tour overlay for the current step: every guide text is hidden, then one is shown
     * and its target area is raised above the dimmer layout.
     */
    @SuppressLint("RestrictedApi")
    private void checkSteps() {

        G.showLongToast(step);

        // Closes both button groups first, so step 3 opens only the right group and step 4 only
        // the left one, even when moving backwards.
        hideFabs();

        // Order matters: the dimmer is raised first, then the step buttons, then the step's
        // target, so everything raised after the dimmer sits above it.
        lytHomeIntroDimmer.bringToFront();
        fabHomeIntroPreviousStep.bringToFront();
        fabHomeIntroNextStep.bringToFront();

        // Only one guide text is visible at a time; the switch below shows the one for this step.
        txtHomeIntroGuideText1.setVisibility(View.INVISIBLE);
        txtHomeIntroGuideText2.setVisibility(View.INVISIBLE);
        txtHomeIntroGuideText3.setVisibility(View.INVISIBLE);
        txtHomeIntroGuideText4.setVisibility(View.INVISIBLE);
        txtHomeIntroGuideText5.setVisibility(View.INVISIBLE);
        txtHomeIntroGuideText6.setVisibility(View.INVISIBLE);

        switch (step) {
            case 1:
                txtHomeIntroGuideText1.setVisibility(View.VISIBLE);
                // Step 1 has no earlier step, so the previous button is removed from layout.
                fabHomeIntroPreviousStep.setVisibility(View.GONE);
                lytHomeIntroCategories.bringToFront();
                break;

            case 2:
                txtHomeIntroGuideText2.setVisibility(View.VISIBLE);
                // Shown again here so coming forward from step 1 restores it.
                fabHomeIntroPreviousStep.setVisibility(View.VISIBLE);
                lytHomeIntroGem.bringToFront();
                break;

            case 3:
                txtHomeIntroGuideText3.setVisibility(View.VISIBLE);
                lytHomeIntroRightFabs.bringToFront();
                showRightFab();
                break;

            case 4:
                // Puts the lists back at 40% of the parent height, undoing step 5's slide to 0
                // when moving back from step 5; a 1000 px parent gives 400 px.
                lytLists.animate()
                        .setDuration(400)
                        .translationY((float) (lytMainParent.getHeight() * 0.4));
                txtHomeIntroGuideText4.setVisibility(View.VISIBLE);
                lytHomeIntroLeftFabs.bringToFront();
                // Made visible again because step 5 hides it.
                fabHomeIntroNextStep.setVisibility(View.VISIBLE);
                showLeftFab();
                // Clears the bottom margin that step 5 sets, and applies the same params to both
                // category images so they stay aligned.
                FrameLayout.MarginLayoutParams categoryImgParams = (FrameLayout.MarginLayoutParams) imgHomeIntroCategory.getLayoutParams();
                categoryImgParams.bottomMargin = 0;
                imgHomeIntroCategory.setLayoutParams(categoryImgParams);
                imgHomeIntroAnimation.setLayoutParams(categoryImgParams);
                break;

            case 5:
                txtHomeIntroGuideText5.setVisibility(View.VISIBLE);
                // Text and lists are raised again after the generic raises above, so the lists
                // themselves become the highlighted area for the last step.
                txtHomeIntroGuideText5.bringToFront();
                lytLists.bringToFront();
                fabHomeIntroPreviousStep.bringToFront();
                // Step 5 is the last, so only the previous button stays usable.
                fabHomeIntroNextStep.setVisibility(View.INVISIBLE);
                lytLists.animate()
                        .setDuration(400)
                        .translationY(0);
                FrameLayout.MarginLayoutParams categoryImgParams5 = (FrameLayout.MarginLayoutParams) imgHomeIntroCategory.getLayoutParams();
                // Margin matches the space the lists used to cover at step 4; a 1000 px parent
                // gives a 400 px margin while the lists slide to 0.
                categoryImgParams5.bottomMargin = (int) (lytMainParent.getHeight() * 0.4);
                imgHomeIntroCategory.setLayoutParams(categoryImgParams5);
                imgHomeIntroAnimation.setLayoutParams(categoryImgParams5);
                break;
        }
    }

    /**
     * Binds views, opens preferences and wires the step buttons, image taps and drag bar; must
     * complete before setTheme or the fetch task touch these fields.
     */
    @SuppressLint({"CommitPrefEdits", "ClickableViewAccessibility"})
    private void initViews() {

        shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        editor = shared.edit();

        imgHomeIntroCategory = findViewById(R.id.imgHomeIntroCategory);

        imgHomeIntroAnimation = findViewById(R.id.imgHomeIntroAnimation);

        txtHomeIntroGem = findViewById(R.id.txtHomeIntroGem);
        imgHomeIntroGem = findViewById(R.id.imgHomeIntroGem);
        lytHomeIntroCategories = findViewById(R.id.lytHomeIntroCategories);
        lytHomeIntroDimmer = findViewById(R.id.lytHomeIntroDimmer);

        // The gem image starts its button_anim animation as soon as the views are bound.
        Animation animData = AnimationUtils.loadAnimation(this, R.anim.button_anim);
        imgHomeIntroGem.startAnimation(animData);

        fabHomeIntroPreviousStep = findViewById(R.id.fabHomeIntroPreviousStep);
        fabHomeIntroNextStep = findViewById(R.id.fabHomeIntroNextStep);

        lytHomeIntroGem = findViewById(R.id.lytHomeIntroGem);

        txtHomeIntroGuideText1 = findViewById(R.id.txtHomeIntroGuideText1);
        txtHomeIntroGuideText2 = findViewById(R.id.txtHomeIntroGuideText2);
        txtHomeIntroGuideText3 = findViewById(R.id.txtHomeIntroGuideText3);
        txtHomeIntroGuideText4 = findViewById(R.id.txtHomeIntroGuideText4);
        txtHomeIntroGuideText5 = findViewById(R.id.txtHomeIntroGuideText5);
        txtHomeIntroGuideText6 = findViewById(R.id.txtHomeIntroGuideText6);

        lytHomeIntroLeftFabs = findViewById(R.id.lytHomeIntroLeftFabs);
        lytHomeIntroRightFabs = findViewById(R.id.lytHomeIntroRightFabs);

        // Plays a click sound once during setup; the click handlers below play G.clickSoundDing
        // instead.
        fabHomeIntroPreviousStep.playSoundEffect(SoundEffectConstants.CLICK);

        fabHomeIntroPreviousStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G.clickSoundDing();
                // Taps on step 1 are ignored, keeping step at or above 1.
                if (step != 1) {
                    step--;
                    checkSteps();
                }
            }
        });

        fabHomeIntroNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G.clickSoundDing();
                // Taps on step 5 are ignored, keeping step at or below 5.
                if (step != 5) {
                    step++;
                    checkSteps();
                }
            }
        });

        // Both category images retract fanned-out buttons when tapped, like the background.
        imgHomeIntroCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFabs();
            }
        });

        imgHomeIntroAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFabs();
            }
        });

        // Found here because setTheme, which runs later from onStart, and the drag listener both
        // use these.
        lytMainParent = findViewById(R.id.lytMainParent);
        lytLists = findViewById(R.id.lytLists);
        lytDrawerBar = findViewById(R.id.lytDrawerBar);

        // Fetched once and reused by every touch event, and the same params are applied to both
        // category images so they move together.
        final FrameLayout.MarginLayoutParams categoryImgParams = (FrameLayout.MarginLayoutParams) imgHomeIntroCategory.getLayoutParams();

        // Dragging the bar moves the lists within the top 40% of the screen
        lytDrawerBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // y is the touch position minus the bar height; with a 1000 px parent, a 50 px bar
                // and rawY 250, y is 200, the lists move to 200 and the margin becomes 400 - 200 =
                // 200.
                float height = lytDrawerBar.getHeight();
                float rawY = event.getRawY();
                float height2 = lytMainParent.getHeight();
                float y = rawY - height;

                // Moves outside the band from 0 to 40% of the parent height are ignored; in the
                // example, rawY 500 gives y 450, which is above 400, so nothing changes.
                if (((y > (0 * height2)) & y < height2 * 0.4)) {

                    lytLists.setY(y);
                    categoryImgParams.bottomMargin = (int) ((height2 * 0.4) - y);
                    imgHomeIntroCategory.setLayoutParams(categoryImgParams);
                    imgHomeIntroAnimation.setLayoutParams(categoryImgParams);

                }
                // Returns true for every event, so the bar consumes all touches, including those
                // ignored by the range check.
                return true;
            }
        });

        fabHomeIntroRightOptions = findViewById(R.id.fabHomeIntroRightOptions);
        fabHomeIntroSwitchTheme = findViewById(R.id.fabHomeIntroSwitchTheme);
        fabHomeIntroFilterAgeGroup = findViewById(R.id.fabHomeIntroFilterAgeGroup);
        fabHomeIntroContactUs = findViewById(R.id.fabHomeIntroContactUs);
        fabHomeIntroExit = findViewById(R.id.fabHomeIntroExit);
        fabHomeIntroLeftOptions = findViewById(R.id.fabHomeIntroLeftOptions);
        fabHomeIntroMyBooks = findViewById(R.id.fabHomeIntroMyBooks);
        fabHomeIntroFavourite = findViewById(R.id.fabHomeIntroFavourite);
        fabHomeIntroSearch = findViewById(R.id.fabHomeIntroSearch);
        fabHomeIntroCafeBazar = findViewById(R.id.fabHomeIntroCafeBazar);

        // Loaded here but started only in onPostExecute, on both category images.
        animation = AnimationUtils.loadAnimation(this, R.anim.button_anim);

    }

    /**
     * Fans the right group downward by increasing dimension steps, standard_55 through
     * standard_205, so the four buttons spread out instead of stacking.
     */
    private void showRightFab() {
        isRightFABOpen = true;
        fabHomeIntroSwitchTheme.animate().translationY(getResources().getDimension(R.dimen.standard_55));
        fabHomeIntroFilterAgeGroup.animate().translationY(getResources().getDimension(R.dimen.standard_105));
        fabHomeIntroContactUs.animate().translationY(getResources().getDimension(R.dimen.standard_155));
        fabHomeIntroExit.animate().translationY(getResources().getDimension(R.dimen.standard_205));
    }

    /**
     * Retracts the right group unconditionally, the same animation as the right half of hideFabs.
     */
    private void hideRightFab() {
        isRightFABOpen = false;
        fabHomeIntroSwitchTheme.animate().translationY(0);
        fabHomeIntroFilterAgeGroup.animate().translationY(0);
        fabHomeIntroContactUs.animate().translationY(0);
        fabHomeIntroExit.animate().translationY(0);
    }

    /**
     * Fans the left group with the same four offsets as the right group.
     */
    private void showLeftFab() {
        isLeftFABOpen = true;
        fabHomeIntroMyBooks.animate().translationY(getResources().getDimension(R.dimen.standard_55));
        fabHomeIntroFavourite.animate().translationY(getResources().getDimension(R.dimen.standard_105));
        fabHomeIntroSearch.animate().translationY(getResources().getDimension(R.dimen.standard_155));
        fabHomeIntroCafeBazar.animate().translationY(getResources().getDimension(R.dimen.standard_205));
    }

    /**
     * Each group is animated back to offset 0 only when its flag says it is open, and the flag is
     * cleared first.
     */
    private void hideFabs() {
        if (isRightFABOpen) {
            isRightFABOpen = false;
            fabHomeIntroSwitchTheme.animate().translationY(0);
            fabHomeIntroFilterAgeGroup.animate().translationY(0);
            fabHomeIntroContactUs.animate().translationY(0);
            fabHomeIntroExit.animate().translationY(0);
        }
        if (isLeftFABOpen) {
            isLeftFABOpen = false;
            fabHomeIntroMyBooks.animate().translationY(0);
            fabHomeIntroFavourite.animate().translationY(0);
            fabHomeIntroSearch.animate().translationY(0);
            fabHomeIntroCafeBazar.animate().translationY(0);
        }
    }

    /**
     * Inner, non-static task, so it reads shared and the activity's views directly; doInBackground
     * runs off the main thread and onPostExecute back on it.
     */
    @SuppressLint("StaticFieldLeak")
    public class JSONParseGet extends AsyncTask<String, String, JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            // The request URL is the decoded base followed by the last stored time, a slash and
            // the user id.
            JSONParser jParser = new JSONParser();
            // Holds the currentTime returned by the previous successful response, written in
            // onPostExecute.
            String lastTime = shared.getString("lastTime", "1548874384");
            String userID = shared.getString("userId", "1");
            JSONObject json = jParser.getJSONFromUrl(G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvaG9tZS8=") + lastTime + "/" + userID, "GET", null);
            return json;
        }

        @Override
        public void onPostExecute(JSONObject json) {
            // Any exception here, including a missing JSON key, an index past the end of a URL
            // array or a null response, stops all later steps and is shown as a toast.
            try {
                // Called before parsing, so the tour overlay appears as soon as the request
                // finishes, even if parsing then fails.
                checkSteps();

                // Parallel lists per section: index i in each list of a section describes the same
                // story.
                final ArrayList<Integer> suggestionStoryId = new ArrayList<>();
                final ArrayList<Integer> popularStoryId = new ArrayList<>();
                final ArrayList<Integer> newsStoryId = new ArrayList<>();
                final ArrayList<String> suggestionName = new ArrayList<>();
                final ArrayList<String> popularName = new ArrayList<>();
                final ArrayList<String> newsName = new ArrayList<>();
                final ArrayList<String> suggestionImage = new ArrayList<>();
                final ArrayList<String> popularImage = new ArrayList<>();
                final ArrayList<String> newsImage = new ArrayList<>();
                final ArrayList<String> suggestionGem = new ArrayList<>();
                final ArrayList<String> popularGem = new ArrayList<>();
                final ArrayList<String> newsGem = new ArrayList<>();
                final ArrayList<Boolean> suggestionIsActive = new ArrayList<>();
                final ArrayList<Boolean> popularIsActive = new ArrayList<>();
                final ArrayList<Boolean> newsIsActive = new ArrayList<>();

                // Each digit of the stored age group number is one selected age group
                JSONArray suggestionStories = json.getJSONArray("suggestions");
                for (int i = 0; i < suggestionStories.length(); i++) {
                    JSONObject c = suggestionStories.getJSONObject(i);
                    int ageGroup = c.getInt("ageGroup");
                    // Re-read for each item, so all three sections filter against the same stored
                    // value unless it changes during parsing.
                    int myAgeGroupNumber = shared.getInt("ageGroupNumber", 1234);
                    if (
                            ((myAgeGroupNumber / 1000) == ageGroup) |
                                    (((myAgeGroupNumber % 1000) / 100) == ageGroup) |
                                    (((myAgeGroupNumber % 100) / 10) == ageGroup) |
                                    ((myAgeGroupNumber % 10) == ageGroup)
                    ) {
                        suggestionStoryId.add(c.getInt("storyId"));
                        suggestionName.add(c.getString("storyName"));
                        suggestionImage.add(c.getString("coverImage"));
                        suggestionGem.add(c.getString("gem"));
                        suggestionIsActive.add(c.getBoolean("isActive"));

                    }
                }

                // Same digit filter as the suggestions, applied to the popular section.
                JSONArray popularStories = json.getJSONArray("popular");
                for (int i = 0; i < popularStories.length(); i++) {
                    JSONObject c = popularStories.getJSONObject(i);
                    int ageGroup = c.getInt("ageGroup");
                    int myAgeGroupNumber = shared.getInt("ageGroupNumber", 1234);
                    if (
                            ((myAgeGroupNumber / 1000) == ageGroup) |
                                    (((myAgeGroupNumber % 1000) / 100) == ageGroup) |
                                    (((myAgeGroupNumber % 100) / 10) == ageGroup) |
                                    ((myAgeGroupNumber % 10) == ageGroup)
                    ) {
                        popularStoryId.add(c.getInt("storyId"));
                        popularName.add(c.getString("storyName"));
                        popularImage.add(c.getString("coverImage"));
                        popularGem.add(c.getString("gem"));
                        popularIsActive.add(c.getBoolean("isActive"));
                    }
                }

                // Same digit filter again, for the newest section.
                JSONArray newestStory = json.getJSONArray("newest");
                for (int i = 0; i < newestStory.length(); i++) {
                    JSONObject c = newestStory.getJSONObject(i);
                    int ageGroup = c.getInt("ageGroup");
                    int myAgeGroupNumber = shared.getInt("ageGroupNumber", 1234);
                    if (
                            ((myAgeGroupNumber / 1000) == ageGroup) |
                                    (((myAgeGroupNumber % 1000) / 100) == ageGroup) |
                                    (((myAgeGroupNumber % 100) / 10) == ageGroup) |
                                    ((myAgeGroupNumber % 10) == ageGroup)
                    ) {
                        newsStoryId.add(c.getInt("storyId"));
                        newsName.add(c.getString("storyName"));
                        newsImage.add(c.getString("coverImage"));
                        newsGem.add(c.getString("gem"));
                        newsIsActive.add(c.getBoolean("isActive"));
                    }
                }

                // Both arrays are indexed by the single "ageGroup" preference below, group 1 at
                // index 0 through group 4 at index 3.
                final JSONArray categoryArray = json.getJSONArray("categoryImageUrls");
                final JSONArray categoryAnimArray = json.getJSONArray("animationImageUrls");

                imgHomeIntroCategory.startAnimation(animation);
                imgHomeIntroAnimation.startAnimation(animation);

                // Reads "ageGroup", a different key from "ageGroupNumber"; a value outside 1 to 4
                // loads no category image.
                if (shared.getInt("ageGroup", 1) == 1) {
                    new ImgLoad().loadImageFCash(categoryArray.getString(0), imgHomeIntroCategory);
                    new ImgLoad().loadImageFCash(categoryAnimArray.getString(0), imgHomeIntroAnimation);
                } else if (shared.getInt("ageGroup", 1) == 2) {
                    new ImgLoad().loadImageFCash(categoryArray.getString(1), imgHomeIntroCategory);
                    new ImgLoad().loadImageFCash(categoryAnimArray.getString(1), imgHomeIntroAnimation);
                } else if (shared.getInt("ageGroup", 1) == 3) {
                    new ImgLoad().loadImageFCash(categoryArray.getString(2), imgHomeIntroCategory);
                    new ImgLoad().loadImageFCash(categoryAnimArray.getString(2), imgHomeIntroAnimation);
                } else if (shared.getInt("ageGroup", 1) == 4) {
                    new ImgLoad().loadImageFCash(categoryArray.getString(3), imgHomeIntroCategory);
                    new ImgLoad().loadImageFCash(categoryAnimArray.getString(3), imgHomeIntroAnimation);
                }

                RecyclerView rcvPopular = findViewById(R.id.rcvHomeIntroPopular);
                RecyclerView rcvSuggestion = findViewById(R.id.rcvHomeIntroSuggestion);
                RecyclerView rcvNews = findViewById(R.id.rcvHomeIntroNews);

                // Each grid receives its section's image, name, gem and active lists in that
                // order; the story id lists are kept out of the adapters.
                StoriesRecyclerViewAdapter adapterSuggestion = new StoriesRecyclerViewAdapter(G.context, suggestionImage, suggestionName, suggestionGem, suggestionIsActive) {
                    @Override
                    public void onItemClick(View view, int position) {
                    }
                };

                rcvSuggestion.setAdapter(adapterSuggestion);
                // Two columns per grid; setHasFixedSize lets the RecyclerView skip re-measuring
                // itself when its adapter contents change.
                GridLayoutManager layoutManagerSuggestion = new GridLayoutManager(Introduction.this, 2);
                rcvSuggestion.setHasFixedSize(true);
                rcvSuggestion.setLayoutManager(layoutManagerSuggestion);

                StoriesRecyclerViewAdapter adapterPopular = new StoriesRecyclerViewAdapter(G.context, popularImage, popularName, popularGem, popularIsActive) {
                    @Override
                    void onItemClick(View view, int position) {
                    }
                };

                rcvPopular.setAdapter(adapterPopular);
                GridLayoutManager layoutManagerPopular = new GridLayoutManager(Introduction.this, 2);
                rcvPopular.setHasFixedSize(true);
                rcvPopular.setLayoutManager(layoutManagerPopular);

                StoriesRecyclerViewAdapter adapterNews = new StoriesRecyclerViewAdapter(G.context, newsImage, newsName, newsGem, newsIsActive) {
                    @Override
                    void onItemClick(View view, int position) {
                    }
                };

                rcvNews.setAdapter(adapterNews);
                GridLayoutManager layoutManagerNews = new GridLayoutManager(Introduction.this, 2);
                rcvNews.setHasFixedSize(true);
                rcvNews.setLayoutManager(layoutManagerNews);

                // The user's diamond count from the response replaces the gem counter text.
                JSONObject userData = json.getJSONObject("userData");
                String gem = userData.getString("diamond");
                txtHomeIntroGem.setText(gem);

                // Stored so the next request sends this server time as its lastTime segment; apply
                // writes it asynchronously.
                String currentTime = json.getString("currentTime");
                editor.putString("lastTime", currentTime);
                editor.apply();

                imgHomeIntroGem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

            } catch (Exception e) {
                G.showLongToast("" + e);
            }
        }
    }
}
