/*
 * Fetches one thumbnail for an adapter cell. doInBackground downloads the image, adds the
 * full-size bitmap to the list passed by the caller and returns a 130 by 130 copy. onPostExecute
 * puts that copy into the given ImageView, or shows the default thumbnail instead.
 */
package com.renviren.samirdadablog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class GetLatestPosts extends AsyncTask<Object, String, Bitmap> {

	ImageView imageView = null;
	ArrayList<Bitmap> arrBitmap;
	String strUrl;
	Bitmap bitmap = null;

	
	@Override
	protected Bitmap doInBackground(Object... params) {
		Bitmap scaledBitmap = null;
		try {
			if (!isCancelled()) {
				imageView = (ImageView) params[0];
				strUrl = (String) params[1];
				arrBitmap = (ArrayList<Bitmap>) params[2];
				if (!strUrl.equals(""))
					bitmap = BitmapFactory.decodeStream((InputStream) new URL(
							strUrl).getContent());
				if (bitmap != null) {
					// Every task from the adapter adds to the same list as its download finishes,
					// so the list order follows completion, not cell position.
					arrBitmap.add(bitmap);
					scaledBitmap = Bitmap.createScaledBitmap(bitmap, 130, 130,
							false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return scaledBitmap;
	}

	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		if (!strUrl.equals("") && result != null)
			imageView.setImageBitmap(result);
		else
			imageView.setImageResource(R.drawable.default_thumb);
	}
}
