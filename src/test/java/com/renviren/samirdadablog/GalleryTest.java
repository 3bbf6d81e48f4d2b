/*
 * Robolectric tests for the album list, an album's photo grid with its full-screen viewer, and the
 * grid's adapter. The list pages through the page's albums. The album screen shows 25 photos a
 * page and uses AlbumCache to fetch and save each one. AlbumGallery.arrImagePath gains one path
 * per loaded tile, so its size tells when a page is fully on screen.
 */
package com.renviren.samirdadablog;

import static com.renviren.samirdadablog.Support.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Image_gallery (the page's albums) and AlbumGallery (an album's photos). */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    Context context;

    @Before
    public void setUp() {
        Support.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * A row's second child is the text cell holding the album name and its photo count.
     */
    private static String rowText(TableLayout table, int row) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(1)).getText().toString();
    }

    @Test
    public void G1_listsAlbumsWithoutTimelinePagesAndOpensOne() {
        Image_gallery gallery = Robolectric.buildActivity(Image_gallery.class).setup().get();
        TableLayout table = gallery.findViewById(R.id.TableLayout_img);
        // The first page shows nine albums. Row 2 already holding Album 4 shows that at least one
        // entry between was dropped from the list.
        waitUntil(() -> table.getChildCount() == 9);
        assertEquals("Album 1\n Photos in album (23) ", rowText(table, 0));
        assertEquals("Album 4\n Photos in album (32) ", rowText(table, 2));

        gallery.findViewById(R.id.buttonnextImg).performClick();
        waitUntil(() -> table.getChildCount() == 3);
        assertEquals("Album 11\n Photos in album (53) ", rowText(table, 0));
        gallery.findViewById(R.id.buttonnextImg).performClick();
        // A page with no albums only toasts; the three rows from the previous page stay on screen.
        waitUntil(() -> "No more Album to load".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, table.getChildCount());

        // The rows still shown after an empty page open their own albums.
        table.getChildAt(1).performClick();
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(AlbumGallery.class.getName(), next.getComponent().getClassName());
        assertEquals("5012", next.getStringExtra("albumId"));
        assertEquals(56, next.getIntExtra("albumCount", 0));
        assertEquals("Album 12", next.getStringExtra("albumName"));

        // Previous returns to the first page and its nine rows.
        gallery.findViewById(R.id.buttonprevImg).performClick();
        waitUntil(() -> table.getChildCount() == 9);
        assertEquals("Album 1\n Photos in album (23) ", rowText(table, 0));
    }

    @Test
    public void G1_offlineSaysSo() {
        Support.offline(true);
        Robolectric.buildActivity(Image_gallery.class).setup();
        // Offline, the list shows a toast instead of loading albums.
        waitUntil(() -> "You are offline , to see Albums please connect to internet".equals(ShadowToast.getTextOfLatestToast()));
    }

    private AlbumGallery openAlbum() {
        // Album 2 with 26 photos at 25 a page gives two pages, holding 25 and 1.
        Intent intent = new Intent(context, AlbumGallery.class).putExtra("albumId", "5002")
                .putExtra("albumName", "Album 2").putExtra("albumCount", 26);
        return Robolectric.buildActivity(AlbumGallery.class, intent).setup().get();
    }

    @Test
    public void G2_showsPhotosTwentyFiveAPageAndOpensTheViewer() {
        AlbumGallery album = openAlbum();
        // Twenty-five saved paths mean every tile of page one has loaded.
        waitUntil(() -> album.arrImagePath.size() == 25);
        TextView page = album.findViewById(R.id.txtViewPageNumAlbum);
        assertEquals("1 / 2", page.getText().toString());
        assertEquals("Album 2", album.getSupportActionBar().getTitle().toString());
        // The last path is a real file, the photo AlbumCache saved under the app data dir.
        assertTrue(new File(album.arrImagePath.get(24)).isFile());

        // Tiles use their position as view id, so id 24 is the 25th photo.
        album.findViewById(24).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        SeekBar seek = viewer.findViewById(R.id.seekbar);
        // The viewer's seek bar spans positions 0..24 of the page and starts at the tapped photo.
        assertEquals(24, seek.getMax());
        assertEquals(24, seek.getProgress());
        View overlay = viewer.findViewById(R.id.overlayLayout);
        // A drag from x=150 to x=300 steps back one photo, moving the seek bar from 24 to 23.
        touch(overlay, MotionEvent.ACTION_DOWN, 150);
        touch(overlay, MotionEvent.ACTION_UP, 300);
        assertEquals(23, seek.getProgress());
        // a long press closes the viewer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(overlay, MotionEvent.ACTION_DOWN, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(viewer.isShowing());

        album.findViewById(R.id.buttonnextAlbum).performClick();
        // Page two holds the single remaining photo.
        waitUntil(() -> album.arrImagePath.size() == 1);
        assertEquals("2 / 2", page.getText().toString());

        // Share wraps its send intent in a chooser, so the shared text is read from the chooser's
        // EXTRA_INTENT.
        shadowOf(album).clickMenuItem(R.id.action_Share1);
        Intent share = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.facebook.com/example.page/photos/?tab=album&album_id=5002",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * A one-pointer event at (x, 50), stamped with the current uptime and dispatched straight to
     * the view.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 50, 0));
    }

    @Test
    public void G2_anEmptyPageSaysNoMorePhotos() {
        // the album's count promises a third page that the Graph API has no photos for
        Intent intent = new Intent(context, AlbumGallery.class).putExtra("albumId", "5002")
                .putExtra("albumName", "Album 2").putExtra("albumCount", 51);
        // A count of 51 gives ceil(51/25) = 3 pages, so next is allowed twice and the second press
        // reaches an empty page.
        AlbumGallery album = Robolectric.buildActivity(AlbumGallery.class, intent).setup().get();
        waitUntil(() -> album.arrImagePath.size() == 25);
        album.findViewById(R.id.buttonnextAlbum).performClick();
        waitUntil(() -> album.arrImagePath.size() == 1);
        album.findViewById(R.id.buttonnextAlbum).performClick();
        waitUntil(() -> "No more Album to load".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRecycledGridCellTakesItsNewPhoto() {
        // Two URLs with matching content descriptions and an empty bitmap list. The cell made for
        // position 0 is handed back as convertView for position 1.
        ImageAdapter adapter = new ImageAdapter(context, new ArrayList<>(Arrays.asList(
                "https://graph.facebook.com/photos/5002_1.png", "https://graph.facebook.com/photos/5002_2.png")),
                new ArrayList<>(Arrays.asList("5002_1", "5002_2")), new ArrayList<Bitmap>());
        GridView grid = new GridView(context);
        View cell = adapter.getView(1, adapter.getView(0, null, grid), grid);
        assertEquals(1, cell.getId());
        // A reused cell must take position 1's id and description instead of keeping position 0's.
        assertEquals("5002_2", cell.getContentDescription());
    }

    @Test
    public void G2_pagingStopsAtThePageCount() {
        AlbumGallery album = openAlbum();
        waitUntil(() -> album.arrImagePath.size() == 25);
        album.findViewById(R.id.buttonnextAlbum).performClick();
        waitUntil(() -> album.arrImagePath.size() == 1);
        // Counting requests before the click shows that next on the last page sends none and keeps
        // the label.
        int before = Support.requests().size();
        album.findViewById(R.id.buttonnextAlbum).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, Support.requests().size());
        assertEquals("2 / 2", ((TextView) album.findViewById(R.id.txtViewPageNumAlbum)).getText().toString());

        // Previous from page 2 reloads page one's 25 photos and its label.
        album.findViewById(R.id.buttonprevAlbum).performClick();
        waitUntil(() -> album.arrImagePath.size() == 25);
        assertEquals("1 / 2", ((TextView) album.findViewById(R.id.txtViewPageNumAlbum)).getText().toString());
    }
}
