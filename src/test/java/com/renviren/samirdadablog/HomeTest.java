/*
 * Robolectric tests of Home, the main screen. They cover the grid of latest posts and its cache,
 * paging and go-to, refresh by menu and by pull, and offline reading. They also cover the drawer's
 * categories and language filter, search, links and notifications that open a post, the splash and
 * help dialogs, back handling, menu navigation and the repeating notification alarm. start builds
 * Home and waits for both the grid's adapter and the drawer menu; load treats a newly set grid
 * adapter as the end of a load.
 */
package com.renviren.samirdadablog;

import static com.renviren.samirdadablog.Support.requested;
import static com.renviren.samirdadablog.Support.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    Home home;
    RecyclerView grid;

    @Before
    public void setUp() {
        Support.reset();
    }

    private void start(Intent intent) {
        home = Robolectric.buildActivity(Home.class, intent).setup().get();
        grid = home.findViewById(R.id.masonry_grid);
        // Waits for both the posts and the drawer categories, which fill in separately.
        waitUntil(() -> grid.getAdapter() != null && home.navigationView.getMenu().size() > 0);
    }

    private void start() {
        start(new Intent(RuntimeEnvironment.getApplication(), Home.class));
    }

    /** Runs the action and waits for the grid to get its next adapter. */
    private List<String> load(Runnable action) {
        // Home sets a new adapter for each load, so an adapter that differs from the one before
        // marks the action's load as finished.
        RecyclerView.Adapter<?> before = grid.getAdapter();
        action.run();
        waitUntil(() -> grid.getAdapter() != before);
        // strPostTitle holds the adapter's titles in display order.
        return ((MasonryAdapter) grid.getAdapter()).strPostTitle;
    }

    private String pageLabel() {
        return ((TextView) home.findViewById(R.id.txtViewPageNum)).getText().toString();
    }

    private String title() {
        return home.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void H1_latestPostsAreShownAndCached() {
        start();
        List<String> titles = ((MasonryAdapter) grid.getAdapter()).strPostTitle;
        // Online pages hold 19 posts, newest first: 19 + 19 + 7 = 45 posts give the label 1/3.
        assertEquals(19, titles.size());
        assertEquals("Blog post 45", titles.get(0));
        assertEquals("1/3", pageLabel());
        BlogDataBase db = new BlogDataBase(home);
        // Every shown post is also written to the offline cache, 19 rows.
        assertEquals(19, db.getOfflinePostCount());
        assertEquals("Blog post 45", db.getPostTitleLatest("Latest_Post", "1045"));
    }

    @Test
    public void H2_pagingNextPreviousAndGoTo() {
        start();
        // Page 2 starts at post 26, which is 19 below post 45.
        assertEquals("Blog post 26", load(() -> home.findViewById(R.id.buttonnext).performClick()).get(0));
        assertEquals("2/3", pageLabel());
        assertEquals("Blog post 45", load(() -> home.findViewById(R.id.buttonprev).performClick()).get(0));
        assertEquals("1/3", pageLabel());
        TextView pageNum = home.findViewById(R.id.txtPageNum);
        // Going to page 3 gives the 7 posts left from 45 after two pages of 19.
        assertEquals(7, load(() -> {
            pageNum.setText("3");
            home.findViewById(R.id.buttongoto).performClick();
        }).size());
        assertEquals("3/3", pageLabel());
    }

    @Test
    public void H2_goToIgnoresEmptyAndOutOfRangePages() {
        start();
        // Clearing the recorded requests first means any get_recent_posts found later came from
        // these clicks.
        Support.requests().clear();
        // Empty text, 0 and 4 (one past the 3 pages) must each be ignored: the label stays 1/3 and
        // nothing is requested.
        for (String page : new String[]{"", "0", "4"}) {
            ((TextView) home.findViewById(R.id.txtPageNum)).setText(page);
            home.findViewById(R.id.buttongoto).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("1/3", pageLabel());
        assertFalse(requested("get_recent_posts"));
    }

    @Test
    public void H3_refreshReloadsFirstPageAndResetsTitle() {
        start();
        // Drawer item 741 is a category; picking it changes the title, so refresh can be seen
        // resetting it.
        load(() -> home.navigationView.getMenu().performIdentifierAction(741, 0));
        assertEquals("Dr. Nikola Tesla", title());
        // Refresh reloads page 1 of the latest posts and puts the app title back.
        List<String> titles = load(() -> shadowOf(home).clickMenuItem(R.id.action_refresh));
        assertEquals("Blog post 45", titles.get(0));
        assertEquals("Samirdada Blog", title());
        assertEquals("1/3", pageLabel());
    }

    @Test
    public void H3_pullToRefreshReloadsFirstPage() throws Exception {
        start();
        load(() -> home.findViewById(R.id.buttonnext).performClick());
        // the listener SwipeRefreshLayout calls when a pull ends (the host draws no frames to end one)
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener listener = (SwipeRefreshLayout.OnRefreshListener)
                field.get(home.findViewById(R.id.activity_main_swipe_refresh_layout));
        // Starting from page 2 shows that the pull returns to page 1 and its label.
        assertEquals("Blog post 45", load(listener::onRefresh).get(0));
        assertEquals("1/3", pageLabel());
    }

    @Test
    public void H4_offlineShowsCachedPostsNewestFirst() {
        start();
        // Going offline after an online start leaves the 19 cached posts, so the refresh reads
        // from the database.
        Support.offline(true);
        List<String> titles = load(() -> shadowOf(home).clickMenuItem(R.id.action_refresh));
        assertFalse(Home.appOnline);
        // Offline page 1 covers cache rows 1..10, which hold posts 45 down to 36, and lists them
        // by id descending. Post 36 therefore comes first and 45 last, and 19 rows give 2 pages.
        assertEquals(10, titles.size());
        assertEquals("Blog post 36", titles.get(0));
        assertEquals("Blog post 45", titles.get(9));
        assertEquals("1/2", pageLabel());
    }

    @Test
    public void H5_drawerListsCategoriesAndLoadsTheChosenOne() {
        start();
        Menu menu = home.navigationView.getMenu();
        // The first item is the language filter entry; the other three are the blog's categories.
        assertEquals(Arrays.asList("Filter by Language", "Current Affairs", "Dr. Nikola Tesla", "Shree Saisatcharit"),
                Arrays.asList(menu.getItem(0).getTitle().toString(), menu.getItem(1).getTitle().toString(),
                        menu.getItem(2).getTitle().toString(), menu.getItem(3).getTitle().toString()));
        assertEquals(4, menu.size());
        // Picking category 28 requests its first page sized 19; the category holds 15 posts.
        List<String> titles = load(() -> menu.performIdentifierAction(28, 0));
        assertTrue(requested("get_category_posts&id=28&count=19&page=1"));
        assertEquals("Blog post 45", titles.get(0));
        assertEquals(15, titles.size());
    }

    @Test
    public void H5_languageFilterUsesTheLanguageCategoryIds() {
        start();
        int[] ids = {R.id.rdBtnMr, R.id.rdBtnHi, R.id.rdBtnEn};
        String[] categories = {"32", "37", "4575"};
        String[] names = {"Marathi", "Hindi", "English"};
        for (int i = 0; i < ids.length; i++) {
            // Item 0 opens the language dialog; each pass picks one radio button and confirms it.
            home.navigationView.getMenu().performIdentifierAction(0, 0);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((RadioButton) dialog.findViewById(ids[i])).setChecked(true);
            load(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
            // Marathi, Hindi and English map to category ids 32, 37 and 4575. The trailing & keeps
            // 32 from matching a longer id.
            assertTrue(requested("get_category_posts&id=" + categories[i] + "&"));
            assertEquals(names[i], title());
        }
    }

    @Test
    public void H5_offlineDrawerFallsBackToStoredThenBuiltInCategories() {
        Support.offline(true);
        start();
        Menu menu = home.navigationView.getMenu();
        // Offline with no stored categories, the drawer shows the filter item plus each entry of
        // Categories_Offline.catId.
        assertEquals(1 + Categories_Offline.catId.length, menu.size());
        assertEquals("Current Affairs", menu.getItem(1).getTitle().toString());

        BlogDataBase db = new BlogDataBase(home);
        // Once one category is stored, a new start uses it instead of the built-in list: the
        // filter item plus one.
        db.truncateCategories();
        db.insertCategories(99, "Stored Category");
        start();
        assertEquals(2, home.navigationView.getMenu().size());
        assertEquals("Stored Category", home.navigationView.getMenu().getItem(1).getTitle().toString());
    }

    @Test
    public void H6_refreshCategoriesChecksTheConnection() {
        start();
        ViewGroup header = (ViewGroup) home.navigationView.getHeaderView(0);
        Support.requests().clear();
        // The header's second child refreshes the categories. Online, it checks the connection
        // against a public page before requesting the categories.
        header.getChildAt(1).performClick();
        waitUntil(() -> requested("wp/v2/categories"));
        assertTrue(requested("GET www.google.co.in/"));

        Support.offline(true);
        header.getChildAt(1).performClick();
        // Offline, the same click only toasts.
        waitUntil(() -> "You are offline , to see latest post connect to internet".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void H7_searchLoadsTheResults() {
        start();
        // Submitting the query requests page 1 with 10 results.
        List<String> titles = load(() -> home.searchView.setQuery("post 4", true));
        assertTrue(requested("get_search_results&search=post+4&count=10&page=1"));
        // Every title containing "post 4": posts 45 down to 40, then post 4.
        assertEquals(Arrays.asList("Blog post 45", "Blog post 44", "Blog post 43", "Blog post 42", "Blog post 41",
                "Blog post 40", "Blog post 4"), titles);
    }

    @Test
    public void H8_deepLinkOpensTheCachedPost() {
        start();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.blog-site.example/post-1040/"));
        // A second start with a VIEW intent for post 1040's URL; the first start filled the cache
        // that maps this URL to its id.
        start(link);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Webview_post.class.getName(), next.getComponent().getClassName());
        assertEquals("1040", next.getStringExtra("postId"));
    }

    @Test
    public void H9_notificationOpensThePost() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Home.class);
        intent.putExtra("postId", "1044");
        // The flag is the string "true", not a boolean extra.
        intent.putExtra("fromNotification", "true");
        start(intent);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Webview_post.class.getName(), next.getComponent().getClassName());
        assertEquals("1044", next.getStringExtra("postId"));
    }

    @Test
    public void H10_splashThenHelpOnceThenGuestUser() {
        start();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // The splash closes by itself within five seconds, and on a first run the help overlay
        // follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(splash.isShowing());
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // Tapping the overlay closes help and records it as shown.
        help.findViewById(R.id.overlayLayout).performClick();
        assertFalse(help.isShowing());
        assertEquals(1, new BlogDataBase(home).getHelpShown());
        assertEquals("Guest User", ((TextView) home.navigationView.getHeaderView(0)
                .findViewById(R.id.txtViewUserName)).getText().toString());
    }

    @Test
    public void H10_storedLoginIsWelcomedAndNamed() {
        Context context = RuntimeEnvironment.getApplication();
        Support.storeLogin(context, "Ravi");
        // With help already marked as shown, tapping the splash closes it early and no other
        // dialog follows.
        new BlogDataBase(context).insertHelpShown(1);
        start();
        Dialog splash = ShadowDialog.getLatestDialog();
        splash.findViewById(R.id.overlayLayout).performClick();
        assertFalse(splash.isShowing());
        assertEquals(splash, ShadowDialog.getLatestDialog());
        // Waiting out the splash time lets the welcome toast for the stored login appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Welcome Ravi You are already logged in.", ShadowToast.getTextOfLatestToast());
        assertEquals("Ravi", ((TextView) home.navigationView.getHeaderView(0)
                .findViewById(R.id.txtViewUserName)).getText().toString());
    }

    /** The back key pressed and let go. */
    private void back() {
        // A full press, down then up, as a real key gives; idling runs whatever the handlers
        // posted.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void H11_backClosesTheDrawerThenAsksToExit() {
        start();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        Dialog splash = ShadowDialog.getLatestDialog();
        back();
        // With the drawer open, back only starts closing it, and no exit dialog appears.
        assertEquals(splash, ShadowDialog.getLatestDialog());
        // the host draws no frames here: drive the closing slide as drawing would
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Sixty frames of 16 ms, about one second, finish the slide.
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());

        // A second back, with the drawer closed, asks for confirmation instead of finishing.
        back();
        assertFalse(home.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void H12_menuItemsOpenTheirScreens() {
        start();
        // Each entry lists a menu item, the screen it must open and the expected "postId" extra.
        // The four AboutMe items pass page ids 2, 6, 3 and 4, and the others pass none.
        Object[][] items = {{R.id.action_videogallary, VideoGallary.class, null},
                {R.id.action_image_gallery, Image_gallery.class, null}, {R.id.action_settings, Setting.class, null},
                {R.id.action_about, AboutMe.class, "2"}, {R.id.my_mentor, AboutMe.class, "6"},
                {R.id.action_privacy_policy, AboutMe.class, "3"}, {R.id.action_terms_condition, AboutMe.class, "4"},
                {R.id.action_bookmarked_post, BookmarkedPost.class, null}};
        for (Object[] item : items) {
            assertTrue(shadowOf(home).clickMenuItem((Integer) item[0]));
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
            // A null expected value also checks that those screens receive no postId.
            assertEquals(item[2], next.getStringExtra("postId"));
        }
    }

    @Test
    public void H13_schedulesTheNotificationAlarmEveryEightHours() {
        start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm repeats every eight hours and fires MyNotificationReceiver.
        assertEquals(AlarmManager.INTERVAL_HOUR * 8, alarm.interval);
        assertEquals(MyNotificationReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
