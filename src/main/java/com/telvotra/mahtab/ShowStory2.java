/*
 * Fetches a story book as JSON, shows its pages in a flip view, and plays Persian or English
 * narration while keeping the shown page and text line in step with the playback position.
 * onCreate builds the request URL and starts JSONParseGet, whose onPostExecute fills the page
 * lists, sets the adapter and flip listener, and then calls loadAudio. The shared state is
 * whichImage (the page index) and whichInterval (the text line within that page). Three paths move
 * it: the polling thread from run(), the flip listener when the user turns a page, and the
 * player's completion listener, and each calls changePic to select the page on the UI thread. Each
 * page's faInterval or enInterval array holds playback positions in milliseconds, and the last
 * mark of page p-1 is where narration for page p begins.
 */
package com.telvotra.mahtab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.telvotra.mahtab.FlipView.FlipViewController;

import ir.fandoghestan.mahtab.R;

public class ShowStory2 extends AppCompatActivity {

    //Variables
    private FlipViewController flipView;
    int storyIndex;
    String url;
    String textBackground;
    String endPageBackground;
    /**
     * Current page index, used alike for aryShowStoryBookContent, aryShowStoryPictures and the
     * flip view position.
     */
    int whichImage = 0;
    /**
     * Index into the current page's interval and text arrays; every page change resets it to 0,
     * and getView reads it to pick the text line.
     */
    int whichInterval = 0;
    ImageView imgShowStoryTextBackground;
    MediaPlayer mediaplayer;
    String persian_audio_url;
    String english_audio_url;
    /**
     * run() loops only while this still points to its own thread, so assigning a new thread ends
     * the older loop; volatile makes the new value visible to the polling thread.
     */
    volatile Thread thread;
    /**
     * One picture URL per content entry, filled in the same order, so its size equals the page
     * count and drives getCount.
     */
    ArrayList<String> aryShowStoryPictures = new ArrayList<>();
    /**
     * Font resource ids come from the "Prefs" preferences and fall back to R.font.koodak when
     * unset.
     */
    int faFontId;
    int enFontId;
    int userId;
    SharedPreferences shared;

    //ShowStoryChooseLanguageButtons
    FrameLayout btnShowStoryChaneLanguagePersian;
    FrameLayout btnShowStoryChaneLanguageEnglish;
    FrameLayout btnShowStoryPauseMedia;
    FrameLayout btnShowStoryResumeMedia;

    //TEXTS AND LANGUAGE
    TextView txtShowStoryText;
    /**
     * Chooses the audio URL, the interval key and the text key together; onPostExecute and the
     * language buttons change it.
     */
    boolean isPersian = true;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_story);

        imgShowStoryTextBackground = findViewById(R.id.imgShowStoryTextBackground);

        // Both extras default to 1 when the starting intent lacks them.
        storyIndex = getIntent().getIntExtra("storyIndex", 1);
        userId = getIntent().getIntExtra("userId", 1);

        // The request URL is the G.decodeString result followed by storyIndex, "/" and userId.
        url = G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvYm9vay8=") + storyIndex + "/" + userId;

        shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        faFontId = shared.getInt("faFontId", R.font.koodak);
        enFontId = shared.getInt("enFontId", R.font.koodak);

        // Everything else (adapter, listeners, audio) is set up only after this task's result
        // arrives.
        new JSONParseGet().execute();
    }

    //ASYNCTASK FOR LOADING SHOWSTORYJSON
    ArrayList<JSONObject> aryShowStoryBookContent = new ArrayList<>();

    /**
     * Inner and non-static so the task can write the activity's fields; the fetch runs off the UI
     * thread and parsing runs back on it.
     */
    @SuppressLint("StaticFieldLeak")
    public class JSONParseGet extends AsyncTask<String, String, JSONObject> {

        public GetDataDialog pDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new GetDataDialog(ShowStory2.this);
            pDialog.showGetDataDialog();
        }

        @Override
        public JSONObject doInBackground(String... args) {

            JSONParser jParser = new JSONParser();
            ArrayList<NameValuePair> params = new ArrayList<>();

            // A GET with an empty parameter list; the story and user ids travel in the URL path.
            return jParser.getJSONFromUrl(url, "GET", params);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onPostExecute(JSONObject json) {
/////HIDE PROGRESS DIALOG
            pDialog.dismissDialog();


            // Any missing key throws JSONException, which skips the rest of this block, so no
            // adapter, flip listener or audio player is set up.
            try {
                JSONArray showStoryBookContentJSON = json.getJSONArray("bookContent");
                for (int i = 0; i < showStoryBookContentJSON.length(); i++) {
                    aryShowStoryBookContent.add(showStoryBookContentJSON.getJSONObject(i));
                }
                JSONObject showStoryBookFilesJSON = json.getJSONObject("bookFiles");
                persian_audio_url = showStoryBookFilesJSON.getString("faAudio");
                english_audio_url = showStoryBookFilesJSON.getString("enAudio");
                textBackground = showStoryBookFilesJSON.getString("textBackground");
                endPageBackground = showStoryBookFilesJSON.getString("endPage");
                sound = showStoryBookFilesJSON.getString("sound").equals("1");
                // If the Persian URL is empty, English is used; otherwise, if the English URL is
                // empty, Persian is used; when both are present, isPersian keeps its default of
                // true.
                if (persian_audio_url.equals(""))
                    isPersian = false;
                else if (english_audio_url.equals(""))
                    isPersian = true;

                for (int i = 0; i < aryShowStoryBookContent.size(); i++)
                    aryShowStoryPictures.add(aryShowStoryBookContent.get(i).getString("pictures"));

                flipView = findViewById(R.id.flipView);
                // Over-flip past the first or last page is turned off.
                flipView.setOverFlipEnabled(false);
                pageAdapter = new PageAdapter(ShowStory2.this);
                flipView.setAdapter(pageAdapter);

                flipView.setOnViewFlipListener(new FlipViewController.ViewFlipListener() {
                    @Override
                    public void onViewFlipped(View view, int position) {

                        Log.e("flipped", "interval " + whichInterval + " image " + whichImage);
                        ///FLIPPED
                        if (position > 0 && position < aryShowStoryPictures.size() - 1 && whichImage != position) {
                            if (isPersian) {
                                try {
                                    if (position > whichImage) {
                                        whichImage = position;

                                        // Seeks to the last mark of the previous page, where this
                                        // page's narration starts; for previous marks [3000, 7000,
                                        // 12000] playback resumes at 12000.
                                        JSONArray faInterval = aryShowStoryBookContent.get(position - 1).getJSONArray("faInterval");
                                        int intervalMark = faInterval.getInt(faInterval.length() - 1);
                                        mediaplayer.pause();
                                        boolean redrawPage = false;
                                        // changePic is called again only when a line other than
                                        // the first was shown, so that after whichInterval returns
                                        // to 0 the page is selected again.
                                        if (whichInterval != 0)
                                            redrawPage = true;
                                        whichInterval = 0;
                                        mediaplayer.seekTo(intervalMark);
                                        if (redrawPage)
                                            changePic();
                                        book();
                                        mediaplayer.start();
                                        // Pausing ended the previous polling loop, so a new one
                                        // must start with playback.
                                        run();


                                    } else if (position < whichImage) {
                                        JSONArray faInterval = aryShowStoryBookContent.get(position - 1).getJSONArray("faInterval");
                                        int intervalMark = faInterval.getInt(faInterval.length() - 1);
                                        mediaplayer.pause();
                                        whichInterval = 0;
                                        mediaplayer.seekTo(intervalMark);
                                        whichImage = position;
                                        changePic();
                                        book();
                                        mediaplayer.start();
                                        run();
                                    }
                                } catch (Exception e) {

                                    Log.e("error flipper", e + "");
                                }
                            } else {
                                try {
                                    if (position > whichImage) {
                                        whichImage = position;

                                        JSONArray enInterval = aryShowStoryBookContent.get(position - 1).getJSONArray("enInterval");
                                        int intervalMark = enInterval.getInt(enInterval.length() - 1);
                                        mediaplayer.pause();
                                        boolean redrawPage = false;
                                        if (whichInterval != 0)
                                            redrawPage = true;
                                        whichInterval = 0;
                                        mediaplayer.seekTo(intervalMark);
                                        if (redrawPage)
                                            changePic();
                                        book();
                                        mediaplayer.start();
                                        run();


                                    } else if (position < whichImage) {
                                        JSONArray enInterval = aryShowStoryBookContent.get(position - 1).getJSONArray("enInterval");
                                        int intervalMark = enInterval.getInt(enInterval.length() - 1);
                                        mediaplayer.pause();
                                        whichInterval = 0;
                                        mediaplayer.seekTo(intervalMark);
                                        whichImage = position;
                                        changePic();
                                        book();
                                        mediaplayer.start();
                                        run();
                                    }
                                } catch (Exception e) {

                                    Log.e("error flipper", e + "");
                                }
                            }
                        }
                        //FIRST OR LAST IMAGE
                        else if (position == aryShowStoryPictures.size() - 1 && whichImage != position) {

                            whichImage = position;
                            mediaplayer.pause();
                            whichInterval = 0;
                            book();

                        } else if (position == 0 && whichImage != 0) {

                            mediaplayer.pause();
                            mediaplayer.seekTo(0);
                            whichImage = position;
                            whichInterval = 0;
                            book();
                            mediaplayer.start();
                            run();

                        }

                    }
                });
                // Load Audio Resource File
                loadAudio();

            } catch (JSONException e) {

                // A parse error only shows a toast; the page stays empty.
                G.showLongToast("" + e);
            }

        }
    }

    /**
     * This builds a new player for the current language and prepares it in the background. Callers
     * that switch language stop the old player first. The wait dialog stays up until onPrepared
     * runs, or until the track fails to load.
     */
    private void loadAudio() {

        final GetDataDialog pDialog = new GetDataDialog(ShowStory2.this);
        pDialog.showGetDataDialog();


        // A fresh player on each call; the language buttons stop the previous one before calling
        // this.
        mediaplayer = new MediaPlayer();
        mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);


        try {
            if (isPersian) {
                mediaplayer.setDataSource(persian_audio_url);
                // prepareAsync returns at once; playback starts later in onPrepared, and failures
                // go to onError.
                mediaplayer.prepareAsync();
            } else {
                mediaplayer.setDataSource(english_audio_url);
                mediaplayer.prepareAsync();
            }
            mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // When narration ends, the end page (the last index) is selected and the text
                    // line is reset.
                    whichImage = aryShowStoryBookContent.size() - 1;
                    whichInterval = 0;
                    // Rebinding the views makes getView redraw text with the reset whichInterval.
                    pageAdapter.notifyDataSetChanged();
                    changePic();
                    book();

                }
            });
            mediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {

                    pDialog.dismissDialog();
                    mediaplayer.start();

//                    RESUME FROM THE LAST INTERVAL OF THE PREVIOUS PICTURE
                    int currentTime = 0;
                    try {
                        if (whichImage != 0)
                            if (isPersian)
                                currentTime = aryShowStoryBookContent.get(whichImage - 1).getJSONArray("faInterval").getInt(aryShowStoryBookContent.get(whichImage - 1).getJSONArray("faInterval").length() - 1);
                            else
                                currentTime = aryShowStoryBookContent.get(whichImage - 1).getJSONArray("enInterval").getInt(aryShowStoryBookContent.get(whichImage - 1).getJSONArray("enInterval").length() - 1);
                    } catch (JSONException e) {
                        Log.e("error loadAudio", e + "");
                    }

                    // The callback's parameter is the same player that was prepared, so this seeks
                    // the new track.
                    mediaPlayer.seekTo(currentTime);
                    changePic();
                    run();
                }
            });
            mediaplayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    Log.e("error loadAudio", what + " " + extra);
                    pDialog.dismissDialog();
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true;
                }
            });

        } catch (IllegalArgumentException e) {
            Log.e("error loadAudio", e + "");
            pDialog.dismissDialog();
        } catch (SecurityException e) {
            Log.e("error loadAudio", e + "");
            pDialog.dismissDialog();
        } catch (IllegalStateException e) {
            Log.e("error loadAudio", e + "");
            pDialog.dismissDialog();
        } catch (IOException e) {
            Log.e("error loadAudio", e + "");
            pDialog.dismissDialog();
        } catch (Exception e) {
            Log.e("error loadAudio", e + "");
            pDialog.dismissDialog();
        }
    }

    /**
     * This starts a polling thread that runs only while the player is playing. Each pass compares
     * the playback position with the current interval mark and moves the text or the page forward.
     * Every resume or seek calls this again, because the loop ends once playback pauses; an earlier
     * thread that is still looping ends when a newer one starts.
     */
    private void run() {

        thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // The loop polls without sleeping and ends when playback pauses or when a newer
                // run() call replaces the thread.
                while (mediaplayer.isPlaying() && thread == Thread.currentThread()) {
                    if (isPersian) {
                        try {
                            JSONArray faInterval = aryShowStoryBookContent.get(whichImage).getJSONArray("faInterval");
                            int size = faInterval.length();
                            // A page with an empty interval array never advances on its own.
                            if (size != 0) {
                                int intervalMark = aryShowStoryBookContent.get(whichImage).getJSONArray("faInterval").getInt(whichInterval);
                                // A mark of 0 never triggers; the single & evaluates every operand
                                // instead of short-circuiting.
                                if (whichImage < aryShowStoryBookContent.size() & whichInterval < size
                                        & mediaplayer.getCurrentPosition() > intervalMark & intervalMark != 0) {
                                    // Before the last mark, only the text line advances: marks
                                    // [3000, 7000, 12000] with whichInterval 0 and position 3100
                                    // give whichInterval 1.
                                    if (whichInterval < size - 1) {
                                        whichInterval++;
                                        changePic();
                                    } else if (whichInterval == size - 1 & whichImage == aryShowStoryBookContent.size() - 2) {
                                        whichInterval++;
                                        changePic();
                                    } else if (whichInterval == size - 1 & mediaplayer.getCurrentPosition() > intervalMark & whichImage < aryShowStoryBookContent.size() - 2) {
                                        mediaplayer.pause();
                                        whichInterval = 0;
                                        whichImage++;
                                        changePic();
                                        book();
                                        mediaplayer.start();
                                    }
                                }
                            }

                        } catch (JSONException e) {

                            Log.e("error run", e + "");
                        }
                    } else {
                        try {
                            JSONArray enInterval = aryShowStoryBookContent.get(whichImage).getJSONArray("enInterval");
                            int size = enInterval.length();
                            if (size != 0) {
                                int intervalMark = aryShowStoryBookContent.get(whichImage).getJSONArray("enInterval").getInt(whichInterval);
                                // Same rules as the Persian branch, using the enInterval timeline.
                                if (whichImage < aryShowStoryBookContent.size() & whichInterval < size
                                        & mediaplayer.getCurrentPosition() > intervalMark & intervalMark != 0) {
                                    if (whichInterval < size - 1) {
                                        whichInterval++;
                                        changePic();
                                    } else if (whichInterval == size - 1 & whichImage == aryShowStoryBookContent.size() - 2) {
                                        whichInterval++;
                                        changePic();
                                    } else if (whichInterval == size - 1 & mediaplayer.getCurrentPosition() > intervalMark & whichImage < aryShowStoryBookContent.size() - 2) {
                                        mediaplayer.pause();
                                        whichInterval = 0;
                                        whichImage++;
                                        changePic();

                                        book();

                                        mediaplayer.start();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Log.e("error run", e + "");
                        }
                    }
                }

            }
        });
        thread.start();

    }

    /**
     * Posted to the UI thread because the polling thread calls this; whichImage is read when the
     * runnable runs, not when it is posted.
     */
    private void changePic() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("change pic", "interval " + whichInterval + " image " + whichImage);

                    // The flip animation is hidden before the page is set, so programmatic page
                    // changes do not animate.
                    flipView.postHideFlipAnimation();
                    flipView.setSelection(whichImage);

                } catch (Exception e) {
                    G.showLongToast(e + "");
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Stops playback, which also ends any polling loop, and resets the page, line and
            // language state.
            mediaplayer.stop();
            whichImage = 0;
            isPersian = true;
            whichInterval = 0;
        } catch (Exception e) {
            Log.e("onDestroy", e + "");
        }

    }

    //BOOK SOUND
    boolean sound;

    /**
     * This plays the page-turn sound, but only when the book's files set "sound" to "1". A new
     * player is created on each call and released when the sound ends.
     */
    private void book() {
        if (sound) {
            MediaPlayer bookSound = MediaPlayer.create(G.context, R.raw.book);
            bookSound.setOnCompletionListener(G.releaseWhenDone);
            bookSound.start();

        }
    }


    /**
     * Created in onPostExecute and used by the completion listener to rebind the pages.
     */
    PageAdapter pageAdapter;

    /**
     * Builds one view per picture; the last one is the end page, with no text or controls.
     */
    public class PageAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        PageAdapter(Context context) {

            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return aryShowStoryPictures.size();
        }

        public Object getItem(int item) {

            // The item and its id are just the position.
            return item;
        }

        public long getItemId(int id) {

            return id;
        }

        @SuppressLint({"NewApi", "InflateParams"})
        public View getView(final int position, View view, ViewGroup parent) {
            // Reuses a recycled view when given one; the button fields are re-pointed at each
            // bound view, so they always refer to the most recently bound page.
            View cv = view;
            if (cv == null)
                cv = inflater.inflate(R.layout.includ_show_story, null);

            btnShowStoryChaneLanguagePersian = cv.findViewById(R.id.btnShowStoryChaneLanguagePersian);
            btnShowStoryChaneLanguageEnglish = cv.findViewById(R.id.btnShowStoryChaneLanguageEnglish);
            btnShowStoryPauseMedia = cv.findViewById(R.id.btnShowStoryPauseMedia);
            btnShowStoryResumeMedia = cv.findViewById(R.id.btnShowStoryResumeMedia);

            new ImgLoad().loadImageFCashForStory(aryShowStoryPictures.get(position), cv.findViewById(R.id.imgShowStoryMain));
            /// LAST PAGE HAS NO OPTIONS AND USES THE END PAGE BACKGROUND
            if (position == aryShowStoryPictures.size() - 1) {
                cv.findViewById(R.id.lytShowStoryOptions).setVisibility(View.GONE);
                new ImgLoad().loadImageFCashForStory(endPageBackground, cv.findViewById(R.id.imgShowStoryTextBackground));
            } else {
                cv.findViewById(R.id.lytShowStoryOptions).setVisibility(View.VISIBLE);
                new ImgLoad().loadImageFCashForStory(textBackground, cv.findViewById(R.id.imgShowStoryTextBackground));
            }

            ///TEXTS OF INTERVALS -----
            txtShowStoryText = cv.findViewById(R.id.txtShowStoryText);
            // The end page keeps empty text; other pages show the line at the shared
            // whichInterval, so whichInterval 2 on page 3 shows that page's third text entry.
            String text = "";
            try {
                if (position != aryShowStoryPictures.size() - 1) {
                    if (isPersian) {
                        text = aryShowStoryBookContent.get(position).getJSONArray("faText").getString(whichInterval);
                        txtShowStoryText.setTypeface(ResourcesCompat.getFont(ShowStory2.this, faFontId));
                    } else {
                        text = aryShowStoryBookContent.get(position).getJSONArray("enText").getString(whichInterval);
                        txtShowStoryText.setTypeface(ResourcesCompat.getFont(ShowStory2.this, enFontId));
                    }
                }
            } catch (JSONException e) {
                Log.e("error adapter", "" + e);
            }

            txtShowStoryText.setText(text);

///CONTROLS:PAUSE MEDIA
            btnShowStoryPauseMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaplayer.isPlaying())
                        mediaplayer.pause();
                }
            });

///CONTROLS:RESUME MEDIA
            btnShowStoryResumeMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Polling must restart with playback, since the earlier loop ended at pause.
                    if (!mediaplayer.isPlaying()) {
                        mediaplayer.start();
                        run();
                    }
                }
            });

            // With no English audio, both language buttons are hidden, leaving no way to switch.
            if (english_audio_url.equals("")) {
                btnShowStoryChaneLanguageEnglish.setVisibility(View.GONE);
                btnShowStoryChaneLanguagePersian.setVisibility(View.GONE);
            }

///CONTROLS:CHANGE LANGUAGE TO ENGLISH
            btnShowStoryChaneLanguageEnglish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (english_audio_url.equals("")) {
                        G.showLongToast("متن انگلیسی برای این کتاب وجود ندارد!");
                    } else if (!isPersian) {
                        G.showLongToast("صوت انگلیسی در حال اجرا می باشد!");
                    } else {
                        // isPersian must be set before loadAudio, which picks the URL and
                        // intervals from it; the old player is stopped first.
                        isPersian = false;
                        mediaplayer.stop();
                        loadAudio();
                    }
                }
            });


///CONTROLS:CHANGE LANGUAGE TO PERSIAN
            btnShowStoryChaneLanguagePersian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPersian)
                        G.showLongToast("صوت فارسی در حال اجرا می باشد!");
                    else {
                        // Stop the current English player, then reload with the Persian track,
                        // which resumes from the current page's start mark.
                        mediaplayer.stop();
                        isPersian = true;
                        loadAudio();
                    }
                }
            });

            return cv;
        }

    }

}
