/*
 * Second login step: takes a 5-character code for the number passed in the "phoneNumber" extra and
 * posts both to the login endpoint. A request starts from any of three places: the button, the
 * text watcher once the field holds 5 characters, or an incoming SMS with the expected prefix.
 * Each rebuilds the shared nameValuePairs list before running SendLoginInfo. On success the task
 * stores the session values and the default theme in "Prefs", including the checkLogin flag that
 * Authorization reads, and opens SplashActivity. Otherwise the status2 value chooses between
 * SignIn, clearing the field, or a toast.
 */
package com.telvotra.mahtab;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ir.fandoghestan.mahtab.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationCode extends AppCompatActivity {
    TextView edtAuthorizationCode;
    Button btnAuthorizationCode;
    String authorizationCode;
    String phoneNumber;
    List<NameValuePair> nameValuePairs = new ArrayList<>();
    /**
     * Request code passed with the RECEIVE_SMS permission request.
     */
    final int PERMISSION_CODE = 2;
    SharedPreferences shared;
    /**
     * Editor shared by every write in SendLoginInfo; nothing is stored until apply() runs.
     */
    SharedPreferences.Editor editor;

    /**
     * True when RECEIVE_SMS is already granted.
     */
    private Boolean checkPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only passes the result on to the superclass; the activity goes on the same way whether the
     * permission was granted or denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_code);

        // Runtime permission requests apply from Android 6.0 (API 23) on; earlier versions grant
        // at install time.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                ActivityCompat.requestPermissions(AuthorizationCode.this, new String[]{Manifest.permission.RECEIVE_SMS}, PERMISSION_CODE);
            }
        }

        shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        editor = shared.edit();

        // Null if the activity is started without the extra; the value is sent as it is.
        phoneNumber = getIntent().getStringExtra("phoneNumber");

        btnAuthorizationCode = findViewById(R.id.btnAuthorizationCode);
        edtAuthorizationCode = findViewById(R.id.edtAuthorizationCode);

        btnAuthorizationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only input of exactly 5 characters is sent; any other length is ignored without
                // a message.
                String str = "" + edtAuthorizationCode.getText();
                if (str.length() == 5) {
                    authorizationCode = str;
                    nameValuePairs.clear();
                    nameValuePairs.add(new BasicNameValuePair("token", authorizationCode));
                    nameValuePairs.add(new BasicNameValuePair("mobile", phoneNumber));
                    new SendLoginInfo().execute();
                }
            }
        });

        edtAuthorizationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = "" + edtAuthorizationCode.getText();
                if (str.length() == 5) {
                    authorizationCode = str;
                    nameValuePairs.clear();
                    nameValuePairs.add(new BasicNameValuePair("token", authorizationCode));
                    nameValuePairs.add(new BasicNameValuePair("mobile", phoneNumber));
                    new SendLoginInfo().execute();
                }
            }
        });



        // the activation SMS has a fixed 50-character prefix followed by the 5-digit code
        SmsReceiver.bindListener(new SmsReceiver.SmsListener() {
            @Override
            public void onMessageReceived(String msg) {
                // The prefix check reads characters 0 to 49 and the code is characters 50 to 54; a
                // message shorter than 55 characters throws, and the catch only logs it, so such a
                // message is ignored.
                try {
                    if (msg.substring(0, 50).equals("به مهتاب( مهد کتاب ) خوش آمدید!\n" +
                            "کد فعال سازی شما: ")) {
                        authorizationCode = msg.substring(50, 55);
                        nameValuePairs.clear();
                        nameValuePairs.add(new BasicNameValuePair("token", authorizationCode));
                        nameValuePairs.add(new BasicNameValuePair("mobile", phoneNumber));
                        new SendLoginInfo().execute();
                    }
                } catch (Exception e) {
                    Log.e("msg receive", e + "");
                }
            }
        });

    }

    /**
     * Posts the token and mobile pairs on a worker thread and handles the reply on the UI thread.
     */
    public class SendLoginInfo extends AsyncTask<String, String, JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            return jParser.getJSONFromUrl(G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvbG9naW4="), "POST", nameValuePairs);
        }

        @Override
        public void onPostExecute(JSONObject json) {
            // Drops the reply once the activity is closing, e.g. when an earlier request has
            // already moved to the next screen.
            if (isFinishing()) {
                return;
            }
            try {
                // status must be a JSON boolean here. A null reply makes this call throw a
                // NullPointerException, which the last catch shows as a toast.
                boolean status = json.getBoolean("status");
                if (status) {
                    String lastTime = json.getString("currentTime");
                    String userId = json.getString("userId");
                    String invitationCode = json.getString("invitationCode");
                    String apiKey = json.getString("apiKey");
                    String nickname = json.getString("nickname");

                    editor.putString("lastTime", lastTime);
                    editor.putString("userId", userId);
                    editor.putString("invitationCode", invitationCode);
                    editor.putString("apiKey", apiKey);
                    // Setting checkLogin to true makes Authorization skip to SplashActivity on its
                    // next start.
                    editor.putBoolean("checkLogin", true);

                    // The theme object must hold all six fields; a missing one throws
                    // JSONException before apply(), so nothing from this reply is saved.
                    JSONObject defaultTheme = json.getJSONObject("defaultTheme");
                    String selectedThemeId = defaultTheme.getString("id");
                    String headBgImg = defaultTheme.getString("headBgImg");
                    String headBgColor = defaultTheme.getString("headBgColor");
                    String column1 = defaultTheme.getString("column1");
                    String column2 = defaultTheme.getString("column2");
                    String column3 = defaultTheme.getString("column3");

                    editor.putString("selectedThemeId", selectedThemeId);
                    editor.putString("headBgImg", headBgImg);
                    editor.putString("headBgColor", headBgColor);
                    editor.putString("column1", column1);
                    editor.putString("column2", column2);
                    editor.putString("column3", column3);

                    // Fixed starting values, not taken from the reply.
                    editor.putInt("ageGroupNumber", 1234);
                    editor.putInt("ageGroup", 1);

                    editor.putString("nickname", nickname);
                    editor.apply();

                    Intent intent = new Intent(AuthorizationCode.this, SplashActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // status2 is read only on failure: 400 opens SignIn with the number and the
                    // invite flag, 404 shows the message and empties the field for a new code, and
                    // any other value only shows the message.
                    int status2 = json.getInt("status2");
                    if (status2 == 400) {
                        Intent intent = new Intent(AuthorizationCode.this, SignIn.class);
                        intent.putExtra("phoneNumber", phoneNumber);
                        intent.putExtra("hasBeenInvited", json.getBoolean("hasBeenInvited"));
                        startActivity(intent);
                        finish();

                    } else if (status2 == 404) {
                        G.showLongToast(json.getString("message"));
                        edtAuthorizationCode.setText("");

                    } else {
                        G.showLongToast(json.getString("message"));

                    }
                }

            } catch (JSONException e) {
                G.showLongToast(e + "");
            } catch (Exception ex) {
                G.showLongToast(ex + "");
            }
        }
    }
}
