/*
 * Robolectric tests that start AboutMe and Setting and check what they show and what they leave in
 * storage. setUp calls Support.reset before each case. Requests are checked through
 * Support.requested, and the offline case is switched on with Support.offline. waitUntil polls
 * because AboutMe loads its page on a background task.
 */
package com.renviren.samirdadablog;

import static com.renviren.samirdadablog.Support.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** AboutMe (the blog's pages) and Setting (clearing the offline data). */
@RunWith(RobolectricTestRunner.class)
public class AboutAndSettingTest {
    Context context;

    @Before
    public void setUp() {
        Support.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void A1_showsTheBlogPageItIsGiven() {
        AboutMe about = Robolectric.buildActivity(AboutMe.class,
                new Intent(context, AboutMe.class).putExtra("postId", "6")).setup().get();
        // The title is set only after a parsed answer, so seeing "My Mentor" shows the whole fetch
        // finished before the WebView data is checked.
        waitUntil(() -> about.getSupportActionBar().getTitle() != null
                && about.getSupportActionBar().getTitle().toString().equals("My Mentor"));
        // The shadow returns what AboutMe passed to loadDataWithBaseURL, which is the
        // content.rendered field unchanged.
        assertEquals("<p>My Mentor of the blog.</p>",
                Shadows.shadowOf((WebView) about.findViewById(R.id.webviewAbout)).getLastLoadDataWithBaseURL().data);
        assertTrue(Support.requested("json=get_post&post_id=6"));
    }

    @Test
    public void A1_offlineSaysSo() {
        Support.offline(true);
        Robolectric.buildActivity(AboutMe.class, new Intent(context, AboutMe.class).putExtra("postId", "2")).setup();
        // Offline, AboutMe toasts instead of parsing, so waiting for this exact text proves the
        // offline branch ran.
        waitUntil(() -> "You are offline , to see latest post connect to internet".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void S1_clearsCachedPostsAndImages() throws Exception {
        BlogDataBase db = new BlogDataBase(context);
        // One cached post plus a real empty file, recorded under "/thumb-1005.png", the
        // leading-slash key form AlbumCache stores. The clear then has both a row and a file to
        // remove.
        db.insertPost("1005", "Blog post 5", "", "<p>Text</p>", "http://www.blog-site.example/post-1005/", "d", "m");
        File image = new File(context.getApplicationInfo().dataDir, "thumb-1005.png");
        new FileOutputStream(image).close();
        db.setImagePath("/thumb-1005.png", image.getPath());

        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        // The click handler runs synchronously, so the toast, the deleted file and the empty
        // tables can be asserted right away.
        setting.findViewById(R.id.buttonClearOffline).performClick();
        assertEquals("Offline data cleared", ShadowToast.getTextOfLatestToast());
        assertFalse(image.exists());
        assertEquals(0, db.getOfflinePostCount());
        // A false result from getAllImagePath is taken to mean the image table is empty.
        assertFalse(db.getAllImagePath(new ArrayList<String>()));
    }
}
