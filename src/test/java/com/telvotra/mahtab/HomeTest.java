/*
 * Robolectric tests for the home screen and the screens reached from it: age-group filtering, the
 * new-items dialog, theme colours, the guided tour, contact links and the book font setting. Each
 * test seeds shared preferences through prefs(), opens an activity with launch(), follows the
 * activities it starts with next(), and polls asynchronous loading with waitFor(). List sizes are
 * read with count(), so the expected numbers come from the backend catalog the tests run against.
 */
package com.telvotra.mahtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import ir.fandoghestan.mahtab.R;

public class HomeTest extends AppTestBase {

    @Test
    public void homeListsOnlyTheStoredAgeGroups() throws Exception {
        // A stored age group of 1 limits every home list to books and videos of that group, so
        // each list has at most two items.
        prefs().edit().putInt("ageGroupNumber", 1).apply();
        Home home = (Home) launch(Home.class);
        // Waits on the news list, the last one checked, before the counts are read.
        waitFor(() -> count(home, R.id.rcvHomeNews) >= 0);
        assertEquals(1, count(home, R.id.rcvHomeSuggestion));
        assertEquals(2, count(home, R.id.rcvHomePopular));
        assertEquals(2, count(home, R.id.rcvHomeNews));

        // The value is read digit by digit, as the filter screen writes it, so 42 selects groups 4
        // and 2 and the lists grow.
        prefs().edit().putInt("ageGroupNumber", 42).apply();
        Home other = (Home) launch(Home.class);
        waitFor(() -> count(other, R.id.rcvHomeNews) >= 0);
        assertEquals(2, count(other, R.id.rcvHomeSuggestion));
        assertEquals(3, count(other, R.id.rcvHomePopular));
    }

    @Test
    public void newItemsDialogOpensNewStoriesAndItsItemsComeBackToIt() throws Exception {
        // A stored lastTime makes Home count the items newer than it and offer them in a dialog on
        // launch.
        prefs().edit().putString("lastTime", "1600000000").apply();
        Home home = (Home) launch(Home.class);
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.btnDialogHomeNewStories) != null);
        // The two buttons show the counts as text: four new stories and three new videos.
        assertEquals("4", ((Button) dialog().findViewById(R.id.btnDialogHomeNewStories)).getText().toString());
        assertEquals("3", ((Button) dialog().findViewById(R.id.btnDialogHomeNewVideos)).getText().toString());
        dialog().findViewById(R.id.btnDialogHomeShowNewStories).performClick();

        NewStories news = next(NewStories.class);
        waitFor(() -> count(news, R.id.rcvActiveVideo) >= 0);
        assertEquals(4, count(news, R.id.rcvActiveBook));
        assertEquals(3, count(news, R.id.rcvActiveVideo));
        tapItem(news, R.id.rcvActiveBook, 0);
        StoryInformation information = next(StoryInformation.class);
        // The first new book in the list is story 3, so tapping position 0 must pass index 3 on.
        assertEquals(3, information.storyIndex);
        // Going back must return to NewStories with the same lastTime extra so the list can be
        // rebuilt from the same cut-off.
        information.onBackPressed();
        assertEquals("1600000000", next(NewStories.class).getIntent().getStringExtra("lastTime"));
    }

    @Test
    public void chosenThemeColoursHome() throws Exception {
        SwitchTheme themes = (SwitchTheme) launch(SwitchTheme.class);
        waitFor(() -> count(themes, R.id.rcvSwitchSuggestion) == 3);
        // Position 1 is the second of the three suggested themes, and its id is stored as the
        // string "2".
        tapItem(themes, R.id.rcvSwitchSuggestion, 1);
        assertEquals("2", prefs().getString("selectedThemeId", ""));
        // Home reads the saved theme id at launch and paints its suggestion strip and parent
        // layout with that theme's two colours.
        Home home = (Home) launch(Home.class);
        assertEquals(Color.parseColor("#ff8a65"), ((ColorDrawable) home.findViewById(R.id.lytHomeSuggestion).getBackground()).getColor());
        assertEquals(Color.parseColor("#4fc3f7"), ((ColorDrawable) home.findViewById(R.id.lytMainParent).getBackground()).getColor());
    }

    @Test
    public void ageGroupFilterFlipsAndKeepsAtLeastOneGroup() throws Exception {
        // Opened with the default preferences, so every group starts selected.
        FilterAgeGroup filter = (FilterAgeGroup) launch(FilterAgeGroup.class);
        // Deselecting group 1 drops its digit from the stored number, hides its check mark and
        // flips the card with a 3D rotation.
        filter.lytFilterAgeParent1.performClick();
        assertEquals(234, prefs().getInt("ageGroupNumber", 0));
        assertEquals(View.GONE, filter.txtFilterAgeCheck1.getVisibility());
        assertTrue(filter.lytFilterAgeParent1.getAnimation() instanceof Rotate3dAnimation);
        // Selecting again appends the digit at the end, 234 becoming 2341, so the digits keep the
        // order of selection.
        filter.lytFilterAgeParent1.performClick();
        assertEquals(2341, prefs().getInt("ageGroupNumber", 0));

        // With only group 3 stored, group 1's check mark is hidden from the start.
        prefs().edit().putInt("ageGroupNumber", 3).apply();
        FilterAgeGroup single = (FilterAgeGroup) launch(FilterAgeGroup.class);
        assertEquals(View.GONE, single.txtFilterAgeCheck1.getVisibility());
        // Deselecting the last group is refused with a toast and leaves the stored value at 3.
        single.lytFilterAgeParent3.performClick();
        assertEquals("حداقل باید یک گروه سنی را انتخاب کنید!", toast());
        assertEquals(3, prefs().getInt("ageGroupNumber", 0));
    }

    @Test
    public void guidedTourStepsThroughItsFiveTexts() throws Exception {
        Introduction tour = (Introduction) launch(Introduction.class);
        // The first text appears after a delay, so the steps start only once it is visible.
        waitFor(() -> tour.txtHomeIntroGuideText1.getVisibility() == View.VISIBLE);
        List<ShadowMediaPlayer> dings = playersCreated();
        TextView[] texts = {tour.txtHomeIntroGuideText1, tour.txtHomeIntroGuideText2, tour.txtHomeIntroGuideText3,
                tour.txtHomeIntroGuideText4, tour.txtHomeIntroGuideText5};
        // Each next click shows the text of the new step and makes the previous one INVISIBLE, so
        // it keeps its place in the layout; step 5 shows index 4 and hides index 3.
        for (int step = 2; step <= 5; step++) {
            tour.fabHomeIntroNextStep.performClick();
            assertEquals(View.VISIBLE, texts[step - 1].getVisibility());
            assertEquals(View.INVISIBLE, texts[step - 2].getVisibility());
        }
        // On the last step the next button is hidden.
        assertEquals(View.INVISIBLE, tour.fabHomeIntroNextStep.getVisibility());
        tour.fabHomeIntroPreviousStep.performClick();
        assertEquals(View.VISIBLE, texts[3].getVisibility());
        // The tour plays a sound on its steps; five players must have been created, and every one
        // of them released.
        waitFor(() -> dings.size() == 5 && allReleased(dings));
    }

    @Test
    public void contactLinksOpenTheirPages() throws Exception {
        ContactUs contact = (ContactUs) launch(ContactUs.class);
        // Both arrays are matched by index, so the order of the links and of their expected pages
        // must agree.
        int[] links = {R.id.lytContactUsWebsite, R.id.btnContactUsCareerOpportunity, R.id.btnContactUsCareerInstagram, R.id.btnContactUsRate};
        String[] pages = {"http://publisher.example", "http://publisher.example/jobs", "http://instagram.com/publisher_account",
                "bazaar://details?id=ir.fandoghestan.mahtab"};
        for (int i = 0; i < links.length; i++) {
            contact.findViewById(links[i]).performClick();
            Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(pages[i], sent.getDataString());
            // The first three links open their page with ACTION_VIEW, while the rating link sends
            // the store details URI with ACTION_EDIT.
            assertEquals(i < 3 ? Intent.ACTION_VIEW : Intent.ACTION_EDIT, sent.getAction());
        }
    }

    @Test
    public void bookFontChoiceIsReadByBothReadersAndShowAfterActivationIsSaved() throws Exception {
        AccountSetting settings = (AccountSetting) launch(AccountSetting.class);
        settings.findViewById(R.id.btnAccountSettingChangeFont).performClick();
        ((RadioGroup) dialog().findViewById(R.id.rdgChangeFont)).check(R.id.rdbChangeFontCaramel);
        dialog().findViewById(R.id.btnChangeFontOk).performClick();
        ((android.widget.CompoundButton) settings.findViewById(R.id.schAccountSettingShowAfterActivation)).setChecked(false);
        assertEquals(false, prefs().getBoolean("showAfterActivation", true));

        // Both readers take the saved font at launch, the newer one into its Persian font field.
        assertEquals(R.font.caramel_bold, ((ShowStory) launch(ShowStory.class, "storyIndex", 1)).fontId);
        assertEquals(R.font.caramel_bold, ((ShowStory2) launch(ShowStory2.class, "storyIndex", 1)).faFontId);
        // Reopening the dialog must preselect the font that was saved.
        settings.findViewById(R.id.btnAccountSettingChangeFont).performClick();
        assertEquals(R.id.rdbChangeFontCaramel, ((RadioGroup) dialog().findViewById(R.id.rdgChangeFont)).getCheckedRadioButtonId());
    }
}
