/*
 * Shows a page of photo albums as table rows, each with the album's picture, name and photo count,
 * and opens AlbumGallery for a tapped row. getAlbum fetches a page of up to ten albums as JSON. On
 * the main thread it resets the id and count lists and the table, then starts one getImageGallery
 * per album, and each of those fetches the album picture and inserts a row. next and previous page
 * with the after and before cursors saved from the last response with albums.
 */
package com.renviren.samirdadablog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Image_gallery extends AppCompatActivity implements View.OnClickListener {
    Context context;
    /**
     * Screen height, width in pixels and density, set in onCreate.
     */
    static double ht;
    static double wt;
    static double dp;
    private getAlbum getalbum;


    Bundle params;
    ArrayList<String> arraAlbumId;
    ArrayList<Integer> arraAlbumCount;
    ImageButton mbtnPrevious;
    ImageButton mbtnNext;
    private ProgressBar mProgress;

    static String TIMELINE_ID ;
    Bitmap bitThumb;
    TableLayout mTableLayoutAlbum;
    /**
     * Page modes for getAlbum: BEFORE 2, AFTER 1, and CURRENT, which starts at the int default 0.
     */
    static int BEFORE = 2;
    static int AFTER = 1;
    static int CURRENT;
    private ActionBar actionBar;
    /**
     * Paging cursors; an empty value means that direction has no more pages to request.
     */
    String strBefore;
    String strAfter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as window features must be.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_image_gallery);
        context = this;
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        ht = displayMetrics.heightPixels;
        wt = displayMetrics.widthPixels;
        dp = displayMetrics.density;
        mbtnPrevious = (ImageButton) findViewById(R.id.buttonprevImg);
        mbtnNext = (ImageButton) findViewById(R.id.buttonnextImg);
        mTableLayoutAlbum = (TableLayout) findViewById(R.id.TableLayout_img);
        mProgress = (ProgressBar) findViewById(R.id.progress_barImgGallery);
        arraAlbumId = new ArrayList<String>();
        arraAlbumCount = new ArrayList<Integer>();
        if (getalbum != null && getalbum.getStatus() != AsyncTask.Status.FINISHED)
            getalbum.cancel(true);
        getalbum = new getAlbum();
        mProgress.setProgress(1);
        // The cursor and TIMELINE_ID assignments below still come in time: a CURRENT request reads
        // no cursor, and onPostExecute runs on the main thread only after onCreate returns.
        getalbum.execute(CURRENT);

        strAfter = "";
        strBefore = "";
        TIMELINE_ID="337220793066113";
        actionBar= getSupportActionBar();
        actionBar.setTitle("Image Gallery");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.othermenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_home1:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, AlbumGallery.class);

        // v.getId() is the row index set in getImageGallery, which matches the positions in
        // arraAlbumId and arraAlbumCount; the content description holds the album name.
        intent.putExtra("albumId", arraAlbumId.get(v.getId()));
        intent.putExtra("albumCount", arraAlbumCount.get(v.getId()));
        intent.putExtra("albumName", v.getContentDescription().toString());
        context.startActivity(intent);
    }

    public class getAlbum extends AsyncTask<Object, String, String> {
        int iPage;

        public getAlbum() {
        }

        @Override
        protected String doInBackground(Object... params) {
            String strJsonResponse = "";
            iPage = (Integer) params[0];
            if (!isCancelled()) {
                NetworkConnect connector = new NetworkConnect();
                String strUrl = "";
                // AFTER and BEFORE send a request only with a saved cursor; otherwise the result
                // stays empty and onPostExecute reports no more albums.
                if (iPage == CURRENT) {
                    strUrl = "https://graph.facebook.com/v2.6/examplepage.page/albums?fields=count,name&limit=10&access_token=YOUR_APP_ID|YOUR_APP_SECRET";
                    strJsonResponse = connector.getResponse(strUrl);
                }
                if (iPage == AFTER && !strAfter.equals("")) {
                    strUrl = "https://graph.facebook.com/v2.6/examplepage.page/albums?fields=count,name&limit=10&access_token=YOUR_APP_ID|YOUR_APP_SECRET&after="
                            + strAfter;
                    strJsonResponse = connector.getResponse(strUrl);
                }
                if (iPage == BEFORE && !strBefore.equals("")) {
                    strUrl = "https://graph.facebook.com/v2.6/examplepage.page/albums?fields=count,name&limit=10&access_token=YOUR_APP_ID|YOUR_APP_SECRET&before="
                            + strBefore;
                    strJsonResponse = connector.getResponse(strUrl);
                }
            }
            return strJsonResponse;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            // The lists and the table are cleared and rebuilt together, only when the new page has
            // albums.
            if (Home.appOnline == true && !jsonString.equals("")) {
                // x counts only kept albums and becomes the row index, while y walks every entry
                // of data.
                int x = 0;
                int y;
                try {
                    JSONObject jObject = new JSONObject(jsonString);
                    JSONArray jArray = jObject.getJSONArray("data");
                    if(jArray.length() > 0) {
                        JSONObject jPageing  = jObject.getJSONObject("paging");
                        JSONObject jCursor  = jPageing.getJSONObject("cursors");
                        strBefore = jCursor.getString("before");
                        strAfter = jCursor.getString("after");
                        mTableLayoutAlbum.removeAllViews();
                        arraAlbumId.clear();
                        arraAlbumCount.clear();
                        int i = 0;
                        for (y = 0; y < jArray.length(); y++) {
                            JSONObject jChildObject = jArray.getJSONObject(y);
                            String name = jChildObject.getString("name");
                            String id = jChildObject.getString("id");
                            int count = jChildObject.getInt("count");
                            // The album whose id equals TIMELINE_ID gets no list entry and no row.
                            if (!id.equals(TIMELINE_ID)) {
                                arraAlbumId.add(id);
                                arraAlbumCount.add(count);
                                getImageGallery getImage = new getImageGallery();
                                // Passes name, album id, row index and photo count, which
                                // getImageGallery reads by position.
                                getImage.execute(name, id, x, count);
                                x = x + 1;
                            }
                            // Progress rises once per entry, skipped or not: after a page of ten
                            // it reads 11, counting from the 1 set before execute.
                            mProgress.setProgress(mProgress.getProgress() + 1);
                        }
                    }else{
                        // A page with no albums clears the cursor of its direction, so a further
                        // press that way sends no request.
                        if(iPage == AFTER) {
                            strAfter = "";
                            Toast toast = Toast.makeText(context,"No more Album to load", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        if(iPage == BEFORE) {
                            strBefore = "";
                            Toast toast =Toast.makeText(context,"No more Album to load", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(Home.appOnline == true && jsonString.equals("")){
                Toast toast =Toast.makeText(context,"No more Album to load", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // The offline check only picks the message; doInBackground makes its request
                // either way.
                Toast toast =Toast.makeText(context,"You are offline , to see Albums please connect to internet", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    public class getImageGallery extends
            AsyncTask<Object, String, Bitmap> {
        Bitmap bitmap;
        String name;
        int id;
        int iCount;

        @Override
        protected Bitmap doInBackground(Object... params) {
            name = (String) params[0];
            // params[1], the album id string, is used only in the picture URL; id holds the row
            // index.
            id = (Integer) params[2];
            iCount = (Integer) params[3];
            String url = String.format("https://graph.facebook.com/v2.6/%s/picture?access_token=YOUR_APP_ID|YOUR_APP_SECRET",params[1]);

            try {
                // A failed download leaves bitmap null, so no row is added for that album.
                bitmap = BitmapFactory
                        .decodeStream((InputStream) new URL(url).getContent());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                TableRow albumTableRow = new TableRow(context);
                TableRow.LayoutParams layoutRow = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT);
                albumTableRow.setPadding(3, 3, 3, 3);

                ImageView rowImageView = new ImageView(context);
                TextView rowTextView = new TextView(context);
                // Html.fromHtml decodes entities in the name; joining it with a String keeps only
                // its plain text.
                rowTextView.setText(Html.fromHtml(name)+"\n Photos in album ("+iCount+") ");
                // wt is already in pixels. Example: wt 1080 with a 100 px thumbnail gives 1080 - 100 - 50 = 930.
                rowTextView.setMaxWidth((int) wt - result.getWidth() - 50);
                // Even and odd row indexes get two shades of gray, so rows alternate by album
                // position.
                if (id % 2 == 0)
                    albumTableRow.setBackgroundColor(Color.rgb(225, 225, 225));
		        else
                    albumTableRow.setBackgroundColor(Color.rgb(235, 235, 235));
                rowTextView.setPadding(10, 20, 10, 10);
                rowTextView.setTextColor(Color.DKGRAY);
                rowImageView.setImageBitmap(result);
                albumTableRow.addView(rowImageView);
                albumTableRow.addView(rowTextView);
                albumTableRow.setId(id);
                albumTableRow.setContentDescription(name);
                albumTableRow.setOnClickListener(Image_gallery.this);
                // rows of albums whose picture failed to load are missing, so the index may exceed the row count
                mTableLayoutAlbum.addView(albumTableRow, Math.min(id, mTableLayoutAlbum.getChildCount()));
            }
        }
    }

    public void next(View V) {
        // Cancelling an unfinished task stops its onPostExecute, so an older page cannot rebuild
        // the table after a newer request.
        if (getalbum != null && getalbum.getStatus() != AsyncTask.Status.FINISHED)
            getalbum.cancel(true);
        getalbum = new getAlbum();
        mProgress.setProgress(1);
        getalbum.execute(AFTER);
    }

    /**
     * Same as next, but pages back with the before cursor.
     */
    public void previous(View V) {
        if (getalbum != null && getalbum.getStatus() != AsyncTask.Status.FINISHED)
            getalbum.cancel(true);
        getalbum = new getAlbum();
        mProgress.setProgress(1);
        getalbum.execute(BEFORE);
    }

}
