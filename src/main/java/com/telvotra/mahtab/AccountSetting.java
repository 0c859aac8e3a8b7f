/*
 * Account settings screen that reads and writes the "Prefs" SharedPreferences store. A switch
 * saves a show-after-activation flag, and a dialog saves a pair of font resource ids. An exit
 * confirmation blanks the stored login values and opens Authorization. A nickname change goes
 * through the ChangeNickName background task, which posts the text field to a remote endpoint
 * keyed by the stored userId and saves the nickname locally only when the JSON reply has a true
 * status. The preference handle and editor are set in onCreate before any listener or task can use
 * them, and both back paths start Home and finish this activity.
 */
package com.telvotra.mahtab;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import ir.fandoghestan.mahtab.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AccountSetting extends AppCompatActivity {

    /**
     * Opened in onCreate; read by the listeners on the UI thread and by ChangeNickName on its
     * background thread.
     */
    SharedPreferences shared;
    /**
     * One editor is shared by every write in this activity; each block of puts ends with apply(),
     * which saves asynchronously.
     */
    SharedPreferences.Editor editor;
    /**
     * Kept as a field so ChangeNickName can read the text both in doInBackground and in
     * onPostExecute.
     */
    EditText edtAccountSettingChangeUserName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
        shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = shared.edit();

        // Defaults to true when the key has never been written.
        boolean showAfterActivation = shared.getBoolean("showAfterActivation",true);
        final SwitchCompat schAccountSettingShowAfterActivation = findViewById(R.id.schAccountSettingShowAfterActivation);
        // The saved state is applied before the listener is attached, so restoring it does not
        // write it back.
        schAccountSettingShowAfterActivation.setChecked(showAfterActivation);
        schAccountSettingShowAfterActivation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the switch itself, which holds the same value as the isChecked argument.
                editor.putBoolean("showAfterActivation", schAccountSettingShowAfterActivation.isChecked());
                editor.apply();
            }
        });

        edtAccountSettingChangeUserName = findViewById(R.id.edtAccountSettingChangeUserName);
        edtAccountSettingChangeUserName.setText(shared.getString("nickname",""));
        // Puts the cursor after the restored nickname; an empty nickname gives position 0.
        edtAccountSettingChangeUserName.setSelection(edtAccountSettingChangeUserName.getText().length());
        Button btnAccountSettingChangeUserName = findViewById(R.id.btnAccountSettingChangeUserName);
        btnAccountSettingChangeUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is needed per click because an AsyncTask instance can execute only
                // once, so each click sends another request.
                new ChangeNickName().execute();
            }
        });
        Button btnAccountSettingChangeFont = findViewById(R.id.btnAccountSettingChangeFont);
        btnAccountSettingChangeFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The font picker dialog is built fresh on every click, without a title bar and
                // with the default window background replaced by a transparent one.
                final Dialog dialogMain = new Dialog(AccountSetting.this);
                dialogMain.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogMain.setContentView(R.layout.dialog_change_font);
                dialogMain.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialogMain.show();
                final RadioGroup rdgChangeFont = dialogMain.findViewById(R.id.rdgChangeFont);
                Button btnChangeFontOk = dialogMain.findViewById(R.id.btnChangeFontOk);
                btnChangeFontOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each option writes both faFontId and enFontId. Most options use one font
                        // for both, but the Calibri option pairs calibri_reg with jannat. With
                        // nothing checked, the default branch writes nothing, yet the dialog still
                        // closes and the toast still shows.
                        switch (rdgChangeFont.getCheckedRadioButtonId()) {
                            case R.id.rdbChangeFontBnazanin:
                                editor.putInt("faFontId", R.font.b_nazanin);
                                editor.putInt("enFontId", R.font.b_nazanin);
                                editor.apply();
                                break;
                            case R.id.rdbChangeFontCalibri:
                                editor.putInt("faFontId", R.font.calibri_reg);
                                editor.putInt("enFontId", R.font.jannat);
                                editor.apply();
                                break;
                            case R.id.rdbChangeFontCaramel:
                                editor.putInt("faFontId", R.font.caramel_bold);
                                editor.putInt("enFontId", R.font.caramel_bold);
                                editor.apply();
                                break;
                            case R.id.rdbChangeFontJannat:
                                editor.putInt("faFontId", R.font.jannat);
                                editor.putInt("enFontId", R.font.jannat);
                                editor.apply();
                                break;
                            case R.id.rdbChangeFontKoodak:
                                editor.putInt("faFontId", R.font.koodak);
                                editor.putInt("enFontId", R.font.koodak);
                                editor.apply();
                                break;
                            case R.id.rdbChangeFontNastaliq:
                                editor.putInt("faFontId", R.font.iran_nastaliq);
                                editor.putInt("enFontId", R.font.iran_nastaliq);
                                editor.apply();
                                break;
                            default:
                                break;
                        }
                        dialogMain.dismiss();
                        G.showLongToast("فونت کتاب تغییر کرد!");
                    }
                });
                Button btnChangeFontCancel = dialogMain.findViewById(R.id.btnChangeFontCancel);
                btnChangeFontCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogMain.dismiss();
                    }
                });
                // Preselect the radio button of the currently stored font
                switch (shared.getInt("faFontId",R.font.koodak)) {
                    case R.font.b_nazanin:
                        rdgChangeFont.check(R.id.rdbChangeFontBnazanin);
                        break;
                    case R.font.calibri_reg:
                        rdgChangeFont.check(R.id.rdbChangeFontCalibri);
                        break;
                    case R.font.caramel_bold:
                        rdgChangeFont.check(R.id.rdbChangeFontCaramel);
                        break;
                    case R.font.iran_nastaliq:
                        rdgChangeFont.check(R.id.rdbChangeFontNastaliq);
                        break;
                    case R.font.jannat:
                        rdgChangeFont.check(R.id.rdbChangeFontJannat);
                        break;
                    // Also reached when faFontId was never stored, because the lookup falls back
                    // to koodak, so Koodak is checked on a first visit.
                    case R.font.koodak:
                        rdgChangeFont.check(R.id.rdbChangeFontKoodak);
                        break;
                    // A stored id not listed here leaves no button checked; pressing OK then takes
                    // the default branch above and changes nothing.
                    default:
                        break;
                }
            }
        });
        FloatingActionButton fabBackIcon = findViewById(R.id.fabBackIcon);
        fabBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a new Home rather than relying on the back stack, then finishes so this
                // screen does not stay behind; onBackPressed repeats the same three steps.
                startActivity(new Intent(AccountSetting.this,Home.class));
                overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                finish();
            }
        });
        Button btnAccountSettingUserExit = findViewById(R.id.btnAccountSettingUserExit);
        btnAccountSettingUserExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirmation dialog; only its OK button clears the account data, and Cancel just
                // closes it.
                final Dialog dialogMain = new Dialog(AccountSetting.this);
                dialogMain.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogMain.setContentView(R.layout.dialog_verify_question);
                dialogMain.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialogMain.show();
                Button btnVerifyQuestionOk = dialogMain.findViewById(R.id.btnVerifyQuestionOk);
                btnVerifyQuestionOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Blanks the session and theme strings, sets checkLogin to false, clears
                        // nickname and puts fixed values into ageGroupNumber and ageGroup. The
                        // font keys and showAfterActivation are left as they are.
                        editor.putString("lastTime","");
                        editor.putString("userId","");
                        editor.putString("invitationCode","");
                        editor.putString("apiKey","");
                        editor.putBoolean("checkLogin",false);
                        editor.putString("selectedThemeId","");
                        editor.putString("headBgImg","");
                        editor.putString("headBgColor","");
                        editor.putString("column1","");
                        editor.putString("column2","");
                        editor.putString("column3","");
                        editor.putInt("ageGroupNumber",1234);
                        editor.putString("nickname","");
                        editor.putInt("ageGroup",1);

                        // One apply saves all the resets together, before the next screen starts.
                        editor.apply();

                        dialogMain.dismiss();
                        Intent intent = new Intent(AccountSetting.this, Authorization.class);
                        // FLAG_ACTIVITY_CLEAR_TOP removes activities above Authorization only when
                        // an instance of it is already in the task; finish() closes this screen in
                        // either case.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
                Button btnVerifyQuestionCancel = dialogMain.findViewById(R.id.btnVerifyQuestionCancel);
                btnVerifyQuestionCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogMain.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: opens Home with the slide animation and finishes
        // this screen.
        startActivity(new Intent(AccountSetting.this,Home.class));
        overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
        finish();
    }

    /**
     * Non-static inner task that holds the activity and uses its prefs, editor and text field,
     * which is why the lint warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public class ChangeNickName extends AsyncTask<String, String, JSONObject> {

        public GetDataDialog pDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request; onPostExecute dismisses it first, before
            // handling any reply.
            pDialog = new GetDataDialog(AccountSetting.this);
            pDialog.showGetDataDialog();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONParser jsonParser = new JSONParser();
            // Falls back to "1" only when the key is absent; after logout the key holds an empty
            // string, which is returned as is.
            String userId = shared.getString("userId","1");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Concatenating "" turns the Editable into a String.
            params.add(new BasicNameValuePair("nickname", edtAccountSettingChangeUserName.getText()+""));
            // The base URL comes from G.decodeString, the userId is appended after "/" as a path
            // segment, and the nickname travels as a POST parameter.
            return jsonParser.getJSONFromUrl(G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvY2hhbmdlTmlja05hbWU=") + "/" + userId, "POST", params);
        }

        @Override
        public void onPostExecute(JSONObject json) {
            pDialog.dismissDialog();
            // Any exception here, including a null reply or a missing "status" key, falls to the
            // catch, which shows the exception text as a toast.
            try {
                boolean status = json.getBoolean("status");
                if (status) {
                    // Reads the field again now, so the saved nickname is whatever the field holds
                    // when the reply arrives, not when the request was sent.
                    editor.putString("nickname",edtAccountSettingChangeUserName.getText()+"");
                    editor.apply();
                    G.showLongToast("نام مستعار شما تغییر کرد.");

                } else {
                    // On a false status the server's message is shown and nothing is stored.
                    G.showLongToast(json.getString("message"));
                }
            } catch (Exception e) {
                G.showLongToast(e+"");
            }
        }
    }


}
