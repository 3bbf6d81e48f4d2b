/*
 * Shows a paged list of one YouTube channel's videos, 20 per page, as rows of thumbnail and title,
 * and opens the PlayVideo screen for the tapped row. onCreate builds one shared search request;
 * refresh, next, previous and searchVideo change that request's query, order and page token when
 * they load a page, then start a VideoPage task. VideoPage runs the search off the main thread and
 * refills the parallel URL, title, thumbnail and date lists along with the page tokens and result
 * total. It then rebuilds the table and starts one DynamicVideoImage task per row to load that
 * row's thumbnail. Row ids are indexes into those lists, and onClick reads the lists with them.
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
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.jsoup.nodes.Document;

/**
 * Activity that also serves as the click listener for every row it builds; the fields hold the
 * screen's views, its size in dp and its density, the current page number and the state of the
 * last search.
 */
public class VideoGallary extends AppCompatActivity implements View.OnClickListener {

    private ActionBar actionBar;
    private TableLayout mtblLayout;
    private final static String DEVELOPER_KEY = "YOUR_API_KEY";
    /**
     * Limits every search to this one channel.
     */
    private final static String CHANNEL_ID = "YOUR_CHANNEL_ID";
    /**
     * Screen height and width in dp, set in onCreate; multiplied back by dp they give the pixel
     * limits for each row's image and title.
     */
    double ht, wt;
    private TextView mtxtViewPageNum;
    Context context;
    /**
     * Display density in pixels per dp, for example 3.0 on a 3x screen.
     */
    double dp;
    /**
     * 1-based page number shown in the pager text; next and previous change it only when they also
     * fetch a page.
     */
    int mPageNum;
    Document doc;
    private ImageButton mbtnPrevious;
    private ImageButton mbtnNext;
    private ImageButton mbtnSearch;
    private EditText mtxtVideoSearch;

    String strHead, strFooter, strHtmlPost;
    private WebView webView;
    /**
     * Parallel lists: index i in each one describes the same video, and row i of the table gets id
     * i.
     */
    ArrayList<String> arrVideoUrl;
    ArrayList<String> arrVideoTitle;
    ArrayList<String> arrThumbUrl;
    ArrayList<String> arrDescription;
    ArrayList<String> arrPublishDate;
    /**
     * Previous and next page tokens from the last response; previous and next copy one of them
     * into the request as its page token.
     */
    private String strBefore;
    private String strAfter;
    /**
     * Total result count from the last response's page info; the page count is worked out as
     * ceil(total / 20).
     */
    private int iTotalVideos;
    /**
     * Static, so the client and request built in onCreate are shared by every instance of this
     * activity.
     */
    private static YouTube youtube;
    /**
     * The request that every VideoPage task executes; its query, order and page token are changed
     * in place before each run.
     */
    private static YouTube.Search.List search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar feature has to be requested before setContentView adds content.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_video_gallary);
        context = this;
        mPageNum = 1;
        arrVideoUrl = new ArrayList<String>();
        arrVideoTitle = new ArrayList<String>();
        arrThumbUrl = new ArrayList<String>();
        arrPublishDate = new ArrayList<String>();
        mtblLayout = (TableLayout) findViewById(R.id.TableLayout_2Video);
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        // Pixels divided by density give dp, so a 1080-pixel-wide screen at density 3.0 gives wt =
        // 360.
        ht = displaymetrics.heightPixels / displaymetrics.density;
        wt = displaymetrics.widthPixels / displaymetrics.density;
        dp = displaymetrics.density;
        mtxtViewPageNum = (TextView) findViewById(R.id.txtViewPageNumVideo1);
        mbtnPrevious = (ImageButton) findViewById(R.id.buttonprevVideo);
        mbtnNext = (ImageButton) findViewById(R.id.buttonnextVideo);
        mbtnSearch = (ImageButton) findViewById(R.id.buttonSearch);
        mtxtVideoSearch = (EditText) findViewById(R.id.txtVideoSearch);
        mtxtViewPageNum.setText(" 1 ");
        // Empty tokens and a zero total until the first response arrives.
        strBefore = "";
        strAfter = "";
        iTotalVideos = 0;

        actionBar = getSupportActionBar();
        if (actionBar != null) {
           actionBar.setTitle("Video Gallery");
        }
        try {

        // The request initializer leaves each HTTP request unchanged, so access rests on the key
        // set on the search below.
        youtube = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), new HttpRequestInitializer() {
            public void initialize(HttpRequest request) throws IOException {
            }
        }).setApplicationName(getResources().getString(R.string.app_name)).build();

        // Define the API request for retrieving search results.
        search = youtube.search().list("snippet");

        search.setChannelId(CHANNEL_ID);
        // Twenty results per page; next, previous and the pager text divide the total by 20 to
        // match this.
        search.setMaxResults(20L);
        search.setKey(DEVELOPER_KEY);
        // Newest first for the plain channel listing; text searches switch this to relevance.
        search.setOrder("date");
        // Only retrieve the fields that the application uses.
        search.setFields("items(id/videoId,snippet/title,snippet/description,snippet/thumbnails/default/url,snippet/publishedAt),pageInfo,prevPageToken,nextPageToken");

        } catch (GoogleJsonResponseException e) {
            // Errors are only printed, and the first page load below still starts.
            System.err.println("There was a service error: " + e.getDetails().getCode() + " : "
                    + e.getDetails().getMessage());
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Loads page one as soon as the screen is built.
        new VideoPage().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.videogallerymenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case R.id.action_home1:
                finish();
                return true;
            case R.id.action_refresh1:
                // Refresh returns to page one of the plain channel listing: empty query, date
                // order, empty page token and Next enabled again.
                search.setQ("");
                search.setOrder("date");
                search.setPageToken("");
                mPageNum = 1;
                mbtnNext.setEnabled(true);
                VideoPage vp = new VideoPage();
                vp.execute();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        // The row's id is its index in the parallel lists, as set in VideoPage.onPostExecute; the
        // title is sent as strDescription and the video id as strUrl.
        int i = v.getId();
        Intent intent = new Intent(context, PlayVideo.class);
        intent.putExtra("strUrl", arrVideoUrl.get(i));
        intent.putExtra("strDescription", arrVideoTitle.get(i));
        intent.putExtra("strPublish", arrPublishDate.get(i));
        context.startActivity(intent);
    }

    /**
     * Next Page
     *
     */

    public void next(View v) {
        // The search box text is applied on every page move, so paging continues the current
        // search; an empty box means the date-ordered channel listing.
        String strSearch = mtxtVideoSearch.getText().toString();
        if(!strSearch.equals("")) {
            search.setQ(strSearch);
            search.setOrder("relevance");
        } else {
            search.setQ("");
            search.setOrder("date");
        }
        // 20 results a page, as search.setMaxResults asks.
        if (mPageNum < Math.ceil((double) iTotalVideos / 20)) {
            // With 45 results, ceil(45 / 20) = 3 pages, so Next advances from page 1 or 2, while
            // on page 3 it disables the button and shows a toast.
            mPageNum++;
            // The next-page token from the last response moves the request forward one page.
            search.setPageToken(strAfter);
            VideoPage vp = new VideoPage();
            vp.execute();
            // The pager text is updated at once, before the task has fetched the page.
            mtxtViewPageNum.setText(" " + mPageNum + "/" + (int) Math.ceil((double) iTotalVideos / 20));
            mbtnPrevious.setEnabled(true);
        } else {
            mbtnNext.setEnabled(false);
            Toast toast = Toast.makeText(context, "No More Videos", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Previous Page
     *
     */

    public void previous(View v) {

        String strSearch = mtxtVideoSearch.getText().toString();
        if(!strSearch.equals("")) {
            search.setQ(strSearch);
            search.setOrder("relevance");
        } else {
            search.setQ("");
            search.setOrder("date");
        }

        // Page 1 is the floor; moving back uses the previous-page token and enables Next again.
        if (mPageNum > 1) {
            mPageNum--;
            search.setPageToken(strBefore);
            VideoPage vp = new VideoPage();
            vp.execute();
            mtxtViewPageNum.setText(" " + mPageNum + "/" + (int) Math.ceil((double) iTotalVideos / 20));
            mbtnNext.setEnabled(true);
        } else {
            mbtnPrevious.setEnabled(false);
            Toast toast = Toast.makeText(context, "No More Videos", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }


    }

    /**
     * Youtube Search
     *
     */

    public void searchVideo(View v) {

        String strSearch = mtxtVideoSearch.getText().toString();
        // An empty box does nothing; otherwise the search restarts at page 1 with no page token,
        // relevance order and Next enabled.
        if(!strSearch.equals("")) {
            mPageNum = 1;
            mbtnNext.setEnabled(true);
            search.setPageToken("");
            search.setQ(strSearch);
            search.setOrder("relevance");
            VideoPage vp = new VideoPage();
            vp.execute();
        }
    }

    /**
     * Loads one thumbnail off the main thread: doInBackground takes the target ImageView and the
     * URL as its two arguments, and onPostExecute shows the bitmap or a default image.
     */
    public class DynamicVideoImage extends AsyncTask<Object, String, Bitmap> {
        ImageView imageView = null;
        String strUrl;
        Bitmap bitmap = null;
        BlogDataBase dbBlog;
        private Context mContext;

        public DynamicVideoImage(Context context) {
            mContext = context;
        }

        @Override
        protected Bitmap doInBackground(Object... args) {
            HttpURLConnection connection;
            try {
                imageView = (ImageView) args[0];
                strUrl = (String) args[1];
                // Nothing is fetched for an empty URL or while Home.appOnline is false, so bitmap
                // stays null.
                if (!strUrl.equals("") && Home.appOnline) {
                    // The whole URL is form-encoded, then the characters ':', '/', '?', '=', '&'
                    // and '%' are turned back and '+' (an encoded space) becomes %20, so only
                    // other characters stay escaped; for example 'a b/c' encodes to 'a+b%2Fc' and
                    // ends as 'a%20b/c'.
                    String strEncodedUrl = URLEncoder.encode(strUrl, "utf-8");
                    strEncodedUrl = strEncodedUrl.replace("%3A", ":");
                    strEncodedUrl = strEncodedUrl.replace("%2F", "/");
                    strEncodedUrl = strEncodedUrl.replace("%3F", "?").replace("%3D", "=").replace("%26", "&").replace("%25", "%").replace("+", "%20");

                    URL url = new URL(strEncodedUrl);
                    connection = (HttpURLConnection) url
                            .openConnection();
                    // Only an HTTP 200 response is decoded; any other code leaves bitmap null.
                    if (connection.getResponseCode() == 200) {
                        InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    }
                }

            } catch (Exception e) {
                // Any failure, such as a malformed URL or an I/O error, is printed and the task
                // returns whatever bitmap holds, which is null unless decoding finished.
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bit) {
            // Falls back to the default thumbnail whenever no bitmap arrived or fetching was
            // skipped.
            if (!strUrl.equals("") && Home.appOnline && bit != null) {
                imageView.setImageBitmap(bit);
            } else {
                imageView.setImageResource(R.drawable.default_thumb);
            }
        }
    }

    /**
     * Develop Youtube video custom layout
     */
    public class VideoPage extends AsyncTask<Object, String, String> {

        @Override
        protected void onPreExecute() {
            // The rows index the lists that doInBackground refills, so none stay to be tapped.
            mtblLayout.removeAllViews();
        }

        @Override
        protected String doInBackground(Object... params) {

            SearchListResponse searchResponse = null;
            try {
                // Runs the shared request as last configured; on an I/O error searchResponse stays
                // null and the lists keep their earlier contents, so onPostExecute redraws the
                // table from them.
                searchResponse = search.execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (searchResponse != null) {
                List<SearchResult> searchResultList = searchResponse.getItems();
                // The lists are cleared only once a response exists, and the tokens and total are
                // overwritten from it, including a null token when there is no page in that
                // direction.
                arrThumbUrl.clear();
                arrVideoUrl.clear();
                arrVideoTitle.clear();
                arrPublishDate.clear();
                strBefore = searchResponse.getPrevPageToken();
                strAfter = searchResponse.getNextPageToken();
                iTotalVideos = searchResponse.getPageInfo().getTotalResults();
                for (SearchResult result : searchResultList) {
                    // A result is used only when size() is 2 and its thumbnail URL, video id and
                    // title are all non-empty; the four lists are appended together so their
                    // indexes stay aligned.
                    if (result.size() == 2) {
                        String thumUrl = result.getSnippet().getThumbnails().getDefault().getUrl();
                        String videoId = result.getId().getVideoId();
                        String strVideoTitle = result.getSnippet().getTitle();
                        // publishedAt's value is epoch milliseconds, which getDate turns into
                        // text.
                        String publishDate = getDate(result.getSnippet().getPublishedAt().getValue());
                        if (!thumUrl.equals("") && !videoId.equals("") && !strVideoTitle.equals("")) {
                            arrThumbUrl.add(thumUrl);
                            arrVideoUrl.add(videoId);
                            arrVideoTitle.add(strVideoTitle);
                            arrPublishDate.add(publishDate);
                        }
                    }
                }
            }
            return "";
        }

        /**
         * Formats epoch milliseconds as zero-padded day, month and four-digit year, using the
         * device's default time zone.
         */
        private String getDate(long milliSeconds) {

            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            calendar.setTimeInMillis(milliSeconds);

            return DateFormat.format("dd-MM-yyyy", calendar).toString();
        }

        @Override
        protected void onPostExecute(String result) {

            // Cleared again here because the earlier clear ran before the search; the table is
            // rebuilt from the lists.
            mtblLayout.removeAllViews();
            if(!Home.appOnline) { // tell the user about offline mode
                Toast toast = Toast.makeText(context, "You are offline , to see Videos please connect to internet", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            // One row per video: thumbnail first, then title, with even and odd rows in two shades
            // of grey.
            for (int i = 0; i < arrThumbUrl.size(); i++) {
                TableRow tblRow = new TableRow(context);
                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
                TextView textTitle = new TextView(context);
                ImageView image = new ImageView(context);
                tblRow.setPadding(5, 5, 5, 5);
                tblRow.setClickable(true);
                tblRow.setLayoutParams(layoutParams);
                // ht and wt are in dp, so multiplying by dp gives pixels: the image may grow to
                // the screen's size, and the title's width is capped at the screen width in pixels
                // minus 225.
                image.setMaxHeight((int) (ht * dp));
                image.setMaxWidth((int) (wt*dp));
                textTitle.setGravity(Gravity.CENTER_VERTICAL);
                textTitle.setPadding(10, 20, 10, 10);
                textTitle.setMaxWidth((int) (wt*dp-225));

                // Titles are parsed as HTML, so entities such as &amp; in API titles display as
                // plain characters.
                textTitle.setText(Html.fromHtml(arrVideoTitle.get(i)));
                tblRow.addView(image);
                tblRow.addView(textTitle);
                if (i % 2 == 0) {
                    tblRow.setBackgroundColor(Color.rgb(225, 225, 225));
                } else {
                    tblRow.setBackgroundColor(Color.rgb(235, 235, 235));
                }
                // The id is the list index that onClick uses to pick the video.
                tblRow.setId(i);
                tblRow.setOnClickListener(VideoGallary.this);
                mtblLayout.addView(tblRow, i);
                // The same pager text is written for each row; with an empty list it is left as it
                // was.
                mtxtViewPageNum.setText(" " + mPageNum + "/" + (int) Math.ceil((double) iTotalVideos / 20));
                // Each row's thumbnail loads in its own task, so the row shows no image until that
                // task finishes.
                DynamicVideoImage asyncVideo = new DynamicVideoImage(context);
                asyncVideo.execute(image, arrThumbUrl.get(i));

            }
        }
    }
}
