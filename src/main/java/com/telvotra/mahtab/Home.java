/*
 * Home screen activity: it builds the view tree, loads a home feed from a server and fills three
 * two-column story grids from it. Stories are kept only when their age group matches one of the
 * digits of the stored "ageGroupNumber". onCreate must call initViews first, because that call
 * creates the shared preferences object that every later step reads. The JSONParseGet task then
 * fetches and binds the data, and onStart applies stored theme colours. Two groups of floating
 * buttons slide open and closed through paired show and hide methods that keep the isRightFABOpen
 * and isLeftFABOpen flags in step. Every navigation path starts another activity and then finishes
 * this one.
 */
package com.telvotra.mahtab;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ir.fandoghestan.mahtab.R;

public class Home extends AppCompatActivity {

    /**
     * View references are looked up in initViews and read later by setTheme, moveHead, the drag
     * listener and the async task's onPostExecute, so none of them may run before initViews.
     */
    FrameLayout lytMainParent;
    LinearLayout lytLists;
    ImageView imgHomeCategory, imgHomeAnimation, imgHomeGem;
    TextView txtHomeGem;

    /**
     * The preferences object and its editor are created together in initViews; the editor is only
     * committed with apply() after a successful feed load.
     */
    SharedPreferences shared;
    SharedPreferences.Editor editor;

    /**
     * Snapshot of the stored age group selection, taken at creation; onResume compares it with the
     * current stored value to detect a change.
     */
    int ageGroupNumber;
    /**
     * Static, so the flag is shared by every Home instance; onCreate resets it, and the drag
     * listener sets it so the delayed moveHead step leaves the layout alone once the user has
     * dragged.
     */
    static boolean headTouched;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home3);


        // This must come before the preference read below, because initViews is where shared is
        // assigned.
        initViews();
        // The network fetch runs off the main thread; its results are applied in onPostExecute,
        // after initViews has finished.
        new JSONParseGet().execute();
        // 1234 is the fallback when nothing is stored, which selects digits 1, 2, 3 and 4 in the
        // feed filter.
        ageGroupNumber = shared.getInt("ageGroupNumber", 1234);
        headTouched = false;


    }

    @Override
    public void onStart() {
        super.onStart();
        setTheme();
    }

    @Override
    public void onResume() {
        super.onResume();
        // restart when the age group filter was changed elsewhere
        String fAgeGroupNumber = "" + shared.getInt("ageGroupNumber", 1234);
        // Both values go through G.sortString before comparison, so whether a restart happens
        // depends on that method's result. If they differ, a fresh Home is started and this one
        // finishes, rebuilding the feed with the new filter. Right after onCreate the snapshot
        // equals the stored value, so the first resume never restarts.
        if (!G.sortString(fAgeGroupNumber).equals(G.sortString("" + ageGroupNumber))) {
            Intent home = new Intent(Home.this, Home.class);
            startActivity(home);
            this.finish();
        }


    }

    /**
     * After 8000 ms, unless the drawer bar was touched in the meantime, the lists slide back to
     * their resting position over one second and both images get a bottom margin of 40% of the
     * parent height. For example, a 1000 px parent gives a 400 px margin.
     */
    private void moveHead() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!headTouched) {
                    lytLists.animate().setDuration(1000).translationY(0);
                    // The same layout params object is applied to both images, so they always
                    // share one bottom margin.
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imgHomeCategory.getLayoutParams();
                    layoutParams.bottomMargin = (int) ((float) (lytMainParent.getHeight()) * 0.4);
                    imgHomeCategory.setLayoutParams(layoutParams);
                    imgHomeAnimation.setLayoutParams(layoutParams);
                    Animation anim = AnimationUtils.loadAnimation(Home.this, R.anim.fade_in);
                    imgHomeCategory.setAnimation(anim);
                    imgHomeAnimation.setAnimation(anim);

                }
            }
        }, 8000);
    }

    /**
     * Called from onStart, so the colours and head image are applied again each time the activity
     * becomes visible. Color.parseColor throws IllegalArgumentException for a stored string it
     * cannot parse.
     */
    private void setTheme() {

        // When no head image is stored, the default comes from G.decodeString applied to the
        // embedded constant.
        String headImageUrl = shared.getString("headBgImg", G.decodeString("aHR0cDpcL1wvZmFuZG9naGVzdGFuLmlyXC91cGxvYWRzXC9pbWFnZVwvdGhlbWVcL2FwcGxpY2F0aW9uXC9oZWFkQmdJbWctMjAxOC0xMS0xMDcucG5n"));
        String headBgColor = shared.getString("headBgColor", "#ffde05");
        String column1 = shared.getString("column1", "#93e22f");
        String column2 = shared.getString("column2", "#81c824");
        String column3 = shared.getString("column3", "#72af26");


        LinearLayout lytColumn1 = findViewById(R.id.lytHomeSuggestion);
        LinearLayout lytColumn2 = findViewById(R.id.lytHomePopular);
        LinearLayout lytColumn3 = findViewById(R.id.lytHomeNews);
        ImageView imgHomeHead = findViewById(R.id.imgHomeHead);

        lytColumn1.setBackgroundColor(Color.parseColor(column1));
        lytColumn2.setBackgroundColor(Color.parseColor(column2));
        lytColumn3.setBackgroundColor(Color.parseColor(column3));
        lytMainParent.setBackgroundColor(Color.parseColor(headBgColor));

        // The image URL and target view are passed to ImgLoad.loadImageFCash, which places the
        // head image.
        new ImgLoad().loadImageFCash(headImageUrl, imgHomeHead);


        // Tapping anywhere on the parent background collapses whichever button group is open.
        lytMainParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFabs();
            }
        });

        // Only the right group is collapsed here; the left group keeps its state across onStart.
        if (isRightFABOpen) {
            hideRightFab();
        }


    }

    @SuppressLint({"CommitPrefEdits", "ClickableViewAccessibility"})
    private void initViews() {


        // Private preferences file "Prefs"; every stored key this class reads (theme colours, age
        // group, lastTime, userId) comes from it.
        shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        editor = shared.edit();

        imgHomeCategory = findViewById(R.id.imgHomeCategory);
        imgHomeAnimation = findViewById(R.id.imgHomeAnimation);
        txtHomeGem = findViewById(R.id.txtHomeGem);
        imgHomeGem = findViewById(R.id.imgHomeGem);
        // The gem icon animation starts immediately; its click handler is attached only after the
        // feed loads.
        Animation homeGemAnim = AnimationUtils.loadAnimation(this, R.anim.buy_diamond_anim);
        imgHomeGem.startAnimation(homeGemAnim);


        // Each navigation handler collapses the buttons first and waits 200 ms before starting the
        // next activity, so the collapse animation has begun before the slide transition. Home
        // then finishes, so it does not stay on the back stack.
        imgHomeCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFabs();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent categoryView = new Intent(Home.this, StoryCategories.class);
                        startActivity(categoryView);
                        overridePendingTransition(R.anim.slide_from_down, R.anim.slide_to_up);
                        Home.this.finish();
                    }
                }, 200);


            }
        });
        imgHomeAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFabs();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent categoryView = new Intent(Home.this, VideoCategories.class);
                        startActivity(categoryView);
                        overridePendingTransition(R.anim.slide_from_down, R.anim.slide_to_up);
                        Home.this.finish();
                    }
                }, 200);


            }
        });


        lytMainParent = findViewById(R.id.lytMainParent);
        lytLists = findViewById(R.id.lytLists);

        lytDrawerBar = findViewById(R.id.lytDrawerBar);


        // One MarginLayoutParams instance is captured here and mutated on every touch event, then
        // reapplied to both images.
        final ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) imgHomeCategory.getLayoutParams());

        // dragging the bar moves the lists within the upper 40% of the screen
        lytDrawerBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Marks the layout as user-positioned so the pending moveHead runnable skips its
                // reset.
                headTouched = true;
                int barHeight = lytDrawerBar.getHeight();
                float rawY = event.getRawY();
                float parentHeight = (float) (lytMainParent.getHeight());
                // The list top is placed just below the finger, offset by the bar's own height, in
                // raw screen coordinates.
                float listY = (rawY - barHeight);


                // Moves are accepted only while the list top stays strictly between 0 and 40% of
                // the parent height. For example, with a 1000 px parent and a 50 px bar, rawY 250
                // gives listY 200, which is accepted, while rawY 460 gives 410, which is rejected.
                boolean isBelowTop = listY > 0;
                boolean isAboveLimit = listY < (parentHeight * 0.4);

                if (isBelowTop & isAboveLimit) {
                    lytLists.setY(listY);
                    // The image margin shrinks as the list moves down, so image bottom plus list
                    // offset stays at 40%. In the example above the margin is 400 - 200 = 200 px.
                    layoutParams.bottomMargin = (int) (parentHeight * 0.4 - listY);
                    imgHomeCategory.setLayoutParams(layoutParams);
                    imgHomeAnimation.setLayoutParams(layoutParams);
                }


                // Returning true consumes every event, so the bar keeps receiving the move events
                // of the gesture.
                return true;
            }
        });


        fabHomeRightOptions = findViewById(R.id.fabHomeRightOptions);
        fabHomeSwitchTheme = findViewById(R.id.fabHomeSwitchTheme);
        fabHomeFilterAgeGroup = findViewById(R.id.fabHomeFilterAgeGroup);
        fabHomeContactUs = findViewById(R.id.fabHomeContactUs);
        fabHomeExit = findViewById(R.id.fabHomeExit);

        fabHomeLeftOptions = findViewById(R.id.fabHomeLeftOptions);
        fabHomeMyBooks = findViewById(R.id.fabHomeMyBooks);
        fabHomeFavourite = findViewById(R.id.fabHomeFavourite);
        fabHomeSearch = findViewById(R.id.fabHomeSearch);
        fabHomeCafeBazar = findViewById(R.id.fabHomeCafeBazar);


        // Opening one side first closes the other, so at most one group is expanded at a time; a
        // second tap on the same button toggles it closed.
        fabHomeRightOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLeftFABOpen)
                    hideLeftFab();
                if (isRightFABOpen)
                    hideRightFab();
                else
                    showRightFab();
            }
        });

        fabHomeSwitchTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFabs();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(Home.this, SwitchTheme.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        Home.this.finish();
                    }
                }, 200);

            }
        });

        fabHomeFilterAgeGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFabs();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(Home.this, FilterAgeGroup.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        Home.this.finish();
                    }
                }, 200);
            }
        });

        fabHomeContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFabs();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(Home.this, ContactUs.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        Home.this.finish();
                    }
                }, 200);
            }
        });

        // Exit finishes immediately with a blinking transition and does not collapse the buttons
        // or wait.
        fabHomeExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overridePendingTransition(R.anim.animation_blinking, R.anim.animation_blinking);
                Home.this.finish();
            }
        });


        // This mirrors the right toggle: it closes the right group, then toggles the left one.
        fabHomeLeftOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRightFABOpen)
                    hideRightFab();
                if (isLeftFABOpen)
                    hideLeftFab();
                else
                    showLeftFab();
            }
        });

        // The four left-group handlers use the opposite slide direction to the right group's,
        // matching the side the buttons sit on.
        fabHomeMyBooks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFabs();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(Home.this, ActiveList.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                        Home.this.finish();
                    }
                }, 200);
            }
        });

        fabHomeFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFabs();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(Home.this, FavoriteList.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                        Home.this.finish();
                    }
                }, 200);
            }
        });

        fabHomeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFabs();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(Home.this, Search.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                        Home.this.finish();
                    }
                }, 200);
            }
        });

        fabHomeCafeBazar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFabs();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(Home.this, AccountSetting.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                        Home.this.finish();
                    }
                }, 200);

            }
        });


        // The pulse animation is loaded here and later started by the delayed runnable in
        // onPostExecute; it is assigned before the async task can post its result, because
        // execute() is called only after initViews returns.
        animation = AnimationUtils.loadAnimation(this, R.anim.button_anim);
        // This schedules the 8-second automatic layout reset.
        moveHead();


    }


    /**
     * Field declarations placed after initViews are still assigned before use, because initViews
     * runs only from onCreate.
     */
    Animation animation;

    /**
     * Open-state flags; each show and hide method sets its flag before animating, and hideFabs
     * checks the flags so it only animates a group that is open.
     */
    boolean isRightFABOpen = false;
    boolean isLeftFABOpen = false;

    FloatingActionButton fabHomeRightOptions, fabHomeSwitchTheme, fabHomeFilterAgeGroup, fabHomeContactUs, fabHomeExit;
    FloatingActionButton fabHomeLeftOptions, fabHomeMyBooks, fabHomeFavourite, fabHomeSearch, fabHomeCafeBazar;

    FrameLayout lytDrawerBar;


    /**
     * The four buttons fan downward to increasing offsets taken from the standard_55 to
     * standard_205 dimension resources, so each sits below the previous one.
     */
    private void showRightFab() {
        isRightFABOpen = true;
        fabHomeSwitchTheme.animate().translationY(getResources().getDimension(R.dimen.standard_55));
        fabHomeFilterAgeGroup.animate().translationY(getResources().getDimension(R.dimen.standard_105));
        fabHomeContactUs.animate().translationY(getResources().getDimension(R.dimen.standard_155));
        fabHomeExit.animate().translationY(getResources().getDimension(R.dimen.standard_205));


    }

    /**
     * This resets every button of the group to translation 0, stacking them back under the toggle
     * button.
     */
    private void hideRightFab() {
        isRightFABOpen = false;
        fabHomeSwitchTheme.animate().translationY(0);
        fabHomeFilterAgeGroup.animate().translationY(0);
        fabHomeContactUs.animate().translationY(0);
        fabHomeExit.animate().translationY(0);


    }

    private void showLeftFab() {
        isLeftFABOpen = true;
        fabHomeMyBooks.animate().translationY(getResources().getDimension(R.dimen.standard_55));
        fabHomeFavourite.animate().translationY(getResources().getDimension(R.dimen.standard_105));
        fabHomeSearch.animate().translationY(getResources().getDimension(R.dimen.standard_155));
        fabHomeCafeBazar.animate().translationY(getResources().getDimension(R.dimen.standard_205));


    }

    private void hideLeftFab() {
        isLeftFABOpen = false;
        fabHomeMyBooks.animate().translationY(0);
        fabHomeFavourite.animate().translationY(0);
        fabHomeSearch.animate().translationY(0);
        fabHomeCafeBazar.animate().translationY(0);


    }

    /**
     * This collapses both groups with the same animations as hideRightFab and hideLeftFab, but
     * only for a group whose flag is set.
     */
    private void hideFabs() {
        if (isRightFABOpen) {
            isRightFABOpen = false;
            fabHomeSwitchTheme.animate().translationY(0);
            fabHomeFilterAgeGroup.animate().translationY(0);
            fabHomeContactUs.animate().translationY(0);
            fabHomeExit.animate().translationY(0);
        }
        if (isLeftFABOpen) {
            isLeftFABOpen = false;
            fabHomeMyBooks.animate().translationY(0);
            fabHomeFavourite.animate().translationY(0);
            fabHomeSearch.animate().translationY(0);
            fabHomeCafeBazar.animate().translationY(0);

        }


    }

    /**
     * Inner, non-static task: it reads the activity's shared preferences and view fields directly,
     * so it is tied to the Home instance that started it.
     */
    @SuppressLint("StaticFieldLeak")
    public class JSONParseGet extends AsyncTask<String, String, JSONObject> {


        @Override
        public void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        public JSONObject doInBackground(String... param) {
            JSONParser jParser = new JSONParser();
            // The request is built from the last stored server time and user id; when none is
            // stored, the literal defaults are used.
            String lastTime = shared.getString("lastTime", "1548874384");
            String userId = shared.getString("userId", "1");
            // The URL is the decoded base path followed by lastTime, a slash, then userId.
            String url = G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvaG9tZS8=") + lastTime + "/" + userId;


            // The parsed response, or whatever getJSONFromUrl returns on failure, is handed to
            // onPostExecute on the main thread.
            return jParser.getJSONFromUrl(url, "GET", null);
        }

        @Override
        public void onPostExecute(JSONObject json) {

            // Every JSON access below sits in one try block: a null response, a missing key or a
            // bad index throws, is caught at the end and shown as a long toast, and the remaining
            // binding steps are skipped.
            try {
                JSONArray array;
                // For each section, five parallel lists are filled in the same order, so position
                // i in each list describes the same story; the adapters rely on this to map a
                // clicked position back to a story id.
                ArrayList<Integer> aryHomeSuggestionIndex = new ArrayList<>();
                ArrayList<Integer> aryHomeNewsIndex = new ArrayList<>();
                ArrayList<Integer> aryHomePopularIndex = new ArrayList<>();

                ArrayList<String> aryHomeSuggestionName = new ArrayList<>();
                ArrayList<String> aryHomeSuggestionCoverImage = new ArrayList<>();
                ArrayList<String> aryHomeSuggestionGem = new ArrayList<>();

                ArrayList<String> aryHomePopularName = new ArrayList<>();
                ArrayList<String> aryHomePopularCoverImage = new ArrayList<>();
                ArrayList<String> aryHomePopularGem = new ArrayList<>();

                ArrayList<String> aryHomeNewsName = new ArrayList<>();
                ArrayList<String> aryHomeNewsCoverImage = new ArrayList<>();
                ArrayList<String> aryHomeNewsGem = new ArrayList<>();

                ArrayList<Boolean> aryHomeSuggestionActiveStates = new ArrayList<>();
                ArrayList<Boolean> aryHomePopularActiveStates = new ArrayList<>();
                ArrayList<Boolean> aryHomeNewsActiveStates = new ArrayList<>();

                // The three loops are identical apart from the JSON key and the target lists:
                // suggestions, popular and newest.
                array = json.getJSONArray("suggestions");
                String currentTime = "0";
                for (int i = 0; i < array.length(); i++) {
                    JSONObject story = array.getJSONObject(i);


                    int ageGroup = story.getInt("ageGroup");
                    // The filter value is reread from preferences for each story rather than taken
                    // from the ageGroupNumber field.
                    int defaultAgeGroupNumber = shared.getInt("ageGroupNumber", 1234);

                    // each decimal digit of ageGroupNumber is one selected age group
                    boolean thousandsMatch = (defaultAgeGroupNumber / 1000) == ageGroup;
                    // Example: stored 1234 splits into 1, 2, 3 and 4, so a story with ageGroup 3
                    // matches through the tens digit. A stored 13 gives 0, 0, 1 and 3, so a story
                    // with ageGroup 0 would also match the two leading places.
                    boolean hundredsMatch = ((defaultAgeGroupNumber % 1000) / 100) == ageGroup;
                    boolean tensMatch = ((defaultAgeGroupNumber % 100) / 10) == ageGroup;
                    boolean onesMatch = (defaultAgeGroupNumber % 10) == ageGroup;

                    // The non-short-circuit | evaluates all four digit checks; the story is kept
                    // if any one of them matches.
                    boolean isOk = thousandsMatch | hundredsMatch | tensMatch | onesMatch;


                    // Fields are read only for matching stories, so a malformed entry that is
                    // filtered out does not raise an exception.
                    if (isOk) {
                        int storyId = story.getInt("storyId");
                        aryHomeSuggestionIndex.add(storyId);
                        String storyName = story.getString("storyName");
                        aryHomeSuggestionName.add(storyName);
                        String coverImage = story.getString("coverImage");
                        aryHomeSuggestionCoverImage.add(coverImage);
                        String gem = story.getString("gem");
                        aryHomeSuggestionGem.add(gem);
                        boolean isActive = story.getBoolean("isActive");
                        aryHomeSuggestionActiveStates.add(isActive);
                    }


                }

                array = json.getJSONArray("popular");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject story = array.getJSONObject(i);


                    int ageGroup = story.getInt("ageGroup");
                    int defaultAgeGroupNumber = shared.getInt("ageGroupNumber", 1234);

                    boolean thousandsMatch = (defaultAgeGroupNumber / 1000) == ageGroup;
                    boolean hundredsMatch = ((defaultAgeGroupNumber % 1000) / 100) == ageGroup;
                    boolean tensMatch = ((defaultAgeGroupNumber % 100) / 10) == ageGroup;
                    boolean onesMatch = (defaultAgeGroupNumber % 10) == ageGroup;

                    boolean isOk = thousandsMatch | hundredsMatch | tensMatch | onesMatch;


                    if (isOk) {
                        int storyId = story.getInt("storyId");
                        aryHomePopularIndex.add(storyId);
                        String storyName = story.getString("storyName");
                        aryHomePopularName.add(storyName);
                        String coverImage = story.getString("coverImage");
                        aryHomePopularCoverImage.add(coverImage);
                        String gem = story.getString("gem");
                        aryHomePopularGem.add(gem);
                        boolean isActive = story.getBoolean("isActive");
                        aryHomePopularActiveStates.add(isActive);
                    }


                }

                array = json.getJSONArray("newest");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject story = array.getJSONObject(i);


                    int ageGroup = story.getInt("ageGroup");
                    int defaultAgeGroupNumber = shared.getInt("ageGroupNumber", 1234);

                    boolean thousandsMatch = (defaultAgeGroupNumber / 1000) == ageGroup;
                    boolean hundredsMatch = ((defaultAgeGroupNumber % 1000) / 100) == ageGroup;
                    boolean tensMatch = ((defaultAgeGroupNumber % 100) / 10) == ageGroup;
                    boolean onesMatch = (defaultAgeGroupNumber % 10) == ageGroup;

                    boolean isOk = thousandsMatch | hundredsMatch | tensMatch | onesMatch;


                    if (isOk) {
                        int storyId = story.getInt("storyId");
                        aryHomeNewsIndex.add(storyId);
                        String storyName = story.getString("storyName");
                        aryHomeNewsName.add(storyName);
                        String coverImage = story.getString("coverImage");
                        aryHomeNewsCoverImage.add(coverImage);
                        String gem = story.getString("gem");
                        aryHomeNewsGem.add(gem);
                        boolean isActive = story.getBoolean("isActive");
                        aryHomeNewsActiveStates.add(isActive);
                    }


                }

                // Both image arrays are indexed by the stored "ageGroup" key, default 1, minus
                // one, so group 1 uses element 0. A stored value outside 1 to the array length
                // throws and ends up in the catch block.
                array = json.getJSONArray("categoryImageUrls");
                JSONArray animationImageUrls = json.getJSONArray("animationImageUrls");

                new ImgLoad().loadImageFCash(array.getString(shared.getInt("ageGroup", 1) - 1), imgHomeCategory);
                new ImgLoad().loadImageFCash(animationImageUrls.getString(shared.getInt("ageGroup", 1) - 1), imgHomeAnimation);

                // The margin is set to 40% here and then reassigned to 0 a few lines later, before
                // the next layout pass.
                final ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) imgHomeCategory.getLayoutParams());
                layoutParams.bottomMargin = (int) ((float) (lytMainParent.getHeight()) * 0.4);
                imgHomeCategory.setLayoutParams(layoutParams);
                imgHomeAnimation.setLayoutParams(layoutParams);

                // The lists slide down by 40% of the parent height over 500 ms while the images
                // drop to a zero bottom margin and fade in.
                lytLists.animate().setDuration(500).translationY((float) (lytMainParent.getHeight() * 0.4));
                layoutParams.bottomMargin = 0;
                imgHomeCategory.setLayoutParams(layoutParams);
                imgHomeAnimation.setLayoutParams(layoutParams);
                Animation anim = AnimationUtils.loadAnimation(Home.this, R.anim.fade_in);
                imgHomeCategory.setAnimation(anim);
                imgHomeAnimation.setAnimation(anim);
                // One second later, the button animation loaded in initViews plays on both images.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        imgHomeCategory.startAnimation(animation);
                        imgHomeAnimation.startAnimation(animation);
                    }
                }, 1000);

                // Three RecyclerViews each get an anonymous adapter subclass over one section's
                // lists and a two-column grid.
                final RecyclerView rcvHomePopular = findViewById(R.id.rcvHomePopular);
                final RecyclerView rcvHomeSuggestion = findViewById(R.id.rcvHomeSuggestion);
                final RecyclerView rcvHomeNews = findViewById(R.id.rcvHomeNews);


                StoriesRecyclerViewAdapter adapterHomeSuggestion = new StoriesRecyclerViewAdapter(G.context, aryHomeSuggestionCoverImage, aryHomeSuggestionName, aryHomeSuggestionGem, aryHomeSuggestionActiveStates) {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The adapter position indexes the parallel id list built above, so the
                        // story id passed on is the one from the same JSON entry.
                        int storyIndex = aryHomeSuggestionIndex.get(position);

                        Intent intent = new Intent(G.context, StoryInformation.class);
                        intent.putExtra("storyIndex", storyIndex);
                        // Value 1 is sent as previousPage by every path from this screen that
                        // passes it: all three grids and the gem icon.
                        intent.putExtra("previousPage", 1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_up, R.anim.slide_to_down);
                        Home.this.finish();

                    }
                };
                rcvHomeSuggestion.setAdapter(adapterHomeSuggestion);
                // A pool limit of 0 for view type 0 means item views are not kept for reuse after
                // they scroll off.
                rcvHomeSuggestion.getRecycledViewPool().setMaxRecycledViews(0, 0);
                GridLayoutManager mLayoutManager = new GridLayoutManager(Home.this, 2);
                rcvHomeSuggestion.setHasFixedSize(true);
                rcvHomeSuggestion.setLayoutManager(mLayoutManager);


                StoriesRecyclerViewAdapter adapterHomePopular = new StoriesRecyclerViewAdapter(G.context, aryHomePopularCoverImage, aryHomePopularName, aryHomePopularGem, aryHomePopularActiveStates) {
                    @Override
                    void onItemClick(View view, int position) {
                        int storyIndex = aryHomePopularIndex.get(position);
                        Intent intent = new Intent(G.context, StoryInformation.class);
                        intent.putExtra("storyIndex", storyIndex);
                        intent.putExtra("previousPage", 1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_up, R.anim.slide_to_down);
                        Home.this.finish();

                    }
                };
                rcvHomePopular.setAdapter(adapterHomePopular);
                rcvHomePopular.getRecycledViewPool().setMaxRecycledViews(0, 0);
                GridLayoutManager mLayoutManager2 = new GridLayoutManager(Home.this, 2);
                rcvHomePopular.setHasFixedSize(true);
                rcvHomePopular.setLayoutManager(mLayoutManager2);


                StoriesRecyclerViewAdapter adapterHomeNews = new StoriesRecyclerViewAdapter(G.context, aryHomeNewsCoverImage, aryHomeNewsName, aryHomeNewsGem, aryHomeNewsActiveStates) {
                    @Override
                    void onItemClick(View view, int position) {
                        int storyIndex = aryHomeNewsIndex.get(position);
                        Intent intent = new Intent(G.context, StoryInformation.class);
                        intent.putExtra("storyIndex", storyIndex);
                        intent.putExtra("previousPage", 1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_up, R.anim.slide_to_down);
                        Home.this.finish();
                    }
                };
                rcvHomeNews.setAdapter(adapterHomeNews);
                rcvHomeNews.getRecycledViewPool().setMaxRecycledViews(0, 0);
                GridLayoutManager mLayoutManager3 = new GridLayoutManager(Home.this, 2);
                rcvHomeNews.setHasFixedSize(true);
                rcvHomeNews.setLayoutManager(mLayoutManager3);


                // The key "newVidios" is read exactly as spelled; if either count is non-zero, a
                // dialog shows both counts.
                int newBooks = json.getInt("newBooks");
                int newVideos = json.getInt("newVidios");
                // lastTime is captured before it is overwritten below, so the new-stories screen
                // receives the previous request time, not the one just returned.
                final String lastTime = shared.getString("lastTime", "1548874384");

                if (newBooks != 0 || newVideos != 0) {

                    final Dialog dialogHome = new Dialog(Home.this);
                    dialogHome.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogHome.setContentView(R.layout.dialog_home);
                    dialogHome.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialogHome.show();
                    Button btnDialogHomeShowNewStories = dialogHome.findViewById(R.id.btnDialogHomeShowNewStories);
                    btnDialogHomeShowNewStories.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent newStories = new Intent(Home.this, NewStories.class);
                            // NewStories receives the lastTime value as a string extra.
                            newStories.putExtra("lastTime", lastTime);
                            startActivity(newStories);
                            overridePendingTransition(R.anim.slide_from_down, R.anim.slide_to_up);
                            Home.this.finish();
                        }
                    });


                    // The exit button only dismisses the dialog and leaves Home in place.
                    Button btnHomeDialogExit = dialogHome.findViewById(R.id.btnHomeDialogExit);
                    btnHomeDialogExit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogHome.dismiss();
                        }
                    });

                    Button btnDialogHomeNewStories = dialogHome.findViewById(R.id.btnDialogHomeNewStories);
                    Button btnDialogHomeNewVideos = dialogHome.findViewById(R.id.btnDialogHomeNewVideos);

                    // Counts are shown as plain numbers on the two dialog buttons.
                    btnDialogHomeNewStories.setText("" + newBooks);
                    btnDialogHomeNewVideos.setText("" + newVideos);
                }

                // The user's gem count comes from userData.diamond and is shown unchanged.
                JSONObject userData = json.getJSONObject("userData");
                String gem = userData.getString("diamond");
                txtHomeGem.setText(gem);

                // The server's currentTime is stored as the new lastTime, so the next request is
                // relative to this one. If any earlier step threw, this line is not reached and
                // lastTime stays unchanged.
                currentTime = json.getString("currentTime");
                editor.putString("lastTime", currentTime);
                editor.apply();

                // The purchase screen is reachable only after a successful load, because the
                // listener is attached here.
                imgHomeGem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Home.this, BuyDiamond.class);
                        intent.putExtra("previousPage", 1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_down, R.anim.slide_to_up);
                        Home.this.finish();
                    }
                });


            } catch (Exception e) {
                // All failures reach the user only as the exception's string form in a long toast.
                String error = "" + e;
                G.showLongToast(error);
            }

        }


    }


}
