/*
 * Builds a contact screen where the back button and the system back key both reopen Home and close
 * this activity. The remaining controls hand off to other apps through intents: two web pages, a
 * social profile, and a store app's rating screen. Each listener is wired once in onCreate and
 * keeps no state between clicks.
 */
package com.telvotra.mahtab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ir.fandoghestan.mahtab.R;

public class ContactUs extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        FloatingActionButton fabBackIcon = findViewById(R.id.fabBackIcon);
        fabBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home is started explicitly and this activity is finished, so leaving lands on a
                // fresh Home instead of whatever sits below on the back stack.
                startActivity(new Intent(ContactUs.this, Home.class));
                // Called right after startActivity so the left-to-right slide applies to this
                // transition instead of the default animation.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                finish();
            }
        });

        LinearLayout lytContactUsWebsite = findViewById(R.id.lytContactUsWebsite);
        lytContactUsWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with an http Uri lets the system choose an installed app that
                // handles web links.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://publisher.example"));
                startActivity(intent);
            }
        });

        Button btnContactUsRate = findViewById(R.id.btnContactUsRate);
        btnContactUsRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // setPackage limits the intent to one store app. If that app is not installed,
                    // startActivity throws, and the catch shows a long toast instead of letting
                    // the click crash the screen.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setData(Uri.parse("bazaar://details?id=ir.fandoghestan.mahtab"));
                    intent.setPackage("com.farsitel.bazaar");
                    startActivity(intent);
                } catch (Exception e) {
                    G.showLongToast("ابتدا کافه بازار را نصب کنید و دوباره امتحان کنید.");
                }
            }
        });

        Button btnContactUsCareerOpportunity = findViewById(R.id.btnContactUsCareerOpportunity);
        btnContactUsCareerOpportunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://publisher.example/jobs"));
                startActivity(intent);
            }
        });

        Button btnContactUsCareerInstagram = findViewById(R.id.btnContactUsCareerInstagram);
        btnContactUsCareerInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/publisher_account"));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Repeats the back button's three steps, so both ways out behave the same instead of using
        // default back navigation.
        startActivity(new Intent(ContactUs.this, Home.class));
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        finish();
    }
}
