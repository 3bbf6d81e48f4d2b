/*
 * Robolectric tests for VideoGallary's paged table of channel videos and for PlayVideo, run
 * against the stub server's listing of 45 videos. open() builds the gallery and waits for the
 * first page's 20 rows; title() reads the title cell of a row and pageLabel() reads the " n/total"
 * label. The tests page forward and back, search, refresh, reach the end of the pages, and check
 * the extras a tapped row passes to PlayVideo. PlayVideo embeds the video by its id.
 */
package com.renviren.samirdadablog;

import static com.renviren.samirdadablog.Support.requested;
import static com.renviren.samirdadablog.Support.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** VideoGallary (the channel's videos) and PlayVideo. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Set by open() for each test and read by the helpers.
     */
    VideoGallary videos;
    TableLayout table;

    @Before
    public void setUp() {
        Support.reset();
    }

    private void open() {
        videos = Robolectric.buildActivity(VideoGallary.class).setup().get();
        table = videos.findViewById(R.id.TableLayout_2Video);
        // Rows are added asynchronously; 20 is the page size.
        waitUntil(() -> table.getChildCount() == 20);
    }

    private String title(int row) {
        // Cell 1 of each TableRow is the title TextView.
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(1)).getText().toString();
    }

    private String pageLabel() {
        return ((TextView) videos.findViewById(R.id.txtViewPageNumVideo1)).getText().toString();
    }

    @Test
    public void Y1_listsPagesSearchesRefreshesAndOpensAVideo() {
        open();
        assertEquals("Bhajan 45", title(0));
        // The label has a leading space: " 1/3" for 45 videos at 20 a page.
        assertEquals(" 1/3", pageLabel());
        // The channel id placeholder is sent as it stands.
        assertTrue(requested("channelId=YOUR_CHANNEL_ID"));

        videos.findViewById(R.id.buttonnextVideo).performClick();
        // Waiting for the first title to change guards against reading the old page before the new
        // one replaces it; page 2 starts 20 below 45, at Bhajan 25.
        waitUntil(() -> table.getChildCount() > 0 && title(0).equals("Bhajan 25"));
        assertEquals(" 2/3", pageLabel());
        videos.findViewById(R.id.buttonprevVideo).performClick();
        waitUntil(() -> table.getChildCount() > 0 && title(0).equals("Bhajan 45"));

        ((TextView) videos.findViewById(R.id.txtVideoSearch)).setText("discourse 4");
        // A search sends order=relevance and shows 4 matches, with "Discourse 44" first.
        videos.findViewById(R.id.buttonSearch).performClick();
        waitUntil(() -> table.getChildCount() == 4);
        assertEquals("Discourse 44", title(0));
        assertTrue(requested("order=relevance"));

        // Refresh returns to the unfiltered first page.
        shadowOf(videos).clickMenuItem(R.id.action_refresh1);
        waitUntil(() -> table.getChildCount() == 20);
        assertEquals("Bhajan 45", title(0));

        // Row 1 is Discourse 44; tapping it passes the video id, the title and the date as
        // "dd-MM-yyyy" extras.
        table.getChildAt(1).performClick();
        Intent next = shadowOf(videos).getNextStartedActivity();
        assertEquals(PlayVideo.class.getName(), next.getComponent().getClassName());
        assertEquals("vid44", next.getStringExtra("strUrl"));
        assertEquals("Discourse 44", next.getStringExtra("strDescription"));
        assertEquals("14-02-2026", next.getStringExtra("strPublish"));
    }

    @Test
    public void Y1_endOfPagesSaysNoMoreVideosUntilANewSearch() {
        open();
        // 45 videos, 20 a page
        videos.findViewById(R.id.buttonnextVideo).performClick();
        waitUntil(() -> table.getChildCount() == 20 && title(0).equals("Bhajan 25"));
        videos.findViewById(R.id.buttonnextVideo).performClick();
        // The third page holds the remaining 5 of 45 videos.
        waitUntil(() -> table.getChildCount() == 5);
        assertEquals(" 3/3", pageLabel());
        // One more "next" shows a toast and disables the button.
        videos.findViewById(R.id.buttonnextVideo).performClick();
        assertEquals("No More Videos", ShadowToast.getTextOfLatestToast());
        assertTrue(!videos.findViewById(R.id.buttonnextVideo).isEnabled());

        ((TextView) videos.findViewById(R.id.txtVideoSearch)).setText("discourse 4");
        // A new search resets paging and enables the next button again.
        videos.findViewById(R.id.buttonSearch).performClick();
        waitUntil(() -> table.getChildCount() == 4);
        assertTrue(videos.findViewById(R.id.buttonnextVideo).isEnabled());
    }

    @Test
    public void Y2_playsTheVideoUnderItsTitleAndDate() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideo.class).putExtra("strUrl", "vid44")
                .putExtra("strDescription", "Discourse 44").putExtra("strPublish", "14-02-2026");
        PlayVideo play = Robolectric.buildActivity(PlayVideo.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Discourse 44", ((TextView) play.findViewById(R.id.txtVideoTitle)).getText().toString());
        assertEquals("14-02-2026", ((TextView) play.findViewById(R.id.txtVideoPublish)).getText().toString());
        // PlayVideo builds the YouTube embed URL from the id and loads it.
        assertEquals("https://www.youtube.com/embed/vid44",
                shadowOf((WebView) play.findViewById(R.id.webviewVideo)).getLastLoadedUrl());
    }
}
