/*
 * Base for the Robolectric tests: before each test it starts a fresh backend through Device.start
 * and sets StoreBilling to unpaid, and after each test it stops that backend. Its helpers launch
 * screens with extras, follow the next screen the app starts, wait on conditions, read toasts,
 * dialogs and list sizes, and sign a user up through the real registration screens. The backend
 * field is static and replaced before every test, so the helpers always read the backend the
 * current test started.
 */
package com.telvotra.mahtab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import host.Device;
import store.billing.StoreBilling;

/** Starts the backend stand-in for each test and signs users in through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Device.start();
        // Every test begins with purchases unpaid; a test that needs a paid purchase calls
        // setPaid(true) itself.
        StoreBilling.setPaid(false);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", 0);
    }

    /**
     * Extras come as alternating key and value, for example launch(BuyDiamond.class,
     * "previousPage", 1); an Integer value is put as an int extra and any other value is cast to
     * String.
     */
    static Activity launch(Class<? extends Activity> screen, Object... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        return Device.launch(intent);
    }

    /** Waits until the app has asked to start the screen, then opens it. */
    static <T extends Activity> T next(Class<T> screen) throws Exception {
        // Waits up to the ten seconds that waitFor allows for the app to start a screen.
        waitFor(() -> Device.startedActivity() != null);
        String started = Device.startedActivity().getComponent().getClassName();
        // A different screen fails the test with that screen's class name rather than a bare cast
        // error.
        if (!started.equals(screen.getName())) {
            throw new AssertionError("started " + started);
        }
        return screen.cast(Device.followStartedActivity());
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        Device.waitFor(condition, 10000);
    }

    static void clearStarted() {
        // Drains Robolectric's queue of started activities so that nothing started during sign-up
        // is left pending.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the system would open it; these tests open what they need themselves
        }
    }

    /** The media players the app creates from now on, as Robolectric sees them. */
    static List<ShadowMediaPlayer> playersCreated() {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // Only players created after this call are recorded; the copy-on-write list can be read
        // while the listener is still adding to it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    static boolean allReleased(List<ShadowMediaPlayer> players) {
        // An empty list gives false, so the check cannot pass before any player was created.
        return !players.isEmpty() && players.stream().allMatch(player -> player.getState() == ShadowMediaPlayer.State.END);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Each signUp takes the next number, giving mobiles such as "09121000000" and then
     * "09121000001" that do not repeat within a run.
     */
    static int mobiles = 1000000;

    /** A new user signed in through the app's own screens (nothing opened after); gives its id. */
    static String signUp(String nickname) throws Exception {
        register("0912" + (mobiles++), nickname);
        clearStarted();
        // The id the sign-in flow stored in Prefs, or null if it stored none.
        return prefs().getString("userId", null);
    }

    static int count(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        // -1 means the list has no adapter yet, which keeps it apart from a loaded but empty list
        // of 0.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    static void tapItem(Activity screen, int listId, int position) throws Exception {
        RecyclerView list = screen.findViewById(listId);
        // Waits until the row has been laid out, since its holder does not exist before then.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Signs a new user in through Authorization, AuthorizationCode and SignIn; returns at Splash. */
    static SplashActivity register(String mobile, String nickname) throws Exception {
        Authorization authorization = (Authorization) launch(Authorization.class);
        authorization.edtAuthorizationPhoneNumber.setText(mobile);
        authorization.btnAuthorizationReceiveCode.performClick();
        AuthorizationCode code = next(AuthorizationCode.class);
        // The code is read back from the backend for this mobile, so the test types what the user
        // would have received.
        code.edtAuthorizationCode.setText(backend.codeSentTo(mobile));
        SignIn signIn = next(SignIn.class);
        signIn.edtLoginNickName.setText(nickname);
        signIn.btnLoginLogin.performClick();
        return next(SplashActivity.class);
    }
}
