/*
 * Stores the application context in a static field when onCreate runs, so static helpers can show
 * toasts and play one-shot sounds without being passed a Context. Each sound method creates a new
 * MediaPlayer from a raw resource, turns off looping, attaches the shared listener that releases
 * the player when playback ends, and starts it. Two string helpers sort a string's characters and
 * turn Base64 text into a UTF-8 string. Helpers that use context must run after onCreate has set
 * it.
 */
package com.telvotra.mahtab;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.Base64;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import ir.fandoghestan.mahtab.R;

@SuppressWarnings("WeakerAccess")
public class G extends Application {

    @SuppressLint("StaticFieldLeak")
    public static Context context;

    @Override
    public void onCreate() {

        super.onCreate();
        // The application context, not the Application itself, so it lives as long as the process;
        // it stays null until this line runs.
        context = getApplicationContext();

    }

    public static void showLongToast(String text) {

        Toast.makeText(context, text, Toast.LENGTH_LONG).show();

    }

    public static void showShortToast(String text) {

        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();

    }

    public static void showLongToast(int text) {

        // Concatenating with an empty string turns the int into its decimal text, so 42 shows as
        // "42" instead of being looked up as a string resource id.
        Toast.makeText(context, "" + text, Toast.LENGTH_LONG).show();

    }

    public static String sortString(String str) {

        // Sorts by UTF-16 code unit, so "cab" becomes "abc" and uppercase letters come before
        // lowercase ones.
        char[] chars = str.toCharArray();
        Arrays.sort(chars);
        return new String(chars);

    }

    public static String decodeString(String string) {

        // Stays empty if the UTF-8 conversion throws; malformed Base64 makes decode throw
        // IllegalArgumentException instead, which is not caught here.
        String text = "";
        try {
            byte[] data = Base64.decode(string, Base64.DEFAULT);
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;

    }

    /** Frees a one-shot sound's player once it has played. */
    static final MediaPlayer.OnCompletionListener releaseWhenDone = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };

    public static void clickSoundDing() {

        // The listener releases the player after it finishes, so nothing here keeps a reference to
        // it.
        MediaPlayer mp = MediaPlayer.create(context, R.raw.click_button_ding);
        mp.setLooping(false);
        mp.setOnCompletionListener(releaseWhenDone);
        mp.start();

    }

    public static void clickSoundSimple() {

        MediaPlayer mp = MediaPlayer.create(context, R.raw.click_button);
        mp.setLooping(false);
        mp.setOnCompletionListener(releaseWhenDone);
        mp.start();

    }


    public static void soundEffectUhoh() {

        MediaPlayer mp = MediaPlayer.create(context, R.raw.uh_oh);
        mp.setLooping(false);
        mp.setOnCompletionListener(releaseWhenDone);
        mp.start();

    }

    public static void soundEffectChime() {

        MediaPlayer mp = MediaPlayer.create(context, R.raw.click_button_chime);
        mp.setLooping(false);
        mp.setOnCompletionListener(releaseWhenDone);
        mp.start();

    }

}
