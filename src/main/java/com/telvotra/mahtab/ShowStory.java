/*
 * Downloads one story book as JSON, shows its pages in a flip view and plays the narration in
 * Persian or English, turning pages in step with per-page timestamps. onCreate starts
 * JSONParseGet, whose onPostExecute fills the page lists, installs PageAdapter and the flip
 * listener, then calls loadAudio. Once the player is prepared, run() starts a background loop that
 * compares the playback position with the current page's interval timestamps and advances
 * whichInterval and whichImage. changePic and book are the page-turn side effects. The shared
 * state is whichImage, whichInterval, mediaplayer and the static isPersian, which the loop thread,
 * the flip listener and the buttons all read and change.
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

public class ShowStory extends AppCompatActivity
{
    /**
     * Assigned only in onPostExecute, so it is null until the book JSON has been parsed.
     */
    private FlipViewController flipView;
    ImageView imgShowStoryTextBackground;
    TextView txtShowStoryText;
    String url, persian_audio_url, english_audio_url, textBackground, endPageBackground;
    /**
     * whichImage indexes aryShowStoryBookContent (the current page), and whichInterval indexes
     * that page's faInterval or enInterval array. fontId is a font resource id.
     */
    int storyIndex, whichImage = 0, whichInterval = 0, fontId;
    MediaPlayer mediaplayer;
    /**
     * Each run() loop keeps going only while this field still refers to its own thread, so
     * starting a new loop ends the old one; volatile lets the older thread see the reassignment.
     */
    volatile Thread thread;
    SharedPreferences shared;
    /**
     * Static, so the chosen language outlives this activity and applies the next time a story is
     * opened in the same process.
     */
    static boolean isPersian = true;
    /**
     * Holds the same number of entries, in the same order, as aryShowStoryBookContent, so one
     * index addresses both the picture and the page data.
     */
    ArrayList<String> aryShowStoryPictures = new ArrayList<>();
    ArrayList<JSONObject> aryShowStoryBookContent = new ArrayList<>();
    /**
     * True only when the book's "sound" field is exactly "1"; it gates the page-turn sound in
     * book().
     */
    boolean sound;

    /**
     * These four fields are reassigned on every getView call, so they refer to the buttons of
     * whichever page was bound last.
     */
    FrameLayout btnShowStoryChaneLanguagePersian;
    FrameLayout btnShowStoryChaneLanguageEnglish;
    FrameLayout btnShowStoryPauseMedia;
    FrameLayout btnShowStoryResumeMedia;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_story);
        imgShowStoryTextBackground = findViewById(R.id.imgShowStoryTextBackground);
        // Defaults to story 1 when the intent carries no "storyIndex".
        storyIndex = getIntent().getIntExtra("storyIndex", 1);
        // The request URL is a decoded base string with the story index appended to its end.
        url = G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvYm9vay8=") + storyIndex;
        whichImage = 0;
        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // Reads the saved font under "faFontId" and falls back to b_nazanin.
        fontId = shared.getInt("faFontId", R.font.b_nazanin);
        whichInterval = 0;
        // Everything else, including audio, waits for this task's onPostExecute.
        new JSONParseGet().execute();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // mediaplayer is created only in loadAudio, which runs after a successful parse, so it may
        // still be null here.
        if (mediaplayer != null)
        {
            // Stopping makes isPlaying() false, which ends any run() loop still polling.
            mediaplayer.stop();
        }
    }

    /**
     * Builds a new player for the current language each time it is called and prepares it in the
     * background; it starts playing once the source is ready. Any failure is only logged, which
     * leaves the player unstarted.
     */
    private void loadAudio()
    {
        // Replaces the field with a fresh player; the language buttons stop the previous one
        // before calling this.
        mediaplayer = new MediaPlayer();
        mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try
        {
            if (isPersian)
            {
                mediaplayer.setDataSource(persian_audio_url);
                // prepareAsync returns at once, and the prepared callback is delivered later on
                // this thread's looper, so the listeners set just below are in place before it
                // fires.
                mediaplayer.prepareAsync();
            }
            else
            {
                mediaplayer.setDataSource(english_audio_url);
                mediaplayer.prepareAsync();
            }
            mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mediaplayer)
                {
                    // When narration finishes, state jumps to the last entry, which PageAdapter
                    // shows as the end page.
                    whichImage = aryShowStoryBookContent.size() - 1;
                    whichInterval = 0;
                    changePic();
                    book();
                }
            });
            // Playback and the page-sync loop in run() start in the prepared callback.
            mediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    // This is the mediaplayer field, not the callback's parameter, but both are
                    // the same player here.
                    mediaplayer.start();
                    run();
                }
            });
        }
        catch (IllegalArgumentException e)
        {
            Log.e("error loadAudio", "" + e);
        }
        catch (SecurityException e)
        {
            Log.e("error loadAudio", "" + e);
        }
        catch (IllegalStateException e)
        {
            Log.e("error loadAudio", "" + e);
        }
        catch (IOException e)
        {
            Log.e("error loadAudio", "" + e);
        }
    }

    // Advances interval and page in step with the audio position while it plays; an earlier
    // thread that is still looping ends when a newer one starts
    private void run()
    {
        thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (isPersian)
                {
                    // Polls the playback position continuously while audio plays and this is still
                    // the newest loop thread.
                    while (mediaplayer.isPlaying() && thread == Thread.currentThread())
                    {
                        // i is the number of timestamps on the current page, and timeBreak is the
                        // millisecond position at which the current interval ends. If
                        // whichInterval is past the array, getInt throws and the check below
                        // fails, so nothing advances.
                        int i = 0, timeBreak = 0;
                        try
                        {
                            i = (aryShowStoryBookContent.get(whichImage).getJSONArray("faInterval")).length();
                            timeBreak = (aryShowStoryBookContent.get(whichImage).getJSONArray("faInterval")).getInt(whichInterval);
                        }
                        catch (JSONException e)
                        {
                            Log.e("error run", "" + e);
                        }
                        // Example with faInterval [3000, 7000] on a middle page: past 3000 ms,
                        // whichInterval becomes 1. Past 7000 ms, the page changes and
                        // whichInterval returns to 0.
                        if ((whichImage < aryShowStoryBookContent.size()) & (whichInterval < i) && (mediaplayer.getCurrentPosition() > timeBreak))
                        {
                            // Same page, next interval: changePic asks for the current page again,
                            // and getView picks its text by whichInterval.
                            if (whichInterval < i - 1)
                            {
                                ++whichInterval;
                                changePic();
                            }
                            else if ((whichInterval == i - 1) & (whichImage == aryShowStoryBookContent.size() - 1))
                            {
                                // On the final entry the counter moves past the array, so this
                                // loop stops advancing and the completion listener handles the
                                // end.
                                ++whichInterval;
                                changePic();
                            }
                            else if ((whichInterval == i - 1) & (whichImage != aryShowStoryBookContent.size() - 1))
                            {
                                Log.e("auto change ", "interval " + whichInterval + " image " + whichImage);
                                Log.e("auto change ", "CurrentPosition() " + mediaplayer.getCurrentPosition() + " timeBreak " + timeBreak);
                                // Narration is paused while the page turns and the turn sound
                                // plays (book sleeps this thread for its length), then resumes.
                                mediaplayer.pause();
                                whichInterval = 0;
                                ++whichImage;
                                changePic();
                                book();
                                mediaplayer.start();
                            }
                        }
                    }
                }
                else
                {
                    while (mediaplayer.isPlaying() && thread == Thread.currentThread())
                    {
                        int i = 0, timeBreak = 0;
                        try
                        {
                            // The English branch mirrors the Persian one, using the enInterval
                            // timestamps.
                            timeBreak = (aryShowStoryBookContent.get(whichImage).getJSONArray("enInterval")).getInt(whichInterval);
                            i = (aryShowStoryBookContent.get(whichImage).getJSONArray("enInterval")).length();
                        }
                        catch (JSONException e)
                        {
                            Log.e("error run", "" + e);
                        }
                        // Here the timestamps are read in the opposite order, but the outcome is
                        // the same: a failed read leaves i or the timestamp at 0 and nothing
                        // advances.
                        if ((whichImage < aryShowStoryBookContent.size()) & (whichInterval < i) && (mediaplayer.getCurrentPosition() > timeBreak))
                        {
                            if (whichInterval < i - 1)
                            {
                                ++whichInterval;
                                changePic();
                            }
                            else if ((whichInterval == i - 1) & (whichImage == aryShowStoryBookContent.size() - 1))
                            {
                                ++whichInterval;
                                changePic();
                            }
                            else if ((whichInterval == i - 1) & (whichImage != aryShowStoryBookContent.size() - 1))
                            {
                                Log.e("auto change ", "interval " + whichInterval + " image " + whichImage);
                                Log.e("auto change ", "CurrentPosition() " + mediaplayer.getCurrentPosition() + " timeBreak " + timeBreak);
                                mediaplayer.pause();
                                whichInterval = 0;
                                ++whichImage;
                                changePic();
                                book();
                                mediaplayer.start();
                            }
                        }
                    }
                }
            }
        });
        thread.start();
    }

    private void changePic()
    {
        // Selection changes touch views, so they are posted to the UI thread because callers
        // include the run() loop thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    flipView.setSelection(whichImage);
                }
                catch (Exception e)
                {
                    // Any failure, such as flipView not yet set, only shows a toast.
                    G.showLongToast("" + e);
                }
            }
        });
    }

    /**
     * Plays the bundled page-turn sound only when sound is enabled. The player releases itself on
     * completion through G.releaseWhenDone.
     */
    private void book()
    {
        if (sound)
        {
            MediaPlayer bookMP = MediaPlayer.create(G.context, R.raw.book);
            bookMP.setOnCompletionListener(G.releaseWhenDone);
            bookMP.start();
            try
            {
                // Blocks the calling thread for the sound's full duration, so callers that pause
                // narration resume it only after the sound ends.
                Thread.sleep(bookMP.getDuration());
            }
            catch (InterruptedException e)
            {
                Log.e("error book", "" + e);
            }
        }
    }

    /**
     * Supplies one page view per picture; each page's item and id are simply its position.
     */
    public class PageAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;

        PageAdapter(Context c)
        {
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount()
        {
            return aryShowStoryPictures.size();
        }

        @Override
        public Object getItem(int i)
        {
            return i;
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @SuppressLint({"NewApi", "InflateParams"})
        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            // Reuses a recycled view when one is offered and inflates a new one otherwise.
            View v = view;
            if (view == null)
            {
                v = inflater.inflate(R.layout.includ_show_story, null);
            }
            btnShowStoryChaneLanguagePersian = v.findViewById(R.id.btnShowStoryChaneLanguagePersian);
            btnShowStoryChaneLanguageEnglish = v.findViewById(R.id.btnShowStoryChaneLanguageEnglish);
            btnShowStoryPauseMedia = v.findViewById(R.id.btnShowStoryPauseMedia);
            btnShowStoryResumeMedia = v.findViewById(R.id.btnShowStoryResumeMedia);

            new ImgLoad().loadImageFCashForStory(aryShowStoryPictures.get(i), v.findViewById(R.id.imgShowStoryMain));
            // The last position is the end page: the options bar is hidden, the endPage background
            // is used and no text is shown.
            if (i == aryShowStoryPictures.size() - 1)
            {
                v.findViewById(R.id.lytShowStoryOptions).setVisibility(View.GONE);
                new ImgLoad().loadImageFCashForStory(endPageBackground, v.findViewById(R.id.imgShowStoryTextBackground));
            }
            else
            {
                v.findViewById(R.id.lytShowStoryOptions).setVisibility(View.VISIBLE);
                new ImgLoad().loadImageFCashForStory(textBackground, v.findViewById(R.id.imgShowStoryTextBackground));
            }
            txtShowStoryText = v.findViewById(R.id.txtShowStoryText);
            String text = "";
            try
            {
                if (i != aryShowStoryPictures.size() - 1)
                {
                    if (isPersian)
                    {
                        // The page is chosen by i but the line by the shared whichInterval; for
                        // example, with whichInterval 1, page i shows faText[1].
                        text = aryShowStoryBookContent.get(i).getJSONArray("faText").getString(whichInterval);
                    }
                    else
                    {
                        text = aryShowStoryBookContent.get(i).getJSONArray("enText").getString(whichInterval);
                    }
                }
            }
            catch (JSONException e)
            {
                Log.e("error adapter", "" + e);
            }
            // Text stays empty on the end page or when the lookup fails.
            txtShowStoryText.setText(text);
            txtShowStoryText.setTypeface(ResourcesCompat.getFont(ShowStory.this, fontId));
            btnShowStoryPauseMedia.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mediaplayer.isPlaying())
                    {
                        mediaplayer.pause();
                    }
                }
            });
            btnShowStoryResumeMedia.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Resuming also starts a new run() loop, which makes any older loop thread
                    // exit.
                    if (!mediaplayer.isPlaying())
                    {
                        mediaplayer.start();
                        run();
                    }
                }
            });
            // An empty English audio URL means the book has no English version, so both language
            // buttons are hidden.
            if (english_audio_url.equals(""))
            {
                btnShowStoryChaneLanguageEnglish.setVisibility(View.GONE);
                btnShowStoryChaneLanguagePersian.setVisibility(View.GONE);
            }
            btnShowStoryChaneLanguageEnglish.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (english_audio_url.equals(""))
                    {
                        G.showLongToast("متن انگلیسی برای این کتاب وجود ندارد!");
                    }
                    else
                    {
                        if (isPersian)
                        {
                            // Stopping ends the current loop. State is reset to the first page,
                            // and isPersian is flipped before loadAudio because that method picks
                            // the URL from it.
                            mediaplayer.seekTo(0);
                            mediaplayer.stop();
                            isPersian = false;
                            whichImage = 0;
                            whichInterval = 0;
                            changePic();
                            loadAudio();
                        }
                        else
                        {
                            G.showLongToast("صوت انگلیسی در حال اجرا می باشد!");
                        }
                    }
                }
            });
            btnShowStoryChaneLanguagePersian.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!isPersian)
                    {
                        // The reverse switch, back to Persian audio, follows the same stop, reset
                        // and reload order.
                        mediaplayer.seekTo(0);
                        mediaplayer.stop();
                        isPersian = true;
                        whichImage = 0;
                        whichInterval = 0;
                        changePic();
                        loadAudio();
                    }
                    else
                    {
                        G.showLongToast("صوت فارسی در حال اجرا می باشد!");
                    }
                }
            });
            return v;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class JSONParseGet extends AsyncTask<String, String, JSONObject>
    {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute.
         */
        public GetDataDialog pDialog;

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            pDialog = new GetDataDialog(ShowStory.this);
            pDialog.showGetDataDialog();
        }

        @Override
        public JSONObject doInBackground(String... params)
        {
            // Runs on the worker thread: a GET to url with an empty parameter list.
            JSONParser jParser = new JSONParser();
            ArrayList<NameValuePair> postDataParams = new ArrayList<>();
            return jParser.getJSONFromUrl(url, "GET", postDataParams);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onPostExecute(JSONObject json)
        {
            // Dismissed before parsing, so the dialog closes even when parsing fails.
            pDialog.dismissDialog();
            try
            {
                JSONArray bookContent = json.getJSONArray("bookContent");
                for (int i = 0; i < bookContent.length(); ++i)
                {
                    // Each entry is later read for "pictures", "faInterval", "enInterval",
                    // "faText" and "enText".
                    aryShowStoryBookContent.add(bookContent.getJSONObject(i));
                }
                JSONObject book = json.getJSONObject("bookFiles");
                persian_audio_url = book.getString("faAudio");
                english_audio_url = book.getString("enAudio");
                textBackground = book.getString("textBackground");
                endPageBackground = book.getString("endPage");
                sound = book.getString("sound").equals("1");

                // The pictures are collected in the same order as the content, so their indexes
                // match.
                for (int i = 0; i < aryShowStoryBookContent.size(); ++i)
                {
                    aryShowStoryPictures.add(aryShowStoryBookContent.get(i).getString("pictures"));
                }
                flipView = findViewById(R.id.flipView);
                flipView.setOverFlipEnabled(false);
                flipView.setAdapter(new PageAdapter(ShowStory.this));
                flipView.setOnViewFlipListener(new FlipViewController.ViewFlipListener()
                {
                    @Override
                    public void onViewFlipped(View view, int position)
                    {
                        // For a middle page other than the current one, audio seeks to the last
                        // timestamp of the previous page, where this page's narration begins. For
                        // example, if the previous faInterval ends at 12000, playback restarts at
                        // 12000 ms.
                        if (position > 0 && position < aryShowStoryPictures.size() - 1 && whichImage != position)
                        {
                            int lastInterval = 0;
                            if (isPersian)
                            {
                                try
                                {
                                    JSONArray intArray = aryShowStoryBookContent.get(position - 1).getJSONArray("faInterval");
                                    lastInterval = intArray.getInt(intArray.length() - 1);
                                }
                                catch (JSONException e)
                                {
                                    Log.e("error flipper", "" + e);
                                }
                                // Pausing, moving the state, playing the turn sound and then
                                // restarting keeps narration silent while the sound plays; run()
                                // replaces any older loop thread.
                                mediaplayer.pause();
                                mediaplayer.seekTo(lastInterval);
                                whichImage = position;
                                whichInterval = 0;
                                book();
                                mediaplayer.start();
                                run();
                            }
                            else
                            {
                                try
                                {
                                    JSONArray intArray = aryShowStoryBookContent.get(position - 1).getJSONArray("enInterval");
                                    lastInterval = intArray.getInt(intArray.length() - 1);
                                }
                                catch (JSONException e)
                                {
                                    Log.e("error flipper", "" + e);
                                }
                                mediaplayer.pause();
                                mediaplayer.seekTo(lastInterval);
                                whichImage = position;
                                whichInterval = 0;
                                book();
                                mediaplayer.start();
                                run();
                            }
                        }
                        else if (position == aryShowStoryPictures.size() - 1 && whichImage != position)
                        {
                            // Flipping to the end page seeks to the end of the audio instead of
                            // setting state here.
                            mediaplayer.seekTo(mediaplayer.getDuration());
                        }
                        else if (position == 0 && whichImage != 0)
                        {
                            // Flipping back to the first page restarts narration from zero.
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
                // Audio is loaded only after the adapter and listener exist, so the loop's
                // changePic has a flipView to select on.
                loadAudio();
            }
            catch (JSONException e)
            {
                // Any missing or malformed field aborts setup and only shows the error as a toast,
                // so no audio is loaded.
                G.showLongToast("" + e);
            }
        }
    }
}
