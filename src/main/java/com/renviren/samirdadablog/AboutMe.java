/*
 * Builds a get-post request from the "postId" extra and fetches it on an AsyncTask through
 * NetworkConnect. On the main thread it turns the JSON answer into the action-bar title and the
 * WebView's HTML. Home.appOnline, a static flag shared with other screens, decides whether the
 * answer is used at all.
 */
package com.renviren.samirdadablog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the blog page whose id comes in the "postId" extra: About, My mentor, Privacy policy and
 * Terms.
 */
public class AboutMe extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);
        webView = (WebView) findViewById(R.id.webviewAbout);
        String postId = getIntent().getExtras().getString("postId");
        // The id is appended to the query unescaped; onCreate returns at once and GetPage fills
        // the screen later.
        new GetPage().execute("http://www.blog-site.example/?json=get_post&post_id=" + postId);
    }

    public class GetPage extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return new NetworkConnect().getResponse(params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            // When the shared flag says offline the answer is never parsed, so the WebView stays
            // empty and the title unchanged.
            if (!Home.appOnline) {
                Toast toast = Toast.makeText(AboutMe.this, "You are offline , to see latest post connect to internet", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                String title = jsonObject.getJSONObject("title").getString("rendered");
                String content = jsonObject.getJSONObject("content").getString("rendered");
                getSupportActionBar().setTitle(Html.fromHtml(title));
                // Relative links and images inside the content resolve against the app's assets
                // folder.
                webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "charset=utf-8", null);
            } catch (JSONException e) {
                // A body without title.rendered or content.rendered, such as the "" NetworkConnect
                // gives for an unexpected status, only logs here and leaves the screen as it was.
                e.printStackTrace();
            }
        }
    }
}
