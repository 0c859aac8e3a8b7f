/*
 * Shows the user's diamond balance and a one-column list of packages fetched from the server, and
 * turns a tap on a package into a store purchase whose token is then posted back to the server.
 * GetPackages runs first from onCreate and fills the parallel sku and image lists that the item
 * click later indexes by position. buy hands the chosen sku to StoreBilling, and only a non-null
 * token leads to ReportPurchase. The purchase parameters travel through the shared nameValuePairs
 * field, filled on the main thread just before ReportPurchase reads it in the background.
 */
package com.telvotra.mahtab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import ir.fandoghestan.mahtab.R;
import store.billing.StoreBilling;

/**
 * Lists the diamond packages. A tap buys the package through the store; a paid purchase is
 * reported to the server, which credits its diamonds. "previousPage" says where back goes:
 * 1 Home, 2 StoryInformation ("storyIndex"), 3 VideoInformation ("videoId").
 */
public class BuyDiamond extends AppCompatActivity {

    SharedPreferences shared;
    TextView txtBuyDiamondGem;
    /**
     * The image list and the sku list are parallel: index i of each comes from the same package
     * entry, so a tapped row picks the sku of the picture shown in it.
     */
    ArrayList<String> aryPackageImage = new ArrayList<>();
    ArrayList<String> aryPackageSku = new ArrayList<>();
    /**
     * Holds the sku and token of the latest purchase; buy clears and refills it right before
     * starting ReportPurchase, which sends whatever it holds as the POST form.
     */
    List<NameValuePair> nameValuePairs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_diamond);
        // The same "Prefs" file whose "userId" both background tasks read; with no stored id they
        // use "1".
        shared = getSharedPreferences("Prefs", MODE_PRIVATE);
        txtBuyDiamondGem = findViewById(R.id.txtBuyDiamondGem);

        FloatingActionButton fabBackIcon = findViewById(R.id.fabBackIcon);
        fabBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The packages arrive asynchronously, so until GetPackages finishes the list has no
        // adapter and the balance text keeps its layout value.
        new GetPackages().execute();
    }

    @Override
    public void onBackPressed() {
        Intent intent;
        // An absent or unknown previousPage falls to default and goes Home; for example 2 reopens
        // StoryInformation with the same storyIndex, or 0 when none was passed.
        switch (getIntent().getIntExtra("previousPage", 1)) {
            case 2:
                intent = new Intent(BuyDiamond.this, StoryInformation.class);
                intent.putExtra("storyIndex", getIntent().getIntExtra("storyIndex", 0));
                break;
            case 3:
                intent = new Intent(BuyDiamond.this, VideoInformation.class);
                intent.putExtra("videoId", getIntent().getIntExtra("videoId", 0));
                break;
            default:
                intent = new Intent(BuyDiamond.this, Home.class);
                break;
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_up, R.anim.slide_to_down);
        // Back starts the earlier screen anew and then finishes this one, instead of returning
        // through the back stack.
        finish();
    }

    private void buy(String sku) {
        StoreBilling.purchase(sku, new StoreBilling.PurchaseListener() {
            @Override
            public void onPurchaseFinished(String sku, String token) {
                // A null token means the store reported no completed purchase, so nothing is sent
                // to the server and the balance stays as it is.
                if (token == null) {
                    G.showLongToast("خرید انجام نشد.");
                } else {
                    nameValuePairs.clear();
                    nameValuePairs.add(new BasicNameValuePair("sku", sku));
                    nameValuePairs.add(new BasicNameValuePair("token", token));
                    // The server decides what to credit from the sku and token; the balance on
                    // screen changes only when its answer has status true.
                    new ReportPurchase().execute();
                }
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    public class GetPackages extends AsyncTask<String, String, JSONObject> {

        public GetDataDialog pDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new GetDataDialog(BuyDiamond.this);
            pDialog.showGetDataDialog();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            // The user id ends the request path, so the answer carries this user's own balance in
            // "userData".
            String userId = shared.getString("userId", "1");
            return new JSONParser().getJSONFromUrl(G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvcGFja2FnZXMv") + userId, "GET", null);
        }

        @Override
        public void onPostExecute(JSONObject json) {
            pDialog.dismissDialog();
            try {
                // A null answer from JSONParser or a missing key throws here; the catch below
                // shows the exception as a toast and the list gets no adapter.
                txtBuyDiamondGem.setText(json.getJSONObject("userData").getString("diamond"));
                JSONArray packages = json.getJSONArray("packages");
                // Rows are appended to the lists, which start empty because GetPackages runs once
                // per onCreate.
                for (int i = 0; i < packages.length(); i++) {
                    aryPackageSku.add(packages.getJSONObject(i).getString("sku"));
                    aryPackageImage.add(packages.getJSONObject(i).getString("image"));
                }
                RecyclerView rcvBuyDiamond = findViewById(R.id.rcvBuyDiamond);
                rcvBuyDiamond.setAdapter(new BuyDiamondRecyclerViewAdapter(G.context, aryPackageImage) {
                    @Override
                    void onItemClick(View view, int position) {
                        // position indexes the sku list, which lines up with the image list given
                        // to the adapter.
                        buy(aryPackageSku.get(position));
                    }
                });
                rcvBuyDiamond.setHasFixedSize(true);
                // A span count of 1 makes the grid a single column of packages.
                rcvBuyDiamond.setLayoutManager(new GridLayoutManager(BuyDiamond.this, 1));
            } catch (Exception e) {
                G.showLongToast(e + "");
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class ReportPurchase extends AsyncTask<String, String, JSONObject> {

        @Override
        public JSONObject doInBackground(String... args) {
            String userId = shared.getString("userId", "1");
            return new JSONParser().getJSONFromUrl(G.decodeString("aHR0cDovL2ZhbmRvZ2hlc3Rhbi5pci9hcGkvc3RvcnkvYnV5RGlhbW9uZC8=") + userId, "POST", nameValuePairs);
        }

        @Override
        public void onPostExecute(JSONObject json) {
            try {
                // On status false the balance is left alone; the server's message is shown in both
                // cases, so it explains a credit as well as a refusal.
                if (json.getBoolean("status")) {
                    // The answer's "diamond" is the new total, so it replaces the text rather than
                    // adding to it.
                    txtBuyDiamondGem.setText(json.getString("diamond"));
                }
                G.showLongToast(json.getString("message"));
            } catch (Exception e) {
                G.showLongToast(e + "");
            }
        }
    }
}
