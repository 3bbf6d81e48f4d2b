/*
 * Shows a stored blog post's HTML as styled text in a scrolling TextView, with each link keeping
 * its look but doing nothing when tapped. The post is chosen by the postId intent extra; once the
 * links are replaced, the text and the view are passed to an ImageLoader task.
 */
package com.renviren.samirdadablog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ViewPost extends AppCompatActivity {
    Context context;

    String postId = "";
    BlogDataBase blogDb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_post);
        context = this;
        TextView t = (TextView) findViewById(R.id.textViewPost);
        t.setMovementMethod(new ScrollingMovementMethod());
        blogDb = new BlogDataBase(this);
        // Requires extras that hold a postId; the Twitter widget script's protocol-relative src is
        // given an explicit http scheme before the HTML is parsed.
        postId = this.getIntent().getExtras().getString("postId");
        String html = "<html lang=\"en\"><head><title></title></head><body id=\"id_body_size\" ><div><div id=\"id_div_font\"><p style=\"font-size:11pt\">Font Size: </p></div><div id=\"id_div_bar\"><input id=\"id_input_range\" type=\"range\" name=\"points\" min=\"5\" max=\"25\" onchange=\"changefontsize()\"></div></div><div style=\"margin:10px\">"+blogDb.getPostContent(postId).replace("\"//platform.twitter.com/widgets.js\"", "\"http://platform.twitter.com/widgets.js\"") +"</div></body></html>";
        Spanned text = Html.fromHtml(html);
        SpannableStringBuilder ssb;
        // When fromHtml returns a SpannableStringBuilder it is edited in place; otherwise a
        // mutable copy is made.
        if(text instanceof SpannableStringBuilder) {
            ssb = (SpannableStringBuilder)text;
        } else {
            ssb = new SpannableStringBuilder(text);
        }
        SpannableStringBuilder ssbCopy =
                new SpannableStringBuilder(ssb);
        // URLSpans are gathered from a copy, then each one's range in ssb gets a ClickableSpan in
        // its place.
        URLSpan[] urls = ssbCopy.getSpans(0, ssb.length(), URLSpan.class);
        for(URLSpan span : urls) {
            makeLinkClickable(ssb, span);
        }
        t.setText(ssb);
        ImageLoader imageLoader = new ImageLoader(context);
        imageLoader.execute(ssb,t);
    }

    /**
     * Puts a ClickableSpan with the URLSpan's start, end and flags over the same text and removes
     * the URLSpan, so the text keeps its link styling but a tap no longer opens the URL.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // link clicks are ignored
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

}
