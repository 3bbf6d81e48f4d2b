package com.renviren.samirdadablog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        Home.appOnline = true;
        System.clearProperty("stub.offline");
    }

    @Test
    public void H1_latestPostsFillGridAndCache() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.masonry_grid);
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 19);
        assertEquals("1/3", ((TextView) home.findViewById(R.id.txtViewPageNum)).getText().toString());
        assertEquals(19, new BlogDataBase(home).getOfflinePostCount());
    }
}
