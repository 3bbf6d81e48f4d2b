/*
 * Launches Home as the app starts, waits until its grid adapter and drawer menu are filled from
 * the stub server, then advances the main looper past the splash while the thumbnails load. It
 * prints the title, the page label, the post titles and the drawer entries, then draws the window
 * into target/home.png. Native graphics mode makes drawing the decor view produce real pixels.
 */
package com.renviren.samirdadablog;

import static com.renviren.samirdadablog.Support.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README: mvn -B -q test -Dtest=StartHome): Robolectric, the host, launches Home against
 * the stub server, lets it load, prints what the screen shows and saves target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome {

    @Test
    public void start() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.masonry_grid);
        // The adapter and the drawer menu are both filled asynchronously; waiting for both avoids
        // printing an empty screen.
        waitUntil(() -> grid.getAdapter() != null && home.navigationView.getMenu().size() > 0);
        // the splash closes after 5 s; the thumbnails load meanwhile
        for (int i = 0; i < 50; i++) {
            // 50 steps of 100 ms advance looper time by 5 s, with short real sleeps so the
            // background loads can deliver their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        System.out.println("Title: " + home.getSupportActionBar().getTitle());
        System.out.println("Page: " + ((TextView) home.findViewById(R.id.txtViewPageNum)).getText());
        System.out.println("Posts: " + ((MasonryAdapter) grid.getAdapter()).strPostTitle);
        Menu drawer = home.navigationView.getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            System.out.println("Drawer: " + drawer.getItem(i).getTitle());
        }
        View screen = home.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view; PNG is lossless, so the quality of
        // 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }
}
