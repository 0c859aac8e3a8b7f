/*
 * The host's part of a run under Robolectric, which stands in for the device here: it starts the
 * backend stand-in, tells Robolectric's media player how long the sounds and the narration last
 * (as a device would know from the files), opens the activities the app starts, answers runtime
 * permission requests as a user taps Allow (or Deny, when a test says so), and runs the main
 * looper while the app works.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;

public final class Device {

    /** How long a sound of the app's own (res/raw) lasts. */
    static final int SOUND_MS = 200;

    private static ShadowActivity.PermissionsRequest answered;
    /** Whether the user taps Allow on the next permission requests; each start sets it back. */
    public static boolean allowPermissions;
    public static Activity top;
    /** Moves the top activity through its lifecycle, as the system does when the user leaves it. */
    public static ActivityController<? extends Activity> topLifecycle;

    private Device() {
    }

    /** A fresh backend stand-in with the catalog's data, and the media player told the durations. */
    public static Backend start() throws Exception {
        Backend backend = new Backend(new File("stubs/server/catalog.json")).start();
        final Map<DataSource, ShadowMediaPlayer.MediaInfo> narration = new HashMap<>();
        JSONArray books = backend.catalog().getJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            JSONObject files = books.getJSONObject(i).getJSONObject("files");
            JSONArray pages = books.getJSONObject(i).getJSONArray("pages");
            int end = 0;
            for (int p = 0; p < pages.length(); p++) {
                for (String key : new String[]{"faInterval", "enInterval"}) {
                    JSONArray marks = pages.getJSONObject(p).getJSONArray(key);
                    for (int m = 0; m < marks.length(); m++) {
                        end = Math.max(end, marks.optInt(m));
                    }
                }
            }
            for (String key : new String[]{"faAudio", "enAudio"}) {
                if (!files.getString(key).isEmpty()) {
                    // A narration lasts its last interval mark plus one second, e.g. 5400 gives
                    // 6400 ms, not the file's real length.
                    narration.put(DataSource.toDataSource(files.getString(key)), new ShadowMediaPlayer.MediaInfo(end + 1000, 0));
                }
            }
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> narration.getOrDefault(source, new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0)));
        answered = null;
        allowPermissions = true;
        top = null;
        return backend;
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The previous top activity is not paused or stopped here, unlike Android, which pauses it
        // before the new one resumes.
        topLifecycle = Robolectric.buildActivity(type, intent).setup();
        top = topLifecycle.get();
        return top;
    }

    /**
     * Opens the app's own activities that it asked to start, in order, and returns the last one
     * (null if none). Intents for other apps and the system's permission screen are left out.
     */
    public static Activity followStartedActivity() throws ClassNotFoundException {
        Activity opened = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                opened = launch(next);
            }
        }
        return opened;
    }

    /** The app's own activity that it asked to start next, without opening it; null if none. */
    public static Intent startedActivity() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null && next.getComponent() == null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until the condition holds;
     * background threads work meanwhile.
     */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            allowPermissionRequest();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in " + timeoutMs + " ms");
            }
            Thread.sleep(10);
        }
    }

    /** The texts a person sees in the view and its children, one a line. */
    public static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static void allowPermissionRequest() {
        if (top == null) {
            return;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            if (allowPermissions) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            }
            // Every permission in one request gets the same answer, where a user on a device could
            // allow some and deny others.
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results, allowPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }
}
