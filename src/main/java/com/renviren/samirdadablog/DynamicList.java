/*
 * Loads a thumbnail into an ImageView in the background. Downloads are cached as JPEG files in the
 * app's data directory, and their paths are recorded in BlogDataBase. execute takes the ImageView
 * and then the URL. doInBackground makes a file name from the URL and looks up a stored path under
 * that name. If a path is found, it reads the file; if not, it downloads the image, saves it and
 * records the new path. onPostExecute shows the bitmap, or the default thumbnail when there is no
 * bitmap, the URL is empty or the app is offline.
 */
package com.renviren.samirdadablog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class DynamicList extends AsyncTask<Object, String, Bitmap> {

    private Context mContext;

    ImageView imageView = null;

    Bitmap bitmap = null;

    String strUrl;

    BlogDataBase dbBlog;
    public DynamicList (Context context)
    {
        mContext = context;

        dbBlog = new BlogDataBase(mContext);

    }

    protected Bitmap doInBackground(Object... args) {
        try {

            // The argument order is fixed: the ImageView first, then the URL String. Any failure
            // is caught below and leaves the bitmap null.
            imageView = (ImageView)args[0];

            strUrl = (String)args[1];

            String imgFileName = "";

            // A file name is made only for a non-empty URL while the app is online.
            if(!strUrl.equals("") && Home.appOnline){
                // Get File Name from URL
                imgFileName = getFileName(strUrl);
            }
            // Check database for the image
            String imagePath = dbBlog.getImagePath(imgFileName);

            if(imagePath.equals("")){
                String download_URL = strUrl ;
                download_URL = URLEncoder.encode(download_URL, "utf-8").replace("%3A", ":").replace("%2F","/")
                        .replace("%3F", "?").replace("%3D", "=").replace("%26", "&").replace("%25", "%").replace("+", "%20");

                URL imageUrl = new URL(download_URL);
                HttpURLConnection conn = (HttpURLConnection) imageUrl
                        .openConnection();
                // Only a 200 reply is decoded and cached; any other status leaves the bitmap null.
                if (conn.getResponseCode() == 200) {
                    bitmap = BitmapFactory.decodeStream(new BufferedInputStream(
                            conn.getInputStream()));
                    // The file is written first, and its path is stored in the database only after
                    // that; a failed write gives "" as the path.
                    saveImagePathDB(imgFileName, saveFile(imgFileName, bitmap));
                }

            }
            else {
                // Read the cached image from disk
                bitmap = readFile(imagePath);
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when any step failed or the reply wasn't 200.
        return bitmap;
    }

    protected void onPostExecute(Bitmap bitmap) {

        // A cached bitmap is also replaced by the default thumbnail while the app is offline.
        if(!strUrl.equals("") && Home.appOnline && bitmap != null){
            imageView.setImageBitmap(bitmap);
        }
        else{
            imageView.setImageResource(R.drawable.default_thumb);
        }



    }

    private String getFileName(String strUrl){
        // Host and path with '/' made '_', so two URLs that end in the same file name keep apart.
        return "/" + strUrl.substring(strUrl.indexOf("//") + 2).replace('/', '_');
    }

    private Bitmap readFile(String imageFile) {

        try {

            Bitmap bitmap = null;
            File file = null;

            file = new File(imageFile);

            bitmap = BitmapFactory.decodeStream(new FileInputStream(file));

            return bitmap;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


        return null;

    }

    private String saveFile(String imageName, Bitmap bitmap) {

        PackageManager m = mContext.getPackageManager();
        String strFullPath = mContext.getPackageName();
        PackageInfo p = null;

        try {
            p = m.getPackageInfo(strFullPath, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The app's private data directory. Together with the name from getFileName it gives a
        // path such as dataDir + "/host_dir_img.jpg".
        strFullPath = p.applicationInfo.dataDir;


        FileOutputStream bmpOut = null;
        try {

            strFullPath = strFullPath + imageName;

            bmpOut = new FileOutputStream(strFullPath);

            // JPEG at quality 100, the highest setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bmpOut);
        } catch (Exception e) {
            e.printStackTrace();
            // No path, so a failed save isn't recorded as cached.
            strFullPath = "";
        } finally {
            try {
                if (bmpOut != null)
                    bmpOut.close();
            } catch (IOException e) {
                 e.printStackTrace();
            }
        }
         return strFullPath;
    }

    private String getBitmapFromDB(String strImgNamePath)
    {
       return dbBlog.getImagePath(strImgNamePath);
    }

    /**
     * Returns the database call's result; doInBackground doesn't check it.
     */
    private boolean saveImagePathDB(String strImg, String strFullPath)
    {
        return dbBlog.setImagePath(strImg, strFullPath);
    }

}
