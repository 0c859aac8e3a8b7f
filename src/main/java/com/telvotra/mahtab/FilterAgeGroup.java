/*
 * Lets the user toggle four age groups on and off and keeps the choice in the "Prefs" shared
 * preferences under "ageGroupNumber". The choice is stored as one int whose decimal digits are the
 * selected group numbers. onCreate reads that int once to set each group's image and check mark.
 * After that, each click handler reads the stored value again, adds or removes its own digit,
 * saves it, and plays a three-stage spin on the tapped frame through rotateView. The floating
 * button and the back key both open Home and close this activity.
 */
package com.telvotra.mahtab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ir.fandoghestan.mahtab.R;

public class FilterAgeGroup extends AppCompatActivity {

    /**
     * Opened in onCreate; every click handler reads "ageGroupNumber" from it again instead of
     * using the value read at startup, because earlier clicks may have changed it.
     */
    SharedPreferences shared;
    /**
     * One editor is reused for every write, and each putInt is followed by apply, which saves the
     * value without blocking the UI thread.
     */
    SharedPreferences.Editor editor;

    /**
     * The visibility of these check marks is the in-memory selection state: a click handler
     * removes its group when the mark is VISIBLE and adds it otherwise.
     */
    TextView txtFilterAgeCheck1 , txtFilterAgeCheck2 , txtFilterAgeCheck3 , txtFilterAgeCheck4;
    ImageView imgFilterAgeGroup1 , imgFilterAgeGroup2 , imgFilterAgeGroup3 , imgFilterAgeGroup4;
    /**
     * These frames are the tap targets and also the views that rotateView spins.
     */
    FrameLayout lytFilterAgeParent1 , lytFilterAgeParent2 , lytFilterAgeParent3 , lytFilterAgeParent4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_age_group);

        shared = getSharedPreferences("Prefs" , MODE_PRIVATE);
        editor = shared.edit();

        txtFilterAgeCheck1 = findViewById(R.id.txtFilterAgeCheck1);
        txtFilterAgeCheck2 = findViewById(R.id.txtFilterAgeCheck2);
        txtFilterAgeCheck3 = findViewById(R.id.txtFilterAgeCheck3);
        txtFilterAgeCheck4 = findViewById(R.id.txtFilterAgeCheck4);

        lytFilterAgeParent1 = findViewById(R.id.lytFilterAgeParent1);
        lytFilterAgeParent2 = findViewById(R.id.lytFilterAgeParent2);
        lytFilterAgeParent3 = findViewById(R.id.lytFilterAgeParent3);
        lytFilterAgeParent4 = findViewById(R.id.lytFilterAgeParent4);

        imgFilterAgeGroup1 = findViewById(R.id.imgFilterAgeGroup1);
        imgFilterAgeGroup2 = findViewById(R.id.imgFilterAgeGroup2);
        imgFilterAgeGroup3 = findViewById(R.id.imgFilterAgeGroup3);
        imgFilterAgeGroup4 = findViewById(R.id.imgFilterAgeGroup4);

        // Each decimal digit of the stored number is one selected age group (1..4)
        int ageGroupNumber = shared.getInt("ageGroupNumber" , 1234);

        // The default 1234 means all four groups count as selected when nothing has been saved.
        // The four expressions take the thousands, hundreds, tens and units digits: for 134 they
        // give 0, 1, 3 and 4, so a missing leading digit reads as 0 and matches no group. The
        // single | evaluates all four tests, with no short-circuit, and the same pattern repeats
        // for groups 2 to 4.
        if (ageGroupNumber/1000==1 | (ageGroupNumber%1000)/100==1 | (ageGroupNumber%100)/10==1 | (ageGroupNumber%10)==1)
        {
            imgFilterAgeGroup1.setBackgroundResource(R.drawable.img_filter_age1_active);
            txtFilterAgeCheck1.setVisibility(View.VISIBLE);
        }
        if (ageGroupNumber/1000==2 | (ageGroupNumber%1000)/100==2 | (ageGroupNumber%100)/10==2 | (ageGroupNumber%10)==2)
        {
            imgFilterAgeGroup2.setBackgroundResource(R.drawable.img_filter_age2_active);
            txtFilterAgeCheck2.setVisibility(View.VISIBLE);
        }
        if (ageGroupNumber/1000==3 | (ageGroupNumber%1000)/100==3 | (ageGroupNumber%100)/10==3 | (ageGroupNumber%10)==3)
        {
            imgFilterAgeGroup3.setBackgroundResource(R.drawable.img_filter_age3_active);
            txtFilterAgeCheck3.setVisibility(View.VISIBLE);
        }
        if (ageGroupNumber/1000==4 | (ageGroupNumber%1000)/100==4 | (ageGroupNumber%100)/10==4 | (ageGroupNumber%10)==4)
        {
            imgFilterAgeGroup4.setBackgroundResource(R.drawable.img_filter_age4_active);
            txtFilterAgeCheck4.setVisibility(View.VISIBLE);
        }

        // Group 1's handler; the handlers for groups 2, 3 and 4 below do the same with their own
        // digit, drawables and check mark.
        lytFilterAgeParent1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int ageGroupNumber = shared.getInt("ageGroupNumber" , 1234);
                if(txtFilterAgeCheck1.getVisibility()==View.VISIBLE)
                {
                    // Removal works on the decimal text, and replace drops every occurrence of the
                    // digit: 1234 becomes "234", and 31 becomes "3".
                    String newGroupNumber = (ageGroupNumber+"").replace("1","");
                    // An empty string means this was the only selected group. The check keeps at
                    // least one group selected and also keeps Integer.parseInt from being called
                    // on "", which would throw.
                    if (newGroupNumber.length()!=0) {
                        rotateView(lytFilterAgeParent1);
                        editor.putInt("ageGroupNumber", Integer.parseInt(newGroupNumber));
                        editor.apply();
                        imgFilterAgeGroup1.setBackgroundResource(R.drawable.img_filter_age1_inactive);
                        txtFilterAgeCheck1.setVisibility(View.GONE);
                    }
                    else
                    {
                        // In the refused case nothing is saved, the view is not rotated and the
                        // mark stays visible; the only action is handing this message to G.
                        G.showLongToast("حداقل باید یک گروه سنی را انتخاب کنید!");
                    }
                }
                else
                {
                    rotateView(lytFilterAgeParent1);
                    // Adding appends the digit at the end, so digit order follows tap order, for
                    // example 34 becomes "341" and then 341. Only the digits present matter, since
                    // onCreate tests each digit position.
                    String newGroupNumber = ageGroupNumber+"1";
                    editor.putInt("ageGroupNumber" , Integer.parseInt(newGroupNumber));
                    editor.apply();
                    imgFilterAgeGroup1.setBackgroundResource(R.drawable.img_filter_age1_active);
                    txtFilterAgeCheck1.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same add or remove logic as group 1, using the digit 2.
        lytFilterAgeParent2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int ageGroupNumber = shared.getInt("ageGroupNumber" , 1234);
                if(txtFilterAgeCheck2.getVisibility()==View.VISIBLE)
                {
                    String newGroupNumber = (ageGroupNumber+"").replace("2","");
                    if (newGroupNumber.length()!=0) {
                        rotateView(lytFilterAgeParent2);
                        editor.putInt("ageGroupNumber", Integer.parseInt(newGroupNumber));
                        editor.apply();
                        imgFilterAgeGroup2.setBackgroundResource(R.drawable.img_filter_age2_inactive);
                        txtFilterAgeCheck2.setVisibility(View.GONE);
                    }
                    else
                    {
                        G.showLongToast("حداقل باید یک گروه سنی را انتخاب کنید!");
                    }
                }
                else
                {
                    rotateView(lytFilterAgeParent2);
                    String newGroupNumber = ageGroupNumber+"2";
                    editor.putInt("ageGroupNumber" , Integer.parseInt(newGroupNumber));
                    editor.apply();
                    imgFilterAgeGroup2.setBackgroundResource(R.drawable.img_filter_age2_active);
                    txtFilterAgeCheck2.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same add or remove logic as group 1, using the digit 3.
        lytFilterAgeParent3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int ageGroupNumber = shared.getInt("ageGroupNumber" , 1234);
                if(txtFilterAgeCheck3.getVisibility()==View.VISIBLE)
                {
                    String newGroupNumber = (ageGroupNumber+"").replace("3","");
                    if (newGroupNumber.length()!=0) {
                        rotateView(lytFilterAgeParent3);
                        editor.putInt("ageGroupNumber", Integer.parseInt(newGroupNumber));
                        editor.apply();
                        imgFilterAgeGroup3.setBackgroundResource(R.drawable.img_filter_age3_inactive);
                        txtFilterAgeCheck3.setVisibility(View.GONE);
                    }
                    else
                    {
                        G.showLongToast("حداقل باید یک گروه سنی را انتخاب کنید!");
                    }
                }
                else
                {
                    rotateView(lytFilterAgeParent3);
                    String newGroupNumber = ageGroupNumber+"3";
                    editor.putInt("ageGroupNumber" , Integer.parseInt(newGroupNumber));
                    editor.apply();
                    imgFilterAgeGroup3.setBackgroundResource(R.drawable.img_filter_age3_active);
                    txtFilterAgeCheck3.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same add or remove logic as group 1, using the digit 4.
        lytFilterAgeParent4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int ageGroupNumber = shared.getInt("ageGroupNumber" , 1234);
                if(txtFilterAgeCheck4.getVisibility()==View.VISIBLE)
                {
                    String newGroupNumber = (ageGroupNumber+"").replace("4","");
                    if (newGroupNumber.length()!=0) {
                        rotateView(lytFilterAgeParent4);
                        editor.putInt("ageGroupNumber", Integer.parseInt(newGroupNumber));
                        editor.apply();
                        imgFilterAgeGroup4.setBackgroundResource(R.drawable.img_filter_age4_inactive);
                        txtFilterAgeCheck4.setVisibility(View.GONE);
                    }
                    else
                    {
                        G.showLongToast("حداقل باید یک گروه سنی را انتخاب کنید!");
                    }
                }
                else
                {
                    rotateView(lytFilterAgeParent4);
                    String newGroupNumber = ageGroupNumber+"4";
                    editor.putInt("ageGroupNumber" , Integer.parseInt(newGroupNumber));
                    editor.apply();
                    imgFilterAgeGroup4.setBackgroundResource(R.drawable.img_filter_age4_active);
                    txtFilterAgeCheck4.setVisibility(View.VISIBLE);
                }
            }
        });

        // Leaves the filter by starting Home with a slide transition and then finishing, so this
        // activity is not left on the back stack; the stored selection is already saved.
        FloatingActionButton fab = findViewById(R.id.fabBackIcon);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goToHome = new Intent(FilterAgeGroup.this , Home.class);
                startActivity(goToHome);
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                finish();
            }
        });
    }

    /**
     * Plays three chained animations on the given view, each lasting 1000 ms: from 0 to -235, then
     * from -235 to 235, then from 235 back to 0. The whole spin takes about 3 seconds. Only the
     * view's drawing is animated; the state change in the calling handler happens right away, not
     * after the spin.
     */
    public void rotateView (final View view) {

        // The pivot is the view's centre at call time; a view that has not been laid out yet
        // reports 0 width and height, which would put the pivot at its top-left corner.
        final float centerX = view.getWidth() / 2.0f;
        final float centerY = view.getHeight() / 2.0f;
        final Rotate3dAnimation rotation = new Rotate3dAnimation(0, -235, centerX, centerY, 0f, true);
        rotation.setDuration(1000);
        view.startAnimation(rotation);
        // Each later stage is posted 1000 ms after the one before it, matching the animation
        // durations so the stages run end to end. Each new Handler posts to the looper of the
        // thread that creates it, here the UI thread. Tapping again during a spin starts another
        // chain on the same view.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                final Rotate3dAnimation rotation1 =  new Rotate3dAnimation(-235, 235, centerX, centerY, 0f, true);
                rotation1.setDuration(1000);
                view.startAnimation(rotation1);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The last stage ends at 0, so the view comes to rest in its original
                        // orientation.
                        final Rotate3dAnimation rotation2 =  new Rotate3dAnimation(235, 0, centerX, centerY, 0f, true);
                        rotation2.setDuration(1000);
                        view.startAnimation(rotation2);
                    }
                },1000);
            }
        },1000);
    }

    @Override
    public void onBackPressed() {

        Intent goToHome = new Intent(FilterAgeGroup.this , Home.class);
        startActivity(goToHome);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        finish();
    }
}
