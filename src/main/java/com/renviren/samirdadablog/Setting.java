/*
 * clearOfflineData is bound to a button through the layout. It deletes every image file whose path
 * BlogDataBase lists, then empties the image and post tables and confirms with a toast.
 */
package com.renviren.samirdadablog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Settings screen: clears the offline data, the cached posts and their saved images.
 */
public class Setting extends AppCompatActivity {
    BlogDataBase blogDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        blogDb = new BlogDataBase(this);
        getSupportActionBar().setTitle("Settings");
    }

    /**
     * Files go first because their paths are only known from the image table; truncating that
     * table first would leave the files on disk with no record of them.
     */
    public void clearOfflineData(View view) {
        ArrayList<String> arrImagePath = new ArrayList<String>();
        blogDb.getAllImagePath(arrImagePath);
        for (String strPath : arrImagePath) {
            // A failed delete returns false and is ignored, so one missing file doesn't stop the
            // rest.
            new File(strPath).delete();
        }
        blogDb.truncateOfflineImage();
        blogDb.truncateOfflinePosts();
        Toast toast = Toast.makeText(this, "Offline data cleared", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
