/*
 * Shows one stored post in a WebView as a full HTML page with a title heading and a font-size
 * slider, reports a screen view to Analytics, and offers bookmark, comments, share and home
 * actions. The postId intent extra selects the post, and the frombokkmark extra decides whether
 * its title is read from the bookmark table or the latest-posts table. The bookmark icon's tint
 * shows the stored bookmark state: it is set when the menu is built and changed on each toggle.
 */
package com.renviren.samirdadablog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class Webview_post extends AppCompatActivity {
    Context context;
    private WebView webView;
    String mstrTitle;
    String postId = "";
    BlogDataBase blogDb;
    private ActionBar actionBar;
    MenuItem itemComment;
    /**
     * Set from the frombokkmark extra; decides which table the title is read from.
     */
    boolean fromBookmark = false;
    /**
     * Mutated icon of the first menu item, tinted white when the post is not bookmarked and teal
     * when it is; null until the menu is created.
     */
    Drawable mdrawable;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_webview_post);
        SamirsinhBlogApp application = (SamirsinhBlogApp) getApplication();
        mTracker = application.getDefaultTracker();
        context = this;
        mstrTitle = "";
        blogDb = new BlogDataBase(this);
        postId = this.getIntent().getExtras().getString("postId");
        // Defaults to false when the extra is absent.
        fromBookmark = this.getIntent().getExtras().getBoolean("frombokkmark", false);
        if (fromBookmark)
        {
            mstrTitle = blogDb.getPostTitleLatest("Bookmark_Post",postId);
        } else {
            mstrTitle = blogDb.getPostTitleLatest("Latest_Post",postId);
        }
        String strHead = "<html lang=\"en\"><head><title></title><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">";
        // The slider calls changefontsize, which sets the body's font size and every span's font
        // size to the slider value (5 to 25); the img rule makes pictures fill the page width and
        // keep their aspect ratio.
        strHead = strHead + "<style>img {width: 100% !important;height: auto !important;}</style><style>#id_div_font {  float: left;  width: 20%;  }    #id_div_bar {  float: right;  width: 80%;  }    </style><script> function changefontsize() {var body = document.getElementById(\"id_body_size\"); body.style.fontSize = document.getElementById(\"id_input_range\").value; var span = document.getElementsByTagName(\"span\");for (var i = 0;i<span.length; i++) {span[i].style.fontSize = document.getElementById(\"id_input_range\").value;} }; </script>";
        strHead = strHead + "</head><body id=\"id_body_size\" ><div><div id=\"id_div_font\"><p style=\"font-size:11pt\">Font Size: </p></div><div id=\"id_div_bar\"><input id=\"id_input_range\" type=\"range\" name=\"points\" min=\"5\" max=\"25\" onchange=\"changefontsize()\"></div></div><div style=\"margin:10px\">";
        String strFooter = "</div></body></html>";
        // The title is inserted as raw HTML between two line breaks on each side.
        strHead = strHead + "<br/>" + "<br/>" + "<h2>" + mstrTitle + "</h2>" + "<br/>" + "<br/>";
        postId = this.getIntent().getExtras().getString("postId");
        // The body comes from the database; the Twitter script's protocol-relative src gets http
        // because against the file base URL below it would resolve to a file URL.
        String strHtmlPost = blogDb.getPostContent(postId).replace("\"//platform.twitter.com/widgets.js\"", "\"http://platform.twitter.com/widgets.js\"");
        webView = (WebView) findViewById(R.id.webview1);
        // JavaScript is needed for the slider's changefontsize handler; the three file-access
        // settings are switched off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        String strPage = strHead + strHtmlPost + strFooter;
        // Relative URLs in the post resolve against the app's asset folder.
        webView.loadDataWithBaseURL("file:///android_asset/", strPage, "text/html", "charset=utf-8", null);
        actionBar = getSupportActionBar();
        // Runs after the database is set up, because it reads the title again.
        sendScreenImageName();
    }

    /**
     * The screen name is 'Post-' plus the title with HTML parsed out, so a title of 'A &amp; B'
     * gives 'Post-A & B'.
     */
    private void sendScreenImageName() {
        String s;
        if(fromBookmark) {
            s = Html.fromHtml(blogDb.getPostTitleLatest("Bookmark_Post", postId)).toString();
        } else {
            s = Html.fromHtml(blogDb.getPostTitleLatest("Latest_Post", postId)).toString();
        }
        String name = "Post-" + s;
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.postmenu, menu);
        // mutate() lets the tint apply to this icon alone, not to every drawable that shares its
        // state.
        mdrawable = menu.getItem(0).getIcon();
        if(mdrawable != null) {
            mdrawable.mutate();
            ArrayList<String> arrPostId = new ArrayList<String>();
            ArrayList<String> arrPostTitle = new ArrayList<String>();
            ArrayList<String> arrPostImage = new ArrayList<String>();
            // A tint is applied only if the post is in the latest-posts table; otherwise the icon
            // keeps its default color.
            blogDb.getSinglePostData("Latest_Post",postId,arrPostId,arrPostTitle,arrPostImage);
            if (arrPostId.size() > 0) {
                if (!blogDb.isPostIdBookmarked(postId)) {
                    mdrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                } else {
                    mdrawable.setColorFilter(Color.rgb(27,205,183), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses and resumes the WebView together with the activity.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case R.id.action_bookmark:
                ArrayList<String> arrPostId = new ArrayList<String>();
                ArrayList<String> arrPostTitle = new ArrayList<String>();
                ArrayList<String> arrPostImage = new ArrayList<String>();
                // Bookmarking works only for posts found in the latest-posts table, whose title
                // and image are copied into the bookmark table; a second tap removes the bookmark
                // and turns the icon white again.
                blogDb.getSinglePostData("Latest_Post",postId,arrPostId,arrPostTitle,arrPostImage);
                if (arrPostId.size() > 0) {
                    if (!blogDb.isPostIdPresentBookmark("Bookmark_Post",postId)) {
                        blogDb.insertBookmarkPost("Bookmark_Post",postId,arrPostTitle.get(0),arrPostImage.get(0));
                        Toast toast = Toast.makeText(context, "Bookmarked Successfully", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        if(mdrawable != null )
                            mdrawable.setColorFilter(Color.rgb(27, 205, 183), PorterDuff.Mode.SRC_ATOP);

                    } else {
                        blogDb.deleteBookmarkedPost(postId);
                        Toast toast = Toast.makeText(context, "Bookmark Removed", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        if(mdrawable != null )
                            mdrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    }
                }
                return true;
            case R.id.action_Comment:
                Intent go_comments = new Intent(context, CommentsPage.class);
                // postId is sent as an int, so an id that is not numeric throws
                // NumberFormatException here.
                go_comments.putExtra("postId", Integer.parseInt(postId));
                context.startActivity(go_comments);
                return true;
            case R.id.action_Share:
                // Shares the post's stored URL as plain text, and the same URL is used as the
                // chooser title.
                String strText = blogDb.getPostUrl(postId);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, strText);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, strText));
                return true;
            case R.id.action_home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
