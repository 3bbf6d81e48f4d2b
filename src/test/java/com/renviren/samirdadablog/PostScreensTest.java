/*
 * Robolectric tests that drive the three post screens against post 1005, which setUp stores, and
 * against the stub server whose request log Support exposes. openPost starts Webview_post the way
 * a list or a bookmark would, then idles the main looper so posted work is done before any
 * assertion. The tests check the rendered HTML and the analytics hit, the bookmark toggle and its
 * icon tint, and the comment, share and home menu actions. They also check ViewPost's image
 * caching into files and the database, and BookmarkedPost's list, click and swipe handling. Each
 * test relies on Support.reset having put the app online with an empty request log.
 */
package com.renviren.samirdadablog;

import static com.renviren.samirdadablog.Support.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens that show a stored post: Webview_post, ViewPost, BookmarkedPost. */
@RunWith(RobolectricTestRunner.class)
public class PostScreensTest {
    Context context;
    /**
     * The same helper class the screens use, so rows inserted here are what they read, and
     * bookmark changes they make can be checked here.
     */
    BlogDataBase db;

    @Before
    public void setUp() {
        // Reset first, so a request log or offline flag left by an earlier test can neither
        // satisfy nor block this test's waits.
        Support.reset();
        context = RuntimeEnvironment.getApplication();
        db = new BlogDataBase(context);
        // as GrabURL stores a post it has shown
        db.insertPost("1005", "Blog post 5", "http://www.blog-site.example/images/thumb-1005.png",
                "<p>Text of blog post 5.</p><img src=\"http://www.blog-site.example/images/inline-5.png\"/>",
                "http://www.blog-site.example/post-1005/", "2026-01-06 09:00:00", "2026-01-06 10:00:00");
    }

    /**
     * Starts Webview_post with postId as a string extra; fromBookmark adds the "frombokkmark"
     * flag, the same key BookmarkedPost sets, as B1 checks.
     */
    private Webview_post openPost(boolean fromBookmark) {
        Intent intent = new Intent(context, Webview_post.class).putExtra("postId", "1005");
        if (fromBookmark) {
            intent.putExtra("frombokkmark", true);
        }
        Webview_post post = Robolectric.buildActivity(Webview_post.class, intent).setup().get();
        // setup() runs the lifecycle up to resumed; idling then runs work posted to the main
        // thread, so the WebView content and the options menu are in place.
        shadowOf(Looper.getMainLooper()).idle();
        return post;
    }

    @Test
    public void P1_showsThePostWithFontSliderAndSendsScreenView() {
        Webview_post post = openPost(false);
        // Reads the HTML the activity passed to loadDataWithBaseURL: the stored content wrapped
        // with the title as an h2 and a range input for the font size.
        String html = shadowOf((WebView) post.findViewById(R.id.webview1)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h2>Blog post 5</h2>"));
        assertTrue(html.contains("<p>Text of blog post 5.</p>"));
        assertTrue(html.contains("id=\"id_input_range\""));
        Tracker tracker = ((SamirsinhBlogApp) post.getApplication()).getDefaultTracker();
        // The last recorded hit is the screen view sent on opening, named "Post-" plus the title,
        // e.g. "Post-Blog post 5".
        Map<String, String> hit = tracker.hits.get(tracker.hits.size() - 1);
        assertEquals("Post-Blog post 5", hit.get("&cd"));
        assertEquals("screenview", hit.get("&t"));
    }

    @Test
    public void P2_bookmarkTogglesBothWays() {
        Webview_post post = openPost(false);
        Menu menu = shadowOf(post).getOptionsMenu();
        // Not bookmarked yet, so the bookmark icon is tinted white.
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP), menu.getItem(0).getIcon().getColorFilter());

        // The first click adds the bookmark: a toast, a database row, and the icon tint changes to
        // rgb(27, 205, 183).
        shadowOf(post).clickMenuItem(R.id.action_bookmark);
        assertEquals("Bookmarked Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(db.isPostIdBookmarked("1005"));
        assertEquals(new PorterDuffColorFilter(Color.rgb(27, 205, 183), PorterDuff.Mode.SRC_ATOP),
                menu.getItem(0).getIcon().getColorFilter());

        // A second click on the same item removes the bookmark, so the action toggles rather than
        // only adding.
        shadowOf(post).clickMenuItem(R.id.action_bookmark);
        assertEquals("Bookmark Removed", ShadowToast.getTextOfLatestToast());
        assertFalse(db.isPostIdBookmarked("1005"));
    }

    @Test
    public void P2_commentShareAndHome() {
        Webview_post post = openPost(false);
        shadowOf(post).clickMenuItem(R.id.action_Comment);
        Intent comments = shadowOf(post).getNextStartedActivity();
        assertEquals(CommentsPage.class.getName(), comments.getComponent().getClassName());
        // CommentsPage gets the id as an int extra, 1005, although this screen received it as the
        // string "1005".
        assertEquals(1005, comments.getIntExtra("postId", 0));

        shadowOf(post).clickMenuItem(R.id.action_Share);
        // Share goes through a chooser; the ACTION_SEND intent sits in its EXTRA_INTENT and
        // carries the post's stored URL as text.
        Intent chooser = shadowOf(post).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://www.blog-site.example/post-1005/", share.getStringExtra(Intent.EXTRA_TEXT));

        // The home item closes this screen.
        shadowOf(post).clickMenuItem(R.id.action_home);
        assertTrue(post.isFinishing());
    }

    @Test
    public void V1_showsThePostWithItsImagesCached() {
        ViewPost view = Robolectric.buildActivity(ViewPost.class,
                new Intent(context, ViewPost.class).putExtra("postId", "1005")).setup().get();
        TextView text = view.findViewById(R.id.textViewPost);
        // Images load off the main thread; the wait ends once the content's single img has become
        // an ImageSpan holding a BitmapDrawable, that is, once the download has finished.
        waitUntil(() -> {
            ImageSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.getText().length(), ImageSpan.class);
            return spans.length == 1 && spans[0].getDrawable() instanceof BitmapDrawable;
        });
        assertTrue(text.getText().toString().contains("Text of blog post 5."));
        assertNotEquals("", db.getImagePath("/www.blog-site.example_images_inline-5.png"));
    }

    @Test
    public void V1_imagesOfOnePostKeepApartAndOnlySavedOnesAreCached() {
        String blog = "http://www.blog-site.example";
        // Two images whose URLs differ only in the month folder, so both end in photo.png and must
        // not share one cache entry.
        db.insertPost("1099", "Two photos", "", "<img src=\"" + blog + "/2026/01/photo.png\"/><img src=\""
                + blog + "/2026/02/photo.png\"/>", blog + "/post-1099/", "d", "m");
        // the first photo's file can't be written: a folder is in its place
        assertTrue(new File(context.getApplicationInfo().dataDir, "www.blog-site.example_2026_01_photo.png").mkdirs());
        // Opening the post starts both downloads; only the second can be written.
        Robolectric.buildActivity(ViewPost.class, new Intent(context, ViewPost.class).putExtra("postId", "1099")).setup();
        // the second file of the same name is fetched and kept as its own image
        waitUntil(() -> !db.getImagePath("/www.blog-site.example_2026_02_photo.png").equals(""));
        // the failed save is not recorded as a cached image
        assertEquals("", db.getImagePath("/www.blog-site.example_2026_01_photo.png"));
    }

    @Test
    public void B1_listsBookmarksOpensAndSwipesThemAway() throws Exception {
        // A thumbnail URL with a query string, to check that it is requested unchanged.
        db.insertBookmarkPost("Bookmark_Post", "1005", "Blog post 5", "http://www.blog-site.example/images/thumb-1005.png?w=150");
        db.insertBookmarkPost("Bookmark_Post", "1006", "Blog post 6", "http://www.blog-site.example/images/thumb-1006.png");
        // The screen reads the Bookmark_Post rows when it is created.
        BookmarkedPost screen = Robolectric.buildActivity(BookmarkedPost.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.card_recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // A ViewHolder exists only after layout, which the idle above lets happen.
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Blog post 5", ((BookmarkDataAdapter.MasonryView) first).textView.getText().toString());
        // the thumbnail's query string reaches the server as one
        waitUntil(() -> Support.requested("www.blog-site.example/images/thumb-1005.png?w=150"));

        // Clicking a card reopens the post in Webview_post with the bookmark flag set.
        first.itemView.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Webview_post.class.getName(), next.getComponent().getClassName());
        assertEquals("1005", next.getStringExtra("postId"));
        assertTrue(next.getBooleanExtra("frombokkmark", false));

        // the swipe callback that BookmarkedPost attached, as ItemTouchHelper calls it
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        // ItemTouchHelper keeps its callback in a private field; reflection reaches it, so the
        // swipe can be driven directly without simulating touch events.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) callback.get(helper);
        // A left swipe removes the card from the adapter and the bookmark from the database.
        swipe.onSwiped(first, ItemTouchHelper.LEFT);
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(db.isPostIdBookmarked("1005"));
        // Idle so the list lays out again and position 0 now holds the remaining card.
        shadowOf(Looper.getMainLooper()).idle();
        // A right swipe removes a card too, so both directions delete.
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(db.isPostIdBookmarked("1006"));
    }
}
