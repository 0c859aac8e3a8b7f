/*
 * Collects a mobile number and asks the server to send a verification code, then hands that number
 * to AuthorizationCode. onCreate goes straight to SplashActivity when the shared "checkLogin" flag
 * is already set. A tap on the button runs sendMessage, which checks the number, fills the shared
 * nameValuePairs list and starts SendAuthorizationCode. That task posts the list from a worker
 * thread. Back on the UI thread it unlocks the button, then moves on, shows the server's message,
 * or offers a no-connection dialog whose retry calls sendMessage again. The allowed flag and the
 * disabled button keep one request in flight at a time.
 */
package com.telvotra.mahtab;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ir.fandoghestan.mahtab.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Authorization extends AppCompatActivity {
    TextView edtAuthorizationPhoneNumber;
    Button btnAuthorizationReceiveCode;
    public GetDataDialog pDialog;
    /**
     * True while no request is running; sendMessage clears it before starting the task and
     * onPostExecute sets it back.
     */
    boolean allowed = true;
    String phoneNumber;
    /**
     * Form fields for the next POST; rebuilt by sendMessage and read by the background task, so it
     * must not change while a request runs.
     */
    List<NameValuePair> nameValuePairs = new ArrayList<>();
    String url;
    public Dialog notConnectionDialog;
    SharedPreferences shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);

        shared = getSharedPreferences("Prefs", MODE_PRIVATE);

        // The flag is written by AuthorizationCode after a successful login. finish() does not end
        // onCreate, so the layout and listeners below are still set up.
        if (shared.getBoolean("checkLogin", false)) {
            Intent intent = new Intent(Authorization.this, SplashActivity.class);
            startActivity(intent);
            finish();
        }

        //region url
        url = G.decodeString("aHR0cHM6Ly9hcGkua2F2ZW5lZ2FyLmNvbS92MS81NDc4MzE2RDdBMzU0NzZDNkU2QjY0Nzc2OTY1NkE0Nzc3NDY0RjYxNEQ0QzQ1NDk2RTJGNDQ1NjYxNDM3Nzc4L3ZlcmlmeS9sb29rdXAuanNvbg==");
        //endregion

        btnAuthorizationReceiveCode = findViewById(R.id.btnAuthorizationReceiveCode);
        edtAuthorizationPhoneNumber = findViewById(R.id.edtAuthorizationPhoneNumber);

        btnAuthorizationReceiveCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });


    }

    /**
     * Starts a request only when the number passes checkPhoneNumber and no earlier request is
     * pending; otherwise it shows a toast. The progress dialog shown here is dismissed by
     * SendAuthorizationCode.onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private void sendMessage() {
        if (checkPhoneNumber()) {
            pDialog = new GetDataDialog(Authorization.this);
            pDialog.showGetDataDialog();
            if (allowed) {
                try {
                    phoneNumber = "" + edtAuthorizationPhoneNumber.getText();
                    // Cleared first so a retry does not send every field twice.
                    nameValuePairs.clear();
                    try {
                        // Device details are sent with the number; versionCode is a fixed text
                        // value, not read from the package.
                        nameValuePairs.add(new BasicNameValuePair("sdkInt", android.os.Build.VERSION.SDK_INT + ""));
                        nameValuePairs.add(new BasicNameValuePair("brand", android.os.Build.BRAND));
                        nameValuePairs.add(new BasicNameValuePair("device", android.os.Build.DEVICE));
                        nameValuePairs.add(new BasicNameValuePair("model", android.os.Build.MODEL));
                        nameValuePairs.add(new BasicNameValuePair("id", android.os.Build.ID));
                        nameValuePairs.add(new BasicNameValuePair("versionCode", "9"));
                    } catch (Exception e) {
                        Log.e("mobile data", e + "");
                    }
                    nameValuePairs.add(new BasicNameValuePair("mobile", phoneNumber));
                    // Button and flag are locked before the task starts and unlocked only in
                    // onPostExecute, so a second tap cannot start another request.
                    btnAuthorizationReceiveCode.setEnabled(false);
                    allowed = false;
                    btnAuthorizationReceiveCode.setTextColor(Color.parseColor("#94917B"));
                    new SendAuthorizationCode().execute();

                } catch (Exception ex) {
                    G.showLongToast(ex + "");
                }
            } else {
                G.showLongToast("درخواست ارسال شده، لطفا اندکی صبر کنید!");
            }

        } else {
            G.showLongToast("لطفا شماره را به درستی وارد کنید");
        }
    }

    /**
     * Accepts text of at least 11 characters that starts with "09": "09123456789" passes, while
     * "9123456789" (10 characters) and "19123456789" fail. The length test runs first, so
     * substring never sees a string shorter than 2.
     */
    private boolean checkPhoneNumber() {
        try {
            String str = "" + edtAuthorizationPhoneNumber.getText();
            return str.length() >= 11 && str.substring(0, 2).equals("09");
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Inner task that uses the activity's fields: doInBackground reads nameValuePairs on a worker
     * thread and onPostExecute updates the views on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class SendAuthorizationCode extends AsyncTask<String, String, JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            // JSONParser sends the pairs as a POST; a null result is handled below as a possible
            // connection problem.
            return jParser.getJSONFromUrl(G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3Rvcnkvc21z"), "POST", nameValuePairs);
        }

        @Override
        public void onPostExecute(JSONObject json) {
            // Runs for every outcome, so the dialog closes and the button works again whatever the
            // server returned.
            pDialog.dismissDialog();
            allowed = true;
            btnAuthorizationReceiveCode.setEnabled(true);
            btnAuthorizationReceiveCode.setTextColor(Color.parseColor("#e1dbb6"));

            if (json != null) {
                try {
                    // status is read as text and only the exact value "true" counts as success;
                    // anything else shows the server's "message".
                    boolean status = json.getString("status").equals("true");
                    if (status) {
                        Intent intent = new Intent(Authorization.this, AuthorizationCode.class);
                        // The next screen sends this number along with the code.
                        intent.putExtra("phoneNumber", phoneNumber);
                        startActivity(intent);
                        finish();
                    } else {
                        G.showLongToast(json.getString("message"));
                    }
                } catch (JSONException e) {
                    Log.e("authorization ", e + "");
                    G.showLongToast(e + "");
                }
            } else {
                // A null reply shows the dialog only when no active network is found; if the
                // device is connected, the button is simply usable again.
                try {
                    ConnectivityManager cm = (ConnectivityManager) G.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
                    if (!isConnected) {
                        notConnectionDialog = new Dialog(Authorization.this);
                        // Not cancelable, so the user must pick exit or retry.
                        notConnectionDialog.setCancelable(false);
                        notConnectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        notConnectionDialog.setContentView(R.layout.dialog_not_connection);
                        notConnectionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        notConnectionDialog.show();
                        notConnectionDialog.findViewById(R.id.btnNotConnectionExit).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                System.exit(0);
                            }
                        });
                        notConnectionDialog.findViewById(R.id.btnNotConnectionTryAgain).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry goes back through sendMessage, which checks the number and
                                // the allowed flag again.
                                notConnectionDialog.dismiss();
                                sendMessage();
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("authorization netCheck ", e + "");
                }

            }
        }
    }
}
