/*
 * Plays one video chosen by the id in the launching intent. onCreate reads the id and starts a
 * background task; the task shows a waiting dialog and requests the video's details with a GET
 * whose address ends in the id. Then, on the UI thread, it closes the dialog, reads the video URL
 * from the response, attaches it with playback controls to the VideoView, and starts playback once
 * the player is prepared.
 */
package com.telvotra.mahtab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import org.json.JSONObject;

import ir.fandoghestan.mahtab.R;

public class ShowVideo extends Activity {

    String animationUrl;
    int videoId;
    VideoView vdvShowAnimationMain;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);

        // An intent without the videoId extra falls back to id 1.
        videoId = getIntent().getIntExtra("videoId", 1);

        // The layout must already be set here, because onPostExecute finds the VideoView in this
        // activity's content.
        new JSONParseGet().execute();
    }

    @SuppressLint("StaticFieldLeak")
    public class JSONParseGet extends AsyncTask<String, String, JSONObject> {

        public GetDataDialog pDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new GetDataDialog(ShowVideo.this);
            pDialog.showGetDataDialog();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();

            // The id is appended as decimal text, so id 12 makes the address end in "12".
            String url = G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvdmlkaW8v") + videoId;
            // Getting JSON from URL
            return jParser.getJSONFromUrl(url, "GET", null);
        }

        @Override
        public void onPostExecute(JSONObject json) {
            pDialog.dismissDialog();
            try {
                // The keys are read exactly as spelled here. A missing key or a null response
                // throws to the outer catch, which only toasts the exception text, so no playback
                // is set up.
                JSONObject jAnimationInformation = json.getJSONObject("vidioInformation");
                animationUrl = jAnimationInformation.getString("vidioUrl");

                vdvShowAnimationMain = findViewById(R.id.vdvShowAnimationMain);
                // Failures while attaching the URI are only logged, so focus and the prepared
                // listener below are still set.
                try {
                    MediaController mediaController = new MediaController(ShowVideo.this);
                    mediaController.setAnchorView(vdvShowAnimationMain);

                    Uri uri = Uri.parse(animationUrl);
                    vdvShowAnimationMain.setMediaController(mediaController);
                    vdvShowAnimationMain.setVideoURI(uri);
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                }

                vdvShowAnimationMain.requestFocus();
                // Playback cannot begin before the media is prepared, so start is deferred to this
                // callback.
                vdvShowAnimationMain.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    // Play the video once it is ready
                    public void onPrepared(MediaPlayer mp) {
                        vdvShowAnimationMain.start();
                    }
                });

            } catch (Exception e) {
                G.showLongToast("" + e);
            }
        }
    }
}
