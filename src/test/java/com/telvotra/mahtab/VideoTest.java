/*
 * Robolectric tests of the video screens, each starting with signUp("Sara"). One test opens video
 * 3's information screen and checks its name, gem count, dubber and age group. The other opens
 * video 1, confirms the activation dialog, checks the URL handed to the player, and then expects
 * that video in the second tab of the active list.
 */
package com.telvotra.mahtab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;

import ir.fandoghestan.mahtab.R;

public class VideoTest extends AppTestBase {

    @Test
    public void detailsShowTheVideo() throws Exception {
        signUp("Sara");
        VideoInformation information = (VideoInformation) launch(VideoInformation.class, "videoId", 3);
        // Waiting for a non-empty name keeps the asserts from reading the screen before its data
        // has been filled in.
        waitFor(() -> information.txtVideoInformationName.getText().length() > 0);
        assertEquals("ماجرای دریا", information.txtVideoInformationName.getText().toString());
        assertEquals("6", information.txtVideoInformationGem.getText().toString());
        assertEquals(View.VISIBLE, information.lytVideoInformationDubber.getVisibility());
        assertEquals("گروه دوبله مهتاب", information.tatVideoInformationDubber.getText().toString());
        assertEquals("نوجوان", information.txtStoryInformationAgeGroup.getText().toString());
    }

    @Test
    public void freeVideoActivatesAndPlaysItsUrl() throws Exception {
        signUp("Sara");
        VideoInformation information = (VideoInformation) launch(VideoInformation.class, "videoId", 1);
        waitFor(() -> information.txtVideoInformationName.getText().length() > 0);
        information.btnVideoInformationShowVideo.performClick();
        // The show button raises the activation dialog, and this confirms it; ShowVideo is
        // expected next only after that.
        information.activationDialog.findViewById(R.id.btnActivationStoryPositive).performClick();
        ShowVideo video = next(ShowVideo.class);
        waitFor(() -> video.vdvShowAnimationMain != null);
        assertEquals("http://fandoghestan.ir/uploads/vidio/1.mp4", shadowOf(video.vdvShowAnimationMain).getVideoURIString());

        ActiveList active = (ActiveList) launch(ActiveList.class);
        ((android.widget.TabHost) active.findViewById(R.id.tabhost)).setCurrentTab(1);
        waitFor(() -> count(active, R.id.rcvActiveVideo) == 1);
    }
}
