/*
 * Tests BlogDataBase's post table both directly and through Home. The cases cover pages of ten, an
 * order that depends on Home.appOnline, upgrading a hand-built version-2 file, and how a Home load
 * merges fresh posts into cached rows. Each case starts from Support.reset and a new BlogDataBase
 * on the Robolectric application.
 */
package com.renviren.samirdadablog;

import static com.renviren.samirdadablog.Support.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The post cache's rules: pages of ten by id, and insert or update by modified date. */
@RunWith(RobolectricTestRunner.class)
public class CacheRulesTest {
    Context context;
    BlogDataBase db;

    @Before
    public void setUp() {
        Support.reset();
        context = RuntimeEnvironment.getApplication();
        db = new BlogDataBase(context);
    }

    /**
     * Keeps only a page's ids; the two other lists that getPostContent fills are thrown away.
     */
    private List<String> page(int page) {
        ArrayList<String> ids = new ArrayList<>();
        db.getPostContent(page, ids, new ArrayList<String>(), new ArrayList<String>());
        return ids;
    }

    @Test
    public void pagesAreIdRangesAscendingOnlineNewestFirstOffline() {
        for (int n = 1; n <= 23; n++) {
            db.insertPost("p" + n, "t" + n, "", "", "u" + n, "d", "m");
        }
        // With 23 rows, page 1 is p1..p10 in insert order and page 3 is the three left over,
        // p21..p23.
        assertEquals(Arrays.asList("p1", "p2", "p3", "p4", "p5", "p6", "p7", "p8", "p9", "p10"), page(1));
        assertEquals(Arrays.asList("p21", "p22", "p23"), page(3));
        Home.appOnline = false;
        // Offline, page 2 still covers rows 11..20 but lists them newest first, p20 down to p11.
        assertEquals(Arrays.asList("p20", "p19", "p18", "p17", "p16", "p15", "p14", "p13", "p12", "p11"), page(2));
    }

    @Test
    public void aVersionTwoDatabaseIsUpgradedToVersionThree() {
        db.close();
        // Replaces the database with a hand-built version-2 file holding only Latest_Post, with no
        // modified column, and Bookmark_Post. Opening it afterwards then has to run the upgrade.
        context.deleteDatabase(BlogDataBase.DATABASE_NAME);
        SQLiteDatabase old = context.openOrCreateDatabase(BlogDataBase.DATABASE_NAME, 0, null);
        old.execSQL("create table Latest_Post (id integer primary key AUTOINCREMENT ,post_id text , post_title text ,"
                + " post_imgulr text , post_content text , post_url text, post_date text )");
        old.execSQL("create table Bookmark_Post (id integer primary key AUTOINCREMENT ,post_id text , post_title text ,"
                + " post_imgulr text )");
        old.setVersion(2);
        old.close();

        BlogDataBase upgraded = new BlogDataBase(context);
        // Storing a post with a modified date and a token flag only succeeds if the upgrade
        // created the columns and table those calls write to.
        assertTrue(upgraded.insertPost("1045", "Blog post 45", "", "", "u", "d", "2026-02-15 10:00:00"));
        assertTrue(upgraded.inserttokenSend(1));
        assertEquals(1, upgraded.gettokenSend());
    }

    @Test
    public void shownPostsAreUpdatedOnlyWhenModifiedChanged() {
        String url = "http://www.blog-site.example/post-";
        // 1045 gets a stale modified date so Home's load must replace its title. 1044 gets the
        // date the load is expected to find unchanged, so its title must survive.
        db.insertPost("1045", "Old title", "", "", url + "1045/", "d", "2020-01-01 00:00:00");
        db.insertPost("1044", "Kept title", "", "", url + "1044/", "d", "2026-02-14 10:00:00");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.masonry_grid);
        waitUntil(() -> grid.getAdapter() != null);
        assertEquals("Blog post 45", db.getPostTitleLatest("Latest_Post", "1045"));
        assertEquals("Kept title", db.getPostTitleLatest("Latest_Post", "1044"));
        // Updating in place keeps the count at the 19 posts of one online page, with no duplicate
        // rows for 1045 or 1044.
        assertEquals(19, db.getOfflinePostCount());
    }
}
