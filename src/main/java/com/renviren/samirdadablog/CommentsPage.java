/*
 * Shows the comments already on a post and has the same comment-sending form as Comments. onCreate
 * reads the "postId" extra and starts ShowComments. That task fetches the post's comments from the
 * WordPress REST endpoint and stores each in BlogDataBase. It then reads the stored ones back into
 * two lists, and onPostExecute adds one table row per comment. postComment sends a new comment
 * through the submit_comment endpoint with the stored login cookie and shows the JSON reply.
 * Screen metrics are kept in static fields, and ShowComments uses the width to cap each row's
 * text.
 */
package com.renviren.samirdadablog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsPage extends AppCompatActivity {

    BlogDataBase blogDb;
    Context context;
    /**
     * Raw pixel values; wt limits the width of comment text in ShowComments.
     */
    static double wt, ht, dp;
    TableLayout mTableLaoutComment;
    private ImageButton mbtnPostComment;
    private EditText medtComment;
    private ProgressBar mProgress;
    private int postId;
    /**
     * Filled on the worker thread by doInBackground and read by onPostExecute, which AsyncTask
     * runs only after doInBackground returns.
     */
    private ArrayList<String> strUserCommentArr, strCommentArr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comments_page);

        mProgress = (ProgressBar) findViewById(R.id.progress_barComm_page);
        mbtnPostComment = (ImageButton) findViewById(R.id.buttonpostComment_page);
        medtComment = (EditText) findViewById(R.id.txtComment_page);
        context = this;



        //DISPLAY DETAILS OF THE DEVICE
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        ht = dm.heightPixels;
        wt = dm.widthPixels;
        dp = dm.density;

        blogDb = new BlogDataBase(this);
        //create an array
        strUserCommentArr = new ArrayList<String>();
        strCommentArr = new ArrayList<String>();

        mTableLaoutComment = (TableLayout) findViewById(R.id.TableLayout_Comment_page);

        postId = getIntent().getExtras().getInt("postId");


        // Started last, since the task reads postId and fills the lists created above.
        new ShowComments().execute();

    }

    /**
     * doInBackground stores the post's comments from the blog and reads the stored ones into
     * strUserCommentArr and strCommentArr, which pair up by index.
     */
    public class ShowComments extends AsyncTask<Object, String, String> {


        @Override
        protected void onPostExecute(final String result) {


            // The loop runs to the size of the author list, so the two lists must be the same
            // length.
            for (int i = 0; i < strUserCommentArr.size(); i++) {
                TableRow tablerow = new TableRow(context);
                TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(
                        TableRow.LayoutParams.FILL_PARENT);

                tablerow.setPadding(5, 5, 5, 5);

                TextView textview = new TextView(context);
                // The author name in light blue, a line break, then the comment's own HTML. For
                // example, author "A" and content "<p>Hi</p>" become "<font
                // color='#00aaff'>A</font><br><p>Hi</p>".
                String strPost = "<font color='#00aaff'>"
                        + strUserCommentArr.get(i) + "</font>";
                textview.setText(Html.fromHtml(strPost + "<br>"
                        + strCommentArr.get(i)));
                // Caps the text at the screen width minus 15 px, using the static width from
                // onCreate.
                textview.setMaxWidth((int) (wt - 15));
                tablerow.addView(textview);

                // Alternates row shades by index: even rows use gray 225 and odd rows use gray
                // 235.
                if (i % 2 == 0) {
                    int c = Color.rgb(225, 225, 225);
                    tablerow.setBackgroundColor(c);
                } else {
                    int c = Color.rgb(235, 235, 235);
                    tablerow.setBackgroundColor(c);
                }
                // Inserting at index i keeps the comments in list order, placed before any rows
                // the layout already had.
                mTableLaoutComment.addView(tablerow, i);

            }


        }

        @Override
        protected String doInBackground(Object... params) {
            String response = new NetworkConnect().getResponse("http://www.blog-site.example/wp-json/wp/v2/comments?post=" + postId);
            try {
                // A reply that isn't a JSON array is only logged. The code then goes on to read
                // whatever comments are already stored for this post.
                JSONArray jArray = new JSONArray(response);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jComment = jArray.getJSONObject(i);
                    // Each comment is stored by its id, author name, rendered HTML content and
                    // post id.
                    blogDb.insertComment(jComment.getInt("id"), jComment.getString("author_name"),
                            jComment.getJSONObject("content").getString("rendered"), jComment.getInt("post"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The rows come from the database rather than the parsed reply, so comments stored on
            // an earlier visit can appear even if this fetch fails.
            blogDb.getCommentContent(postId, strUserCommentArr, strCommentArr);
            // onPostExecute ignores this value and reads the filled lists instead.
            return "";
        }
    }

    public void postComment(View view) {

        String strComment = "";

        NetworkConnect networkConnect = new NetworkConnect();

        try {
            // Encoded once here and put into the URL unchanged. If encoding fails, the text stays
            // "" and nothing is sent.
            strComment = URLEncoder.encode(medtComment.getText().toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final String strCookie = blogDb.getCookie();

        // This only shows a prompt; the condition below also needs a non-empty cookie before
        // anything is sent.
        if (strCookie.equals("")) {
            new MessageBox(context).show("Status", "Please Login to Post Comment", "ok");
        }

        if (!strComment.equals("") && !strCookie.equals("")) {

            final String strContent = strComment;
            new AsyncTask<Void, Integer, Void>() {

                private ProgressDialog progressDialog;
                String strResult;

                @Override
                protected void onPreExecute() {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setTitle("Posting Comment ...");
                    progressDialog.show();
                }

                @Override
                protected void onProgressUpdate(Integer... values) {

                    progressDialog.setMessage(strResult);

                }

                // Sends the comment on a worker thread and waits 100 ms before onPostExecute runs on
                // the UI thread.
                protected Void doInBackground(Void... arg0) {
                    try {
                        strResult = networkConnect.getResponse(String.format(
                                "http://www.blog-site.example/?json=submit_comment&cookie=%s&post_id=%d&content=%s",
                                URLEncoder.encode(strCookie, "utf-8"), postId, strContent));
                        progressDialog.setProgress(100);
                        Thread.sleep(100);


                    } catch (InterruptedException | UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                    return null;
                }

                protected void onPostExecute(Void result) {
                    progressDialog.dismiss();

                    // The warning is only shown; the reply is still examined and a message box
                    // follows.
                    if (!Home.appOnline) {
                        Toast toast = Toast
                                .makeText(
                                        context,
                                        "You are offline , you comment will not be post",
                                        Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    }

                    MessageBox messageBox = new MessageBox(context);
                    try {
                        // No response yet: report an error instead of parsing
                        if ( strResult == null || strResult.equals(""))
                        {
                            messageBox.show("Status","Error","ok");
                        }
                        else
                        {
                            JSONObject jsonObj = new JSONObject(strResult);
                            // A reply without "status" throws JSONException, which is only logged.
                            // A non-"ok" status with no "error" key shows no message.
                            if ( jsonObj.getString("status").equals("ok"))
                            {
                                messageBox.show("Status","Comment Successfully send for moderation","ok");
                                Thread.sleep(500);
                            }
                            else if ( jsonObj.has("error") )
                            {
                                messageBox.show("Status",jsonObj.getString("error"),"ok");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                }
            }.execute();


        }
    }

}
