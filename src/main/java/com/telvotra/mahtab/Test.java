/*
 * Scans stories one at a time, checking that each page's interval arrays never decrease within a
 * page and from one page to the next, and shows the collected report in the text view. Each
 * onPostExecute starts a fresh task for the next storyIndex, so requests run strictly in sequence
 * and the loading dialog stays up until the chain ends. The chain ends when storyIndex reaches
 * max, a response's status isn't "true", or an exception reaches the outer catch. A null response
 * just moves on to the next index.
 */
package com.telvotra.mahtab;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ir.fandoghestan.mahtab.R;

public class Test extends AppCompatActivity {

    /**
     * Receives the whole report each time a story has findings.
     */
    TextView txt;
    /**
     * Index of the story to request next; only onPostExecute advances it.
     */
    int storyIndex = 0;
    /**
     * Limit on the scan: stories 0 to 359 are checked, and the response for index 360 only closes
     * the dialog.
     */
    int max = 360;
    public GetDataDialog pDialog;
    /**
     * Grows across all stories and is never cleared, so the view always shows every finding so
     * far.
     */
    StringBuilder builder = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        txt = findViewById(R.id.txt);

        // Shown once here; only onPostExecute dismisses it, when the chain stops.
        pDialog = new GetDataDialog(Test.this);
        pDialog.showGetDataDialog();

        new JSONParseGet().execute();
    }

    @SuppressLint("StaticFieldLeak")
    public class JSONParseGet extends AsyncTask<String, String, JSONObject> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            ArrayList params = new ArrayList<>();
            // The current index is appended to the base path to request that story.
            String url = G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvYm9vay8=") + storyIndex;
            return jParser.getJSONFromUrl(url, "GET", params);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onPostExecute(JSONObject json) {
            try {
                if (json != null) {
                    // The non-short-circuit & means the status is always read, even when the limit
                    // is reached; a missing "status" key throws, and the outer catch ends the scan
                    // and closes the dialog.
                    if (storyIndex < max & json.getString("status").equals("true")) {
                        //put pages bookContent to the array
                        try {
                            // An empty bookContent makes getJSONObject(0) throw; the inner catch
                            // shows a toast and the scan still moves on.
                            JSONArray data = json.getJSONArray("bookContent");

                            // one flag marks both english content and found errors
                            boolean error = false;
                            //check has english language or no
                            if (!data.getJSONObject(0).getJSONArray("enInterval").getString(0).equals("")) {
                                error = true;
                                builder.append("*** has en content ***\n");
                            }


                            // i stops one short of the end so nextPage exists. A single-page book
                            // skips the loop, and the last page takes part only as nextPage.
                            for (int i = 0; i < data.length() - 1; i++) {
                                JSONObject page = data.getJSONObject(i);
                                JSONObject nextPage = data.getJSONObject(i + 1);

                                if (error) {
                                    JSONArray en_interval = page.getJSONArray("enInterval");
                                    // The next page's English intervals are used for the
                                    // cross-page comparison.
                                    JSONArray en_interval_next = nextPage.getJSONArray("enInterval");
                                    // English intervals are compared here only when the first
                                    // page's first English entry was non-empty.
                                    for (int j = 0; j < en_interval.length() - 1; j++) {
                                        if (en_interval.getInt(j) > en_interval.getInt(j + 1)) {
                                            builder.append("page:\t").append(i + 1).append("\t en interval error").append("\n");
                                        }
                                    }

                                    try {
                                        // An empty interval array makes getInt(-1) throw, and the
                                        // catch drops just this cross-page check.
                                        if (en_interval.getInt(en_interval.length() - 1) > en_interval_next.getInt(0)) {
                                            try {
                                                builder.append("page:\t").append(i + 1).append(" to ").append(i + 2).append("\t en interval error").append("\n");
                                            } catch (Exception ignored) {
                                            }

                                            error = true;
                                        }
                                    } catch (Exception ignore) {
                                    }
                                }


                                JSONArray fa_interval = page.getJSONArray("faInterval");
                                JSONArray fa_interval_next = nextPage.getJSONArray("faInterval");
                                // Example: faInterval [3, 7, 5] on the first page (i = 0) fails at
                                // j = 1 because 7 > 5, appending "page: 1 fa interval error".
                                for (int j = 0; j < fa_interval.length() - 1; j++) {
                                    if (fa_interval.getInt(j) > fa_interval.getInt(j + 1)) {
                                        builder.append("page:\t").append(i + 1).append("\t fa interval error").append("\n");
                                        error = true;
                                    }
                                }

                                try {
                                    // If that page ends in 5 and the next page's faInterval starts
                                    // at 4, the line "page: 1 to 2 fa interval error" is added.
                                    if (fa_interval.getInt(fa_interval.length() - 1) > fa_interval_next.getInt(0)) {
                                        try {
                                            builder.append("page:\t").append(i + 1).append(" to ").append(i + 2).append("\t fa interval error").append("\n");
                                        } catch (Exception ignored) {
                                        }

                                        error = true;
                                    }
                                } catch (Exception ignore) {
                                }
                            }

                            // The story index line closes each story's block, and the view
                            // refreshes only for stories with findings or English content.
                            if (error) {
                                builder.append("story index:\t").append(storyIndex).append("\n\n");
                                txt.setText(builder);
                            }
                        } catch (JSONException e) {
                            G.showLongToast("" + e);
                        }

                        // Runs whether or not this story parsed, so one malformed story doesn't
                        // stop the scan.
                        storyIndex++;
                        new JSONParseGet().execute();
                    } else {
                        pDialog.dismissDialog();
                    }
                } else {
                    // A null response still counts toward the same limit.
                    if (storyIndex < max) {
                        storyIndex++;
                        new JSONParseGet().execute();
                    } else {
                        pDialog.dismissDialog();
                    }
                }
            } catch (Exception e) {
                // Ends the chain and leaves the report built so far on screen.
                pDialog.dismissDialog();
            }
        }
    }
}
