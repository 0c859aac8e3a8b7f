/*
 * Tests the book pages and the readers against the stub backend: details, rating and comments,
 * favourites, activation paid with diamonds, diamond purchase, the two story readers, and the
 * interval checker. information() launches a book's detail page and waits until its name has
 * loaded; drawableOf compares icons by resource id; swipe fakes a vertical fling on the reader.
 * Reader tests poll the MediaPlayer and the shown text, because pages turn on the narration's own
 * thread.
 */
package com.telvotra.mahtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ir.fandoghestan.mahtab.R;
import store.billing.StoreBilling;

public class StoryTest extends AppTestBase {

    static StoryInformation information(int storyIndex) throws Exception {
        StoryInformation information = (StoryInformation) launch(StoryInformation.class, "storyIndex", storyIndex);
        // Details load asynchronously; a filled name means the other fields are set too.
        waitFor(() -> information.txtStoryInformationName.getText().length() > 0);
        return information;
    }

    static int drawableOf(ImageView image) {
        // The shadow reports which resource the drawable was created from, so icon states are
        // compared by id.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void detailsShowTheBook() throws Exception {
        signUp("Sara");
        StoryInformation information = information(2);
        assertEquals("خرگوش باهوش", information.txtStoryInformationName.getText().toString());
        // Book 2 costs 5 diamonds and is not active for a new user, so the button offers
        // activation.
        assertEquals("5", information.txtStoryInformationGem.getText().toString());
        assertEquals("فعال سازی", information.btnStoryInformationShowStory.getText().toString());
        assertEquals("فارسی,انگلیسی", information.txtStoryInformationLanguages.getText().toString());
        assertEquals("کودک", information.txtStoryInformationAgeGroup.getText().toString());
        assertEquals(View.VISIBLE, information.lytStoryInformationTranslator.getVisibility());
        // Book 1 starts with an average of 5.0 in the catalog.
        assertEquals("5.0", information(1).txtStoryInformationAverageRate.getText().toString());
    }

    @Test
    public void ratingAddsACommentShownInTheRateDialogAndMovesTheAverage() throws Exception {
        signUp("Nima");
        StoryInformation information = information(1);
        information.lytStoryInformationAverageRate.performClick();
        EmojiRatingBar rating = information.rateDialog.findViewById(R.id.rtbRateDialogMain);
        // Child 3 is the fourth emoji, a rating of 4.
        rating.getChildAt(3).performClick();
        ((EditText) information.rateDialog.findViewById(R.id.edtRateDialogMain)).setText("nice pictures");
        information.rateDialog.findViewById(R.id.btnRateDialogSend).performClick();
        waitFor(() -> "امتیاز شما به درستی ثبت شد.".equals(toast()));

        information.lytStoryInformationAverageRate.performClick();
        android.support.v7.widget.RecyclerView comments = information.rateDialog.findViewById(R.id.rcvStoryInformationComments);
        // The list fills asynchronously; position 1 is the new comment, after the one already at
        // position 0.
        waitFor(() -> comments.getAdapter() != null && comments.findViewHolderForAdapterPosition(1) != null);
        View added = comments.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Nima", ((TextView) added.findViewById(R.id.txtRateDialogUserName)).getText().toString());
        assertEquals("nice pictures", ((TextView) added.findViewById(R.id.txtRateDialogComment)).getText().toString());
        assertEquals(4, ((EmojiRatingBar) added.findViewById(R.id.rtbRateDialogComments)).getRating());
        StoryInformation again = information(1);
        // A book with a single earlier rating of 5 plus the new 4 averages (5 + 4) / 2 = 4.5.
        assertEquals("4.5", again.txtStoryInformationAverageRate.getText().toString());

        // With the backend stopped, sending fails with a toast and the dialog stays open, so the
        // input is not lost.
        backend.stop();
        again.lytStoryInformationAverageRate.performClick();
        again.rateDialog.findViewById(R.id.btnRateDialogSend).performClick();
        waitFor(() -> "مشکلی در اتصال رخ داده است.".equals(toast()));
        assertTrue(again.rateDialog.isShowing());
    }

    @Test
    public void favouriteTogglesOnAndOffInTheFavouritesList() throws Exception {
        signUp("Sara");
        StoryInformation information = information(4);
        assertEquals(R.drawable.icn_fav_false, drawableOf(information.imgStoryInformationFavorite));
        // Taken before the tap, so the list collects the click sound's player, which must be
        // released.
        List<ShadowMediaPlayer> clicks = playersCreated();
        information.lytStoryInformationFavorite.performClick();
        waitFor(() -> drawableOf(information.imgStoryInformationFavorite) == R.drawable.icn_fav_true);
        waitFor(() -> allReleased(clicks));
        FavoriteList favorites = (FavoriteList) launch(FavoriteList.class);
        waitFor(() -> count(favorites, R.id.rcvFavoriteBook) == 1);

        // The tap goes to a freshly loaded page; the earlier page is not refreshed, so its icon
        // stays filled while the server removes the book.
        information(4).lytStoryInformationFavorite.performClick();
        waitFor(() -> drawableOf(information.imgStoryInformationFavorite) == R.drawable.icn_fav_true);
        FavoriteList none = (FavoriteList) launch(FavoriteList.class);
        waitFor(() -> count(none, R.id.rcvFavoriteBook) == 0);
        // A page loaded after the removal shows the empty icon again.
        assertEquals(R.drawable.icn_fav_false, drawableOf(information(4).imgStoryInformationFavorite));
    }

    @Test
    public void tooFewDiamondsLeadToBuyDiamondAndBackToTheBook() throws Exception {
        signUp("Sara");
        StoryInformation information = information(2);
        // A new user has fewer diamonds than the 5 the book costs, so the dialog offers the
        // purchase page.
        information.btnStoryInformationShowStory.performClick();
        assertEquals("الماس شما کافی نیست، به صفحه خرید الماس می روید؟",
                ((TextView) information.activationDialog.findViewById(R.id.txtActivationStoryText)).getText().toString());
        information.activationDialog.findViewById(R.id.btnActivationStoryPositive).performClick();
        BuyDiamond buy = next(BuyDiamond.class);
        buy.onBackPressed();
        // Back from BuyDiamond returns to the same book.
        assertEquals(2, next(StoryInformation.class).getIntent().getIntExtra("storyIndex", 0));
    }

    @Test
    public void boughtDiamondsActivateABookWhichThenOpensInTheReader() throws Exception {
        signUp("Sara");
        // Purchases through the store billing stub now succeed.
        StoreBilling.setPaid(true);
        BuyDiamond buy = (BuyDiamond) launch(BuyDiamond.class, "previousPage", 1);
        waitFor(() -> count(buy, R.id.rcvBuyDiamond) == 3);
        tapItem(buy, R.id.rcvBuyDiamond, 0);
        // The first of the three packages adds 10 diamonds.
        waitFor(() -> "10".equals(buy.txtBuyDiamondGem.getText().toString()));

        StoryInformation information = information(2);
        information.btnStoryInformationShowStory.performClick();
        information.activationDialog.findViewById(R.id.btnActivationStoryPositive).performClick();
        // Activation spends 5 of the 10 diamonds and opens the newer reader on the same book.
        assertEquals(2, next(ShowStory2.class).storyIndex);
        assertEquals("نمایش", information.btnStoryInformationShowStory.getText().toString());
        Home home = (Home) launch(Home.class);
        // Home shows the remaining 10 - 5 = 5 diamonds.
        waitFor(() -> "5".equals(home.txtHomeGem.getText().toString()));
        ActiveList active = (ActiveList) launch(ActiveList.class);
        waitFor(() -> count(active, R.id.rcvActiveBook) == 1);
    }

    @Test
    public void readerTurnsPagesWithTheNarrationAndBySwipes() throws Exception {
        List<ShadowMediaPlayer> players = playersCreated();
        ShowStory2 story = (ShowStory2) launch(ShowStory2.class, "storyIndex", 1);
        // Narration starts after its data source loads; the first text shows from the start.
        waitFor(() -> story.mediaplayer != null && story.mediaplayer.isPlaying());
        assertEquals("شب بود.", story.txtShowStoryText.getText().toString());
        waitFor(() -> "ماه بیدار شد.".equals(story.txtShowStoryText.getText().toString()));
        assertEquals(0, story.whichImage);
        // The text changes with the narration's position: the second sentence still shows image 0,
        // and the third appears with image 1 once the position reaches at least 4000 ms.
        waitFor(() -> story.whichImage == 1 && "ستاره کجاست؟".equals(story.txtShowStoryText.getText().toString()));
        assertTrue(story.mediaplayer.getCurrentPosition() >= 4000);
        // Each page turn plays its own sound; every player except the narration must be released.
        waitFor(() -> {
            List<ShadowMediaPlayer> pageSounds = new ArrayList<>(players);
            pageSounds.remove(shadowOf(story.mediaplayer));
            return allReleased(pageSounds);
        });

        // paused, the narration's polling thread ends, so the swipe's new one is the only one
        story.btnShowStoryPauseMedia.performClick();
        story.thread.join();
        // Swiping up turns to image 2 and moves the narration forward, to at least 8000 ms.
        swipe(story.findViewById(R.id.flipView), -1);
        waitFor(() -> story.whichImage == 2 && "ماه و ستاره با هم خندیدند.".equals(story.txtShowStoryText.getText().toString()));
        assertTrue(story.mediaplayer.getCurrentPosition() >= 8000);

        story.btnShowStoryPauseMedia.performClick();
        assertFalse(story.mediaplayer.isPlaying());
        story.btnShowStoryResumeMedia.performClick();
        assertTrue(story.mediaplayer.isPlaying());
        // Paused at the end so the polling thread stops.
        story.btnShowStoryPauseMedia.performClick();
    }

    @Test
    public void readerClosesItsWaitDialogWhenTheNarrationCannotLoad() throws Exception {
        // The narration URL for book 4 fails to load, so the reader has to dismiss its wait dialog
        // and leave the player stopped.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://fandoghestan.ir/uploads/audio/book-4-fa.mp3"), new IOException("unreachable"));
        ShowStory2 story = (ShowStory2) launch(ShowStory2.class, "storyIndex", 4);
        waitFor(() -> story.mediaplayer != null && !dialog().isShowing());
        assertFalse(story.mediaplayer.isPlaying());
    }

    @Test
    public void languageSwitchPlaysTheEnglishNarrationAndText() throws Exception {
        ShowStory2 story = (ShowStory2) launch(ShowStory2.class, "storyIndex", 2);
        waitFor(() -> story.mediaplayer != null && story.mediaplayer.isPlaying());
        assertEquals("خرگوش در جنگل بود.", story.txtShowStoryText.getText().toString());
        story.btnShowStoryChaneLanguageEnglish.performClick();
        // Switching to English reloads the player with the English narration and clears isPersian.
        waitFor(() -> story.mediaplayer.isPlaying() && !story.isPersian);
        assertEquals(DataSource.toDataSource("http://fandoghestan.ir/uploads/audio/book-2-en.mp3"), shadowOf(story.mediaplayer).getDataSource());
        assertEquals("The rabbit was in the forest.", story.txtShowStoryText.getText().toString());
        story.btnShowStoryPauseMedia.performClick();
    }

    @Test
    public void olderReaderShowsTheBook() throws Exception {
        ShowStory story = (ShowStory) launch(ShowStory.class, "storyIndex", 6);
        waitFor(() -> story.txtShowStoryText != null && "چوو چوو!".equals(story.txtShowStoryText.getText().toString()));
        // The older reader may not have created a player yet, so it is paused only when present.
        if (story.mediaplayer != null) {
            story.mediaplayer.pause();
        }
    }

    @Test
    public void intervalCheckerReportsTheOutOfOrderBook() throws Exception {
        // The checker activity examines every book's page intervals and writes a tab-separated
        // report after its progress dialog closes.
        com.telvotra.mahtab.Test checker = (com.telvotra.mahtab.Test) launch(com.telvotra.mahtab.Test.class);
        waitFor(() -> !checker.pDialog.dialogMain.isShowing());
        String report = checker.txt.getText().toString();
        // Book 3 is reported with an English interval error spanning pages 1 to 2 and a Persian
        // one on page 2; book 1 must not appear, and the report doubles as the failure message.
        assertTrue(report, report.contains("page:\t1 to 2\t en interval error\npage:\t2\t fa interval error\nstory index:\t3"));
        assertFalse(report, report.contains("story index:\t1\n"));
    }

    /** A quick vertical swipe; direction -1 is up (next page), 1 is down. */
    static void swipe(View view, int direction) {
        // Down at y 400, three moves 10 ms apart of 80 px each, and the release at 40 ms;
        // direction -1 ends at 400 - 240 = 160.
        long time = SystemClock.uptimeMillis();
        float y = 400;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int step = 1; step <= 3; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 100, y + direction * step * 80, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, 100, y + direction * 240, 0));
    }
}
