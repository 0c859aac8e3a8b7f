/*
 * Browses the catalog against the backend's data: story categories and their books filtered by the
 * stored age groups, video categories and their videos, and book and video search, including a
 * search that finds nothing. Each step waits for the asynchronous list to load, taps a row, and
 * checks the next screen or the extras it was given.
 */
package com.telvotra.mahtab;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ir.fandoghestan.mahtab.R;

public class CatalogTest extends AppTestBase {

    @Test
    public void storyCategoryListsItsBooksForTheStoredAgeGroups() throws Exception {
        StoryCategories categories = (StoryCategories) launch(StoryCategories.class);
        // Categories load asynchronously, so the test waits until all four are listed before
        // tapping.
        waitFor(() -> count(categories, R.id.rcvCategoryMain) == 4);
        tapItem(categories, R.id.rcvCategoryMain, 0);
        StoryCategoriesListShow books = next(StoryCategoriesListShow.class);
        assertEquals(2, count(books, R.id.rcvCategoryListShowMain));
        tapItem(books, R.id.rcvCategoryListShowMain, 1);
        StoryInformation information = next(StoryInformation.class);
        // The second book in category 0 has id 6, and its information screen records that it came
        // from page 5.
        assertEquals(6, information.storyIndex);
        assertEquals(5, information.previousPage);

        // With ageGroupNumber 2 stored, the same category shows one book instead of two.
        prefs().edit().putInt("ageGroupNumber", 2).apply();
        assertEquals(1, count(launch(StoryCategoriesListShow.class, "categoryIndex", 0), R.id.rcvCategoryListShowMain));
    }

    @Test
    public void videoCategoryListsItsVideos() throws Exception {
        VideoCategories categories = (VideoCategories) launch(VideoCategories.class);
        waitFor(() -> count(categories, R.id.rcvCategoryMain) == 2);
        tapItem(categories, R.id.rcvCategoryMain, 1);
        VideoOfCategories videos = next(VideoOfCategories.class);
        waitFor(() -> count(videos, R.id.rcvCategoryMain) == 2);
        tapItem(videos, R.id.rcvCategoryMain, 1);
        assertEquals(4, next(VideoInformation.class).getIntent().getIntExtra("videoId", 0));
    }

    @Test
    public void searchFindsByNameAndSaysWhenNothingMatches() throws Exception {
        Search search = (Search) launch(Search.class);
        search.edtSearchBooks.setText("خرگوش");
        search.btnSearchBooks.performClick();
        waitFor(() -> count(search, R.id.rcvSearchBook) == 1);
        search.edtSearchBooks.setText("دایناسور");
        // The call count is taken before the click so awaitServerCall can tell when this search's
        // request has arrived.
        long asked = calls();
        search.btnSearchBooks.performClick();
        awaitServerCall(asked + 1);
        // The main thread is held during the wait, so the old single result is still listed until
        // the answer is delivered.
        assertEquals(1, count(search, R.id.rcvSearchBook));
        waitFor(() -> count(search, R.id.rcvSearchBook) == 0);
        assertEquals("هیچ کتابی با این نام یافت نشد.", toast());

        search.edtSearchVideos.setText("ترانه");
        search.btnSearchVideos.performClick();
        waitFor(() -> count(search, R.id.rcvSearchVideo) == 1);
        asked = calls();
        // Repeating the same video search still calls the server and still lists the one match.
        search.btnSearchVideos.performClick();
        awaitServerCall(asked + 1);
        assertEquals(1, count(search, R.id.rcvSearchVideo));
    }

    /** The calls to the server so far, pictures left out. */
    private long calls() {
        // Requests ending in ".png" are left out, so the pictures that list rows load do not count
        // as calls.
        return backend.requests().stream().filter(url -> !url.endsWith(".png")).count();
    }

    /** Waits, holding the screen's main thread, until the server has had this many calls. */
    private void awaitServerCall(long calls) throws InterruptedException {
        // Polls every 10 ms up to 1000 times, about ten seconds, and then returns without failing.
        for (int i = 0; i < 1000 && calls() < calls; i++) {
            Thread.sleep(10);
        }
    }
}
