/*
 * Registers a user from a phone number passed in the intent, a nickname and, unless the user
 * arrived invited, an invitation code. Each tap on the login button rebuilds the form fields and
 * runs a task that POSTs them behind a waiting dialog. On a true status, the response's account
 * details and default theme are written to the "Prefs" preferences, then the splash screen opens
 * and this screen closes. Otherwise the server's message is shown and the user can tap again.
 */
package com.telvotra.mahtab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ir.fandoghestan.mahtab.R;

public class SignIn extends AppCompatActivity {

    // controller
    Button btnLoginLogin;
    EditText edtLoginNickName, edtLoginInvitationCode;
    LinearLayout lytLoginInvitationCode;
    /**
     * Set once in onCreate from the intent; it decides both whether the invitation field is shown
     * and whether its value is sent.
     */
    boolean hasBeenInvited;

    ArrayList<String> aryDownloadImgPictures = new ArrayList<>();
    /**
     * Form fields for the POST: filled on the UI thread in the click handler and read by
     * SendLoginInfo's background step.
     */
    List<NameValuePair> nameValuePairs = new ArrayList<>();

    SharedPreferences shared;
    /**
     * One editor is used for the whole success path, and nothing is written until apply at its
     * end.
     */
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initViews();

        shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        editor = shared.edit();

        // Final so the anonymous click listener can capture it; a missing extra leaves it null and
        // that null is added as the mobile value.
        final String phoneNumber = getIntent().getStringExtra("phoneNumber");
        hasBeenInvited = getIntent().getBooleanExtra("hasBeenInvited", false);

        // Invited users skip the code entirely: the field is hidden here and left out of the
        // request below.
        if (hasBeenInvited) {
            lytLoginInvitationCode.setVisibility(View.GONE);
        }

        btnLoginLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cleared first so repeated taps send one set of fields rather than piling up
                // copies from earlier attempts.
                nameValuePairs.clear();
                nameValuePairs.add(new BasicNameValuePair("mobile", phoneNumber));
                // Concatenating with an empty string turns the field's Editable into a plain
                // String.
                nameValuePairs.add(new BasicNameValuePair("name", "" + edtLoginNickName.getText()));
                if (!hasBeenInvited) {
                    nameValuePairs.add(new BasicNameValuePair("invitationCode", "" + edtLoginInvitationCode.getText()));
                }

                // call asyncTask
                new SendLoginInfo().execute();
            }
        });
    }

    private void initViews() {
        btnLoginLogin = findViewById(R.id.btnLoginLogin);
        edtLoginNickName = findViewById(R.id.edtLoginNickName);
        edtLoginInvitationCode = findViewById(R.id.edtLoginInvitationCode);
        lytLoginInvitationCode = findViewById(R.id.lytLoginInvitationCode);
    }

    public class SendLoginInfo extends AsyncTask<String, String, JSONObject> {

        public GetDataDialog pDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new GetDataDialog(SignIn.this);
            pDialog.showGetDataDialog();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            String register = G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvcmVnaXN0ZXI=");
            // getting JSON Object
            JSONParser jsonParser = new JSONParser();
            // get JSON object from url
            return jsonParser.getJSONFromUrl(register, "POST", nameValuePairs);
        }

        @Override
        public void onPostExecute(JSONObject jsonObject) {
            pDialog.dismissDialog();

            try {
                // take value for this field
                boolean status = jsonObject.getBoolean("status");

                if (status) {
                    // The server's currentTime is saved under the key lastTime.
                    String lastTime = jsonObject.getString("currentTime");
                    String userId = jsonObject.getString("userId");
                    String invitationCode = jsonObject.getString("invitationCode");
                    String apiKey = jsonObject.getString("apiKey");
                    editor.putString("lastTime", lastTime);
                    editor.putString("userId", userId);
                    editor.putString("invitationCode", invitationCode);
                    editor.putString("apiKey", apiKey);
                    // checkLogin is set to true only on this success path.
                    editor.putBoolean("checkLogin", true);

                    // defaultTheme must be present with all six fields; any missing one throws
                    // before apply, so nothing from this attempt is written.
                    JSONObject jDefaultTheme = jsonObject.getJSONObject("defaultTheme");
                    String selectedThemeId = jDefaultTheme.getString("id");
                    String headBgImg = jDefaultTheme.getString("headBgImg");
                    String headBgColor = jDefaultTheme.getString("headBgColor");
                    String column1 = jDefaultTheme.getString("column1");
                    String column2 = jDefaultTheme.getString("column2");
                    String column3 = jDefaultTheme.getString("column3");
                    editor.putString("selectedThemeId", selectedThemeId);
                    editor.putString("headBgImg", headBgImg);
                    editor.putString("headBgColor", headBgColor);
                    editor.putString("column1", column1);
                    editor.putString("column2", column2);
                    editor.putString("column3", column3);

                    // 1234 packs the age groups 1 to 4 as digits; StoryCategoriesListShow shows a
                    // story when its ageGroup equals any of these digits, so stories of every
                    // group from 1 to 4 pass.
                    editor.putInt("ageGroupNumber", 1234);//1234
                    editor.putInt("ageGroup", 1);
                    // The nickname is read from the field again when the response arrives, so an
                    // edit made while the request ran is what gets stored.
                    editor.putString("nickname", edtLoginNickName.getText() + "");
                    // apply writes in the background. The splash screen is then opened and this
                    // activity finished, so Back does not return to sign-in.
                    editor.apply();

                    // intent
                    Intent intent = new Intent(SignIn.this, SplashActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    //get message if have any problem
                    String message = jsonObject.getString("message");
                    G.showLongToast(message);
                }

            } catch (JSONException e) {
                // A JSONException covers missing or mistyped keys in the response.
                G.showLongToast("" + e);
            } catch (Exception e) {
                // Any other exception, such as a null response, ends here and is shown as text.
                G.showLongToast("" + e);
            }
        }
    }
}
