/*
 * Replaces the ImageSpans of a built SpannableStringBuilder with downloaded pictures and refreshes
 * the TextView showing it. doInBackground downloads and caches each span's image and publishes the
 * span. onProgressUpdate then loads the cached file on the main thread, sizes it to the screen and
 * swaps in a new span. Files are JPEGs under the app data directory, and BlogDataBase maps each
 * derived file name to its path, so later loads skip the network.
 */
package com.renviren.samirdadablog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ImageLoader extends AsyncTask<Object, ImageSpan, Void> {
	DisplayMetrics metrics = new DisplayMetrics();
	private Context context;
	private SpannableStringBuilder htmlSpannable;
	private TextView htmlTextView;
	Bitmap bitmap = null;
	BlogDataBase bDb;

	public ImageLoader(Context context) {
		this.context = context;
		bDb = new BlogDataBase(context);
	}

	@Override
	protected void onPreExecute() {
		// Read on the main thread before doInBackground starts, so onProgressUpdate can size
		// images by density and screen width.
		metrics = context.getResources().getDisplayMetrics();
	}	


	@Override
	protected Void doInBackground(Object... objects) {
		this.htmlSpannable = (SpannableStringBuilder) objects[0];
		this.htmlTextView = (TextView) objects[1];
		ImageSpan[] imageSpans = this.htmlSpannable.getSpans(0, this.htmlSpannable.length(), ImageSpan.class);
		for (ImageSpan span : imageSpans) {
			// downloads and caches the image off the UI thread
			getImageFile(span);
			publishProgress(span);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(ImageSpan... progress) {
		ImageSpan span = progress[0];
		// Asked again on the main thread; once the background pass has stored the path, the
		// database lookup answers this without a download.
		File imageFile = getImageFile(span);
		if (imageFile != null && imageFile.isFile()) {
			BitmapDrawable bmpDraw = new BitmapDrawable(context.getResources(), imageFile.getAbsolutePath());

			// Example: a 600 by 300 picture at density 2 gives 1200 by 600; with widthPixels 1080
			// it is capped to 1080 by 540 (300 * 1080 / 600).
			int width = (int)(bmpDraw.getIntrinsicWidth() * (metrics.density));
			int height = (int)(bmpDraw.getIntrinsicHeight() * (metrics.density));
			if (width > metrics.widthPixels)
			{
				height = (bmpDraw.getIntrinsicHeight() * metrics.widthPixels) / bmpDraw.getIntrinsicWidth();
				width = metrics.widthPixels;
			}

			bmpDraw.setBounds(0, 0, width, height);

			ImageSpan imageSpan = new ImageSpan(bmpDraw, span.getSource());
			// Start and end are read before removeSpan, since a removed span has no position; the
			// new span covers the same range.
			int start = htmlSpannable.getSpanStart(span);
			int end = htmlSpannable.getSpanEnd(span);
			htmlSpannable.removeSpan(span);
			htmlSpannable.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			htmlTextView.setText(htmlSpannable);
		}
	}

	private File getImageFile(ImageSpan span) {
		File retFile = null;
		try {
			// An empty source gives null, and any exception during download or save is logged and
			// also gives null.
			if (!span.getSource().equals("")) {
				String urldisplay = URLEncoder.encode(span.getSource(), "utf-8");
				String fileName = getFileName(span.getSource());
				urldisplay = urldisplay.replace("%3A", ":");
				urldisplay = urldisplay.replace("%2F", "/");
				urldisplay = urldisplay.replace("%3F", "?").replace("%3D", "=").replace("%26", "&").replace("%25", "%").replace("+", "%20");
				URL url = new URL(urldisplay);
				String imagePath = bDb.getImagePath(fileName);
				// An empty stored path means this file name has no cached copy yet, so the image
				// is fetched; only a 200 response is decoded and saved.
				if(imagePath.equals(""))
				{
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					int status = conn.getResponseCode();
					if (status == HttpURLConnection.HTTP_OK) {
						InputStream input = new BufferedInputStream(conn.getInputStream());
						bitmap = BitmapFactory.decodeStream(input,null,null);
						String filePath = saveFile(fileName,bitmap);
						saveImagePathDB(fileName, filePath);
						retFile = new File(filePath);
					}
				}else{
					retFile = new File(imagePath);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retFile;
	}

	/**
	 * Returns null when the file is missing or cannot be decoded.
	 */
	private Bitmap readFile(String FilePath) {
		Bitmap bitmap = null;
		try {
			File file = new File(FilePath);
			FileInputStream fs = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fs);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Without "//", indexOf gives -1 and substring starts at 1: "h/a.png" gives "/_a.png".
	 */
	private  String getFileName(String strUrl) {
		// Host and path with '/' made '_', so two URLs that end in the same file name keep apart:
		// "http://h/a/b.png" gives "/h_a_b.png".
		return "/" + strUrl.substring(strUrl.indexOf("//") + 2).replace('/', '_');
	}
	
	private  String saveFile(String fileName, Bitmap bitmap) {
		PackageInfo pi = null;
		String applicationPackage = context.getPackageName();
		PackageManager packageManager = context.getPackageManager();
		String pathFile = "";
		try
		{
			pi = packageManager.getPackageInfo(applicationPackage, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		// If the package lookup fails, the package name itself is used as the directory prefix.
		if (pi != null) {
			applicationPackage = pi.applicationInfo.dataDir;
		}

		FileOutputStream fos = null;
		try {
			// fileName starts with "/", so this joins it to the data directory, for example
			// dataDir + "/h_a_b.png".
			fileName = applicationPackage + fileName;
			pathFile = fileName;
			fos = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (Exception e)
		{
			e.printStackTrace();
			// No path, so a failed save isn't recorded as cached.
			pathFile = "";
		} finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return pathFile;
	}
	
	private  boolean saveImagePathDB(String fileName, String path) {
		return bDb.setImagePath(fileName,path);
	}
}
