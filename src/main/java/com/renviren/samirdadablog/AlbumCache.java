package com.renviren.samirdadablog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Loads one album photo into a grid tile. Params are the ImageView, the photo URL and the list of
 * saved file paths that AlbumGallery indexes by tile. The photo is read from its saved file when
 * BlogDataBase knows its name, else downloaded, saved under the app data dir and recorded.
 */
public class AlbumCache extends AsyncTask<Object, String, Bitmap> {

    private Context mContext;
    ImageView imageView = null;
    ArrayList<String> arrImagePath;
    String strPath = "";
    BlogDataBase dbBlog;

    public AlbumCache(Context context) {
        mContext = context;
        dbBlog = new BlogDataBase(mContext);
    }

    @Override
    protected Bitmap doInBackground(Object... args) {
        Bitmap bitmap = null;
        try {
            imageView = (ImageView) args[0];
            String strUrl = (String) args[1];
            arrImagePath = (ArrayList<String>) args[2];
            String imgFileName = strUrl.substring(strUrl.lastIndexOf("/"));
            strPath = dbBlog.getImagePath(imgFileName);
            if (strPath.equals("")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    bitmap = BitmapFactory.decodeStream(new BufferedInputStream(conn.getInputStream()));
                    String strFullPath = mContext.getApplicationInfo().dataDir + imgFileName;
                    FileOutputStream out = new FileOutputStream(strFullPath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    dbBlog.setImagePath(imgFileName, strFullPath);
                    strPath = strFullPath;
                }
            } else {
                bitmap = BitmapFactory.decodeStream(new FileInputStream(strPath));
            }
        } catch (Exception e) {
            // also an undecodable download, whose null bitmap can't be saved
            e.printStackTrace();
        }
        // The tile shows a 130x130 copy, one grid cell.
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, 130, 130, false);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            arrImagePath.add(strPath);
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.default_thumb);
        }
    }
}
