/*
 * On each broadcast, fetches the blog's most recent post from its JSON API off the main thread,
 * stores it in BlogDataBase if it is new, and posts a notification with its thumbnail. onReceive
 * sets the shared fields, calls goAsync and starts GrabURL. GrabURL.doInBackground calls
 * getImagesandPost, then getBitmapThumbnail and buildNotification for each listed post, and
 * finishes the pending result. getResponse fetches the JSON and turns some failures into small
 * status objects. getBitmapThumbnail saves each downloaded image under the app's data directory
 * and records its path through saveImagePathDB.
 */
package com.renviren.samirdadablog;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationReceiver extends BroadcastReceiver {

    /**
     * Assigned in onReceive and read by GrabURL from its background thread, as is dbBlog.
     */
    Context context;
    BlogDataBase dbBlog;
    /**
     * Reset to 1 on every onReceive, so numbering restarts with each broadcast; the first post
     * always uses request code 1 and notification id 2, and any earlier notification with id 2 is
     * replaced.
     */
    int mNotificationId;
    /**
     * Holds the broadcast open once onReceive returns; doInBackground calls finish on it.
     */
    PendingResult pendingResult;


    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        dbBlog = new BlogDataBase(context);
        mNotificationId = 1;
        // Keeps the broadcast alive until GrabURL has fetched and notified.
        pendingResult = goAsync();
        // execute runs doInBackground on a background thread, so the network and database work
        // stays off the thread that called onReceive.
        new GrabURL().execute();
    }

    public class GrabURL extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Parallel lists: index i of each list describes the same post.
            ArrayList<String> thumbnailPostArray = new ArrayList<String>();
            ArrayList<String> titlePostArray = new ArrayList<String>();
            ArrayList<String> idPostArray = new ArrayList<String>();

            getImagesandPost(idPostArray, titlePostArray, thumbnailPostArray);

            // getImagesandPost adds a thumbnail entry, possibly "", with every title, so in effect
            // this checks that at least one new post was found.
            if (titlePostArray.size() > 0 && (thumbnailPostArray.size() > 0)) {
                for (int i = 0; i < titlePostArray.size(); i++) {
                    // The image download finishes before the notification is built, and the raw
                    // title is passed and parsed as HTML in buildNotification.
                    buildNotification(context,idPostArray.get(i),titlePostArray.get(i), mNotificationId, getBitmapThumbnail(thumbnailPostArray.get(i)));
                    // The badge takes the current counter, so a single new post gives badge 1.
                    ShortcutBadger.applyCount(context, mNotificationId);
                    mNotificationId++;
            }
        }
        // Runs after the loop whether or not anything was posted; getImagesandPost and
        // getBitmapThumbnail catch their own exceptions.
        pendingResult.finish();
        return "";
    }

    /**
     * Posts one notification that opens Home with the post id. The parameter mNotificationId hides
     * the field, and the posted id is one higher than the request code, e.g. 1 gives request code
     * 1 and notification id 2. On API 26 and later the "writerblog_app" channel is created on each
     * call before it is used.
     */
    private void buildNotification(Context context, String postId, String titlePost,int mNotificationId, Bitmap largeIcon) {

        Intent intent = new Intent(context, Home.class);
        intent.putExtra("postId",postId);
        intent.putExtra("fromNotification","true");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // One request code per notification, and the extras updated, so each opens its own post.
        PendingIntent contentIntent = PendingIntent.getActivity(context, mNotificationId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = "writerblog_app";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "writerblog app";
            String description = "Channel description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name,importance);
            mChannel.setDescription(description);
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setShowWhen(false)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.sd)
                .setLargeIcon(largeIcon)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle("Writer's Blog")
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentText(Html.fromHtml(titlePost))
                .setContentIntent(contentIntent);

        notificationManager.notify(mNotificationId+1, builder.build());
    }

    /**
     * Requests one recent post and, if the reply's status is "ok", walks the posts array. Entries
     * whose status isn't "publish" are skipped, and the loop stops at the first id already in the
     * database. A new post is inserted or updated and added to the lists. The lists are cleared
     * only after a status of "ok", and any exception is printed, keeping whatever was added before
     * it.
     */
    private void getImagesandPost(ArrayList<String> idPostArray,
                                  ArrayList<String> titlePostArray,
                                  ArrayList<String> thumbnailPostArray){
        try {
            String strUrl = "http://www.blog-site.example/?json=get_recent_posts&count=1&page=1";
            String response = getResponse(strUrl);
            if (!response.equals("")) {

                JSONObject object = new JSONObject(response);
                String status = object.getString("status");
                if (status.equals("ok")) {
                    JSONArray postArray = object.getJSONArray("posts");
                    int postCount = postArray.length();
                    thumbnailPostArray.clear();
                    titlePostArray.clear();
                    idPostArray.clear();
                    for (int i = 0; i < postCount; i++) {
                        JSONObject jsonObject = postArray.getJSONObject(i);
                        String postStatus = jsonObject.getString("status");
                        if (postStatus.equals("publish")) {
                            String id = jsonObject.getString("id");
                            // break ends the whole walk, not just this entry, so posts after an
                            // already-stored one are not looked at.
                            if (dbBlog.isPostIdPresent(id)) {
                                break;
                            } else {
                                // content, date and url are required; a missing one throws and is
                                // caught at the end of the method, with this post not added to the
                                // lists.
                                String content = jsonObject.getString("content");
                                content = content.replace("\n", "");
                                String date = jsonObject.getString("date");
                                String modified = "0";
                                if (jsonObject.has("modified")) {
                                    modified = jsonObject.getString("modified");
                                }
                                String title = "";
                                if (jsonObject.has("title_plain")) {
                                    title = jsonObject.getString("title_plain");
                                }
                                String thumbImageUrl = "";
                                // thumbImageUrl is the value that goes into the list used for the
                                // notification icon, while the database receives thumbUrl from the
                                // lookup below, so the two can differ.
                                if (jsonObject.has("thumbnail")) {
                                    thumbImageUrl = jsonObject.getString("thumbnail");
                                }
                                String link = jsonObject.getString("url");
                                String thumbUrl = "";
                                // thumbUrl is set only when custom_fields is present. It tries
                                // fifu_image_url's first element first, then
                                // thumbnail_images.medium.url, then thumbnail. Without
                                // custom_fields it stays "".
                                if (!jsonObject.isNull("custom_fields")) {
                                    JSONObject customFields = jsonObject.getJSONObject("custom_fields");
                                    if (!customFields.isNull("fifu_image_url")) {
                                        JSONArray jsonArray = customFields.getJSONArray("fifu_image_url");
                                        if (jsonArray.length() > 0) {
                                            thumbUrl = jsonArray.getString(0);
                                        }
                                    } else if (!jsonObject.isNull("thumbnail_images")){
                                        JSONObject jsonImageThumb = jsonObject.getJSONObject("thumbnail_images");
                                        if (!jsonImageThumb.isNull("medium")) {
                                            JSONObject jsonMedium = jsonImageThumb.getJSONObject("medium");
                                            thumbUrl = jsonMedium.getString("url");
                                        } else if(!jsonObject.isNull("thumbnail")) {
                                            thumbUrl = jsonObject.getString("thumbnail");
                                        }
                                    } else if(!jsonObject.isNull("thumbnail")){
                                        thumbUrl = jsonObject.getString("thumbnail");
                                    }
                                }

                                if (jsonObject.has("modified")) {
                                    modified = jsonObject.getString("modified");
                                }
                                // Starts as "", so a post not yet stored is also updated right
                                // after insertion unless modified is "".
                                String arrModified[] = {""};
                                if (!dbBlog.isPostIdPresent(id, arrModified)) {
                                    dbBlog.insertPost(id, title, thumbUrl, content, link, date, modified);
                                }
                                if (!modified.equals(arrModified[0])) {
                                    dbBlog.UpdatePost("Latest_Post", id, title, thumbUrl, content, link, date, modified);
                                }
                                idPostArray.add(id);
                                thumbnailPostArray.add(thumbImageUrl);
                                titlePostArray.add(title);
                            }
                        }
                    }
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Performs a GET with a 30-second connect timeout and returns the body with its newlines
     * removed. A 400 or 401 yields {"status":"false","msg":"Invalid Credentials."}, an exception
     * yields a "not able to connect." object and sets Home.appOnline to false, and any other
     * status yields "". getImagesandPost proceeds only when status is "ok", so these replies
     * produce no notification.
     */
    public String getResponse(String strUrl) {
        String message = "";
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(strUrl).openConnection();
            httpURLConnection.setConnectTimeout(30000);
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                message = stringBuilder.toString();
                Home.appOnline = true;
            }else if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("status", "false");
                    jsonObject.put("msg", "Invalid Credentials.");
                    message = jsonObject.toString();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            else if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("status", "false");
                    jsonObject.put("msg", "Invalid Credentials.");
                    message = jsonObject.toString();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        } catch (Exception e) {
            Home.appOnline = false;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status", "false");
                jsonObject.put("msg", "not able to connect.");
                message = jsonObject.toString();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return message;
    }

    private String getFileName(String url) {
        // Host and path with '/' made '_', so two URLs that end in the same file name keep apart.
        return "/" + url.substring(url.indexOf("//") + 2).replace('/', '_');
    }

    /**
     * Returns null when the URL is empty, cannot be fetched or cannot be decoded. When the URL is
     * empty or Home.appOnline is false, no file name is derived and "" is recorded as the saved
     * path.
     */
    protected Bitmap getBitmapThumbnail(String thumbURL) {

        HttpURLConnection httpURLConnection = null;
        Bitmap bitmap = null;
        String urlSaveFile = "";
        try {
            if (!thumbURL.equals("") && Home.appOnline) {
                urlSaveFile = getFileName(thumbURL);
            }
            thumbURL = URLEncoder.encode(thumbURL, "utf-8");
            thumbURL = thumbURL.replace("%3A", ":").replace("%2F", "/")
                    .replace("%3F", "?").replace("%3D", "=").replace("%26", "&").replace("%25", "%").replace("+", "%20");
            httpURLConnection = (HttpURLConnection) new URL(thumbURL).openConnection();
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = new BufferedInputStream(httpURLConnection.getInputStream(), 1024 * 8);
                bitmap = BitmapFactory.decodeStream(inputStream);
                String pathFileSaved = saveFile(urlSaveFile, bitmap);
                saveImagePathDB(urlSaveFile, pathFileSaved);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * The boolean from setImagePath is not checked by getBitmapThumbnail.
     */
    private boolean saveImagePathDB(String fileName, String path) {

        return dbBlog.setImagePath(fileName, path);
    }


    /**
     * Writes the bitmap as JPEG at quality 100 to the data directory plus fname. It returns that
     * path, "" if writing fails, or the package name if the package lookup fails.
     */
    private String saveFile(String fname, Bitmap imageToSave) {
        FileOutputStream fileOutputStream = null;
        PackageManager m = context.getPackageManager();
        String s = context.getPackageName();

        PackageInfo p = null;
        try {
            p = m.getPackageInfo(s, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (p != null) {
            s = p.applicationInfo.dataDir;
            try {
                s = s + fname;
                fileOutputStream = new FileOutputStream(s);
                imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            } catch (Exception e) {
                e.printStackTrace();
                // No path, so a failed save isn't recorded as cached.
                s = "";
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return s;
    }

    /**
     * Does nothing with the result; pendingResult has already been finished in doInBackground.
     */
    @Override
    protected void onPostExecute(String s) {
    }
}
}
