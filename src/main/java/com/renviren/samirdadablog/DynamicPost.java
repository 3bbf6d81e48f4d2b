/*
 * Downloads one image off the main thread and shows it in an ImageView, shrunk first when it is
 * wider than Post_TextView.wt. execute takes the view and the URL string, and doInBackground keeps
 * both in fields for onPostExecute. Being offline, an empty URL or a failed download each end in
 * the default thumbnail.
 */
package com.renviren.samirdadablog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class DynamicPost extends AsyncTask<Object, String, Bitmap> {

    ImageView imageView = null;
    String strUrl;
    Bitmap bitmap = null;

    @Override
    protected Bitmap doInBackground(Object... params) {
        try {
            imageView = (ImageView) params[0];
            strUrl = (String) params[1];
            String urldisplay = "";
            // Offline or with an empty URL, urldisplay stays empty, so new URL throws and the
            // catch leaves null as the result.
            if (!strUrl.equals("") && Home.appOnline == true) {
                urldisplay = URLEncoder.encode(strUrl, "utf-8");
            }
            urldisplay = urldisplay.replace("%3A", ":");
            urldisplay = urldisplay.replace("%2F", "/");
            urldisplay = urldisplay.replace("%3F", "?").replace("%3D", "=").replace("%26", "&").replace("%25", "%").replace("+", "%20");
            URL url = new URL(urldisplay);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            int statusCode = urlConnection.getResponseCode();
            if (statusCode == 200) {
                BufferedInputStream bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
                bitmap = BitmapFactory.decodeStream(bufferedInputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        Bitmap scaledBitmap = null;
        if (result != null) {
            double bitH = result.getHeight();
            double bitW = result.getWidth();
            if (bitW > Post_TextView.wt) {
                double ht = Post_TextView.wt - 10;
                double wid = Post_TextView.wt - 10;
                // Example: a 2000 by 1000 image with wt 1080 becomes 1070 by 535, keeping its
                // aspect ratio.
                scaledBitmap = Bitmap.createScaledBitmap(result, (int) wid, (int) (ht * (bitH / bitW)), true);
            }
            if (!strUrl.equals("") && Home.appOnline == true) {
                if (bitW > Post_TextView.wt && scaledBitmap != null) {
                    imageView.setImageBitmap(scaledBitmap);
                } else {
                    imageView.setImageBitmap(result);
                }
            } else {
                imageView.setImageResource(R.drawable.default_thumb);
            }
        } else {
            imageView.setImageResource(R.drawable.default_thumb);
        }
    }
}
