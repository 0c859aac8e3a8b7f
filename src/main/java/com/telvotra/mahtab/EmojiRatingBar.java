/*
 * Builds five square faces in a horizontal row, where tapping the face at index i sets the rating
 * to i + 1 while the bar is enabled; setRating stores the value and dims every face except the one
 * it matches, and setEnabled also switches off the faces' own clickability.
 */
package com.telvotra.mahtab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ir.fandoghestan.mahtab.R;

/**
 * A rating control of five faces, from terrible to great. Tapping a face selects its rating (1-5);
 * the chosen face is shown in full and the others dimmed. Once disabled it only shows a rating.
 */
public class EmojiRatingBar extends LinearLayout {

    private static final int[] FACES = {R.drawable.img_rating_terrible, R.drawable.img_rating_bad,
            R.drawable.img_rating_okay, R.drawable.img_rating_good, R.drawable.img_rating_great};

    private final ImageView[] faces = new ImageView[FACES.length];
    private int rating;

    public EmojiRatingBar(Context context, AttributeSet attrs) {

        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 36 dp converted to pixels: at a density of 2.0 each face is 72 by 72 pixels.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < FACES.length; i++) {
            // Copied into a final local so each listener keeps its own rating, for example the
            // face at index 2 sets rating 3.
            final int value = i + 1;
            faces[i] = new ImageView(context);
            faces[i].setImageResource(FACES[i]);
            faces[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEnabled()) {
                        setRating(value);
                    }
                }
            });
            addView(faces[i], new LayoutParams(size, size));
        }
        // Rating 0 matches no face, so every face starts dimmed to 0.3 alpha until the user
        // chooses one.
        setRating(0);

    }

    public int getRating() {

        return rating;

    }

    public void setRating(int rating) {

        this.rating = rating;
        for (int i = 0; i < faces.length; i++) {
            // A rating outside 1 to 5 is stored as given and simply leaves all five faces dimmed.
            faces[i].setAlpha(i + 1 == rating ? 1f : 0.3f);
        }

    }

    @Override
    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);
        for (ImageView face : faces) {
            face.setClickable(enabled);
        }

    }

}
