/*
 * Lets a logged-in user send a comment on one post. The post id comes from the launching intent's
 * "postId" int extra. postComment URL-encodes the typed text and reads the login cookie from
 * BlogDataBase. When neither value is empty, it runs an AsyncTask that puts both into the query
 * string of a GET request to the blog's submit_comment endpoint. The JSON reply is then shown in a
 * MessageBox. Display width, height and density are copied into static fields that every instance
 * shares.
 */
package com.renviren.samirdadablog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Comments extends AppCompatActivity {

    BlogDataBase blogDb;
    Context context;
    /**
     * Raw pixel values from DisplayMetrics, overwritten each time any instance runs onCreate.
     */
    static double wt, ht, dp;
    TableLayout mTableLaoutComment;
    private ImageButton mbtnPostComment;
    private EditText medtComment;
    private ProgressBar mProgress;
    private int postId;
    private ArrayList<String> strUserCommentArr, strCommentArr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comments);

        mProgress = (ProgressBar) findViewById(R.id.progress_barComm);
        mbtnPostComment = (ImageButton) findViewById(R.id.buttonpostComment);
        medtComment = (EditText) findViewById(R.id.txtComment);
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

        mTableLaoutComment = (TableLayout) findViewById(R.id.TableLayout_Comment);

        // The intent must carry extras, or getExtras() returns null; if "postId" is absent, getInt
        // returns 0.
        postId = getIntent().getExtras().getInt("postId");

    }

    /**
     * Public, void and taking a View, which is the form a layout's onClick attribute can call.
     */
    public void postComment(View view) {

        String strComment = "";

        NetworkConnect networkConnect = new NetworkConnect();

        try {
            // Encoded once here and inserted into the URL as is. For example, "hi there" is sent
            // as "hi+there"; if encoding fails, the text stays "" and nothing is sent.
            strComment = URLEncoder.encode(medtComment.getText().toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final String strCookie = blogDb.getCookie();

        // A missing login only shows this message; the check below then also stops the request,
        // because it needs a non-empty cookie.
        if (strCookie.equals("")) {
            new MessageBox(context).show("Status", "Please Login to Post Comment", "ok");
        }

        // Both the text and the cookie must be non-empty; either one empty means no task and no
        // feedback beyond the login message.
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

                    // The offline warning doesn't stop processing; the reply below is still
                    // checked and reported.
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
                            // A reply without a "status" key throws JSONException and is only
                            // logged. A status other than "ok" with no "error" key shows nothing.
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
