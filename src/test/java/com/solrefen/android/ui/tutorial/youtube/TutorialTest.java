/*
 * Tests the tutorial's video list. A playlist-shaped JSON file is written to a temp file and its
 * URI stored as the feed address, and async tasks run inline. The tutorial button leads to
 * VideoChannelActivity. That list must drop the item without a video id, expand a row on the first
 * tap and open its video on the second.
 */
package com.solrefen.android.ui.tutorial.youtube;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrefen.android.ViewIds;
import com.solrefen.android.ui.tutorial.TutorialActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import com.solrefen.android.EngineStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The tutorial and its list of videos. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    @After
    public void engineSettles() throws Exception {
        EngineStart.await();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theTutorialListsTheVideosOfTheFeed() throws Exception {
        File feed = File.createTempFile("playlist", ".json");
        feed.deleteOnExit();
        // The middle item has no contentDetails, so it has no video id.
        Files.write(feed.toPath(), ("{\"items\": ["
                + "{\"snippet\": {\"title\": \"Swipe to type\", \"description\": \"One stroke a word\"}, \"contentDetails\": {\"videoId\": \"v1\"}},"
                + "{\"snippet\": {\"title\": \"Private video\"}},"
                + "{\"snippet\": {\"title\": \"Themes\", \"description\": \"Pick a look\"}, \"contentDetails\": {\"videoId\": \"v2\"}}]}").getBytes("UTF-8"));
        // The video list reads its feed address from this default preference; a file URI keeps the
        // load local.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("video_feed_url", feed.toURI().toString()).commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/com.android.inputmethod.latin.LatinIME");
        // Running async tasks inline makes the feed load finish during setup, before the list is
        // checked.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ArrayList<View> button = new ArrayList<View>();
        tutorial.getWindow().getDecorView().findViewsWithText(button, "Watch the tutorial videos", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        Intent toVideos = shadowOf(tutorial).getNextStartedActivity();
        VideoChannelActivity videos = Robolectric.buildActivity(VideoChannelActivity.class, toVideos).setup().get();
        // Idling the main looper delivers the loaded items to the list.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = videos.getListView();
        assertEquals(2, list.getAdapter().getCount()); // the entry without its video is left out
        // Position 1 is the third feed item, because the item without a video was dropped.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Themes", ((TextView) row.findViewById(ViewIds.videoTitle)).getText().toString());

        shadowOf(list).performItemClick(1); // shows it all; a second tap plays it
        shadowOf(list).performItemClick(1);
        // The second tap opens the watch page for the row's video id.
        assertEquals("https://www.youtube.com/watch?v=v2", shadowOf(videos).getNextStartedActivity().getDataString());
    }
}
