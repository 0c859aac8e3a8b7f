/*
 * Tests the dialogs SplashActivity shows, chosen by the application object of the backend catalog:
 * forced and offered updates, each banner type, connection failure and a denied storage
 * permission. Each test edits that object, then launches the splash through splashDialog, which
 * returns the dialog once a given view appears in it. The path is followed with next() to the
 * activity each choice starts.
 */
package com.telvotra.mahtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import host.Device;
import ir.fandoghestan.mahtab.R;

public class SplashTest extends AppTestBase {

    private JSONObject application() throws Exception {
        // Each test puts changes into this object, so the next splash launch is served the edited
        // values.
        return backend.catalog().getJSONObject("application");
    }

    private Dialog splashDialog(int viewId) throws Exception {
        launch(SplashActivity.class);
        // Waits for a showing dialog that holds the wanted view, since a dialog without it may be
        // showing first.
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(viewId) != null);
        return dialog();
    }

    @Test
    public void forceUpdateListsTheNewVersionsAndOfferedUpdateLetsTheUserGoOn() throws Exception {
        // forceUpgrade 10, together with a version 10 entry, makes the update mandatory and gives
        // the dialog text to list.
        application().put("forceUpgrade", 10).getJSONArray("versions").put(new JSONObject().put("id", 10).put("name", "1.10").put("description", "new books"));
        Dialog force = splashDialog(R.id.btnDialogForceUpdateOk);
        String changes = ((TextView) force.findViewById(R.id.txtOfferUpdateChanges)).getText().toString();
        // The version's name and description are joined by a newline in the list of changes.
        assertTrue(changes.contains("1.10\nnew books"));
        assertTrue(!changes.contains("کتاب های تازه"));
        force.findViewById(R.id.btnDialogForceUpdateOk).performClick();
        // The OK button of the forced update opens the store page with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // With no forced upgrade but a recommended version 10, the optional update dialog appears
        // instead.
        application().put("forceUpgrade", 0).put("recommendUpgrade", 10);
        Dialog offer = splashDialog(R.id.btnDialogOfferUpdateOk);
        ((android.widget.CompoundButton) offer.findViewById(R.id.schDialogOfferUpdate)).setChecked(true);
        offer.findViewById(R.id.btnDialogOfferUpdateExit).performClick();
        next(Home.class);
        offer.findViewById(R.id.btnDialogOfferUpdateCross).performClick();
        // With the switch on, the dialog saves the offered version 10; the default 9 in the
        // assertion shows that a value was written.
        assertEquals(10, prefs().getInt("offeredVersion", 9));
    }

    @Test
    public void eachBannerTypeLeadsWhereItSays() throws Exception {
        String image = "http://fandoghestan.ir/uploads/image/book/1/cover.png";
        // Type 1 shows the banner image only, so its button just continues to Home.
        application().put("banner", new JSONObject().put("bannerId", 1).put("bannerType", 1).put("bannerImage", image));
        splashDialog(R.id.btnBannerDialogShowLink).findViewById(R.id.btnBannerDialogShowLink).performClick();
        next(Home.class);

        // Type 2 opens bannerUrl in a browser intent.
        application().getJSONObject("banner").put("bannerType", 2).put("bannerUrl", "http://publisher.example/offer");
        splashDialog(R.id.btnBannerDialogShowLink).findViewById(R.id.btnBannerDialogShowLink).performClick();
        assertEquals("http://publisher.example/offer", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        SplashActivity splash = (SplashActivity) Device.top;
        // Pausing and resuming must not queue the splash pictures again, so the list size is taken
        // after one cycle and has to stay the same after a second.
        Device.topLifecycle.pause().resume();
        int pictures = splash.aryDownloadImgPictures.size();
        Device.topLifecycle.pause().resume();
        assertEquals(pictures, splash.aryDownloadImgPictures.size());
        next(Home.class);

        // Type 3 opens the book given by bookId as the storyIndex of StoryInformation.
        application().getJSONObject("banner").put("bannerType", 3).put("bookId", 2);
        splashDialog(R.id.btnBannerDialogShowLink).findViewById(R.id.btnBannerDialogShowLink).performClick();
        assertEquals(2, next(StoryInformation.class).getIntent().getIntExtra("storyIndex", 0));

        // Type 4 opens VideoInformation with videoId.
        application().getJSONObject("banner").put("bannerType", 4).put("videoId", 3);
        splashDialog(R.id.btnBannerDialogShowLink).findViewById(R.id.btnBannerDialogShowLink).performClick();
        assertEquals(3, next(VideoInformation.class).getIntent().getIntExtra("videoId", 0));

        // Type 5 shows no banner dialog and goes straight to Home.
        application().getJSONObject("banner").put("bannerType", 5);
        launch(SplashActivity.class);
        next(Home.class);
    }

    @Test
    public void failedRequestShowsTheDialogOnlineOrOfflineAndTryAgainAsksOnceMore() throws Exception {
        // With the backend stopped the request fails while the network is up, and the dialog is
        // dismissed to try the offline case.
        backend.stop();
        splashDialog(R.id.btnNotConnectionTryAgain).dismiss();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network leads to the same dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Dialog notConnected = splashDialog(R.id.btnNotConnectionTryAgain);
        // A new backend started from the catalog file lets the retry succeed and reach Home.
        backend = new backend.Backend(new java.io.File("stubs/server/catalog.json")).start();
        notConnected.findViewById(R.id.btnNotConnectionTryAgain).performClick();
        next(Home.class);
    }

    @Test
    public void deniedStoragePermissionStillLeadsHome() throws Exception {
        // With storage permission denied, the splash still continues to Home after a toast.
        Device.allowPermissions = false;
        launch(SplashActivity.class);
        next(Home.class);
        assertEquals("دسترسی داده نشد!", toast());
    }
}
