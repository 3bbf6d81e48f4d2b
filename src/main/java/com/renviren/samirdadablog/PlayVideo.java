/*
 * Fills two text views from the "strDescription" extra, rendered from HTML, and the "strPublish"
 * extra. It then points a JavaScript-enabled WebView at YouTube's embed page for the id in
 * "strUrl".
 */
package com.renviren.samirdadablog;

import android.os.Bundle;
import android.text.Html;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the YouTube video whose id comes in "strUrl", under its title and publish date.
 */
public class PlayVideo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.txtVideoTitle)).setText(Html.fromHtml(extras.getString("strDescription")));
        ((TextView) findViewById(R.id.txtVideoPublish)).setText(extras.getString("strPublish"));
        WebView webView = (WebView) findViewById(R.id.webviewVideo);
        // The embedded YouTube player needs JavaScript to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.youtube.com/embed/" + extras.getString("strUrl"));
    }
}
