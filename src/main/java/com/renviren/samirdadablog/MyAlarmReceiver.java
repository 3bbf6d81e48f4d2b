/*
 * On each broadcast, fetches the blog's most recent post from its JSON API on a worker thread. A
 * post is stored in BlogDataBase when it is new or its modified date has changed, and the ids,
 * titles and thumbnail URLs of posts not seen before are collected. For each collected post, the
 * thumbnail is downloaded, written as a JPEG in the app's data directory and its path recorded in
 * the database; then a notification that opens Home with the post id is posted and the launcher
 * badge count is set. The fields context, dbBlog and mNotificationId are set at the start of each
 * run and read by the helpers, so they must be assigned before getImagesandPost and
 * getBitmapThumbnail are called.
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
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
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

public class MyAlarmReceiver extends BroadcastReceiver {
    public static final int REQUEST_CODE = 1811123;
    BlogDataBase dbBlog;
    Context context;
    /**
     * Reset to 1 per run and raised once per notification, so it counts the notifications posted
     * in this run; it feeds both the badge and the notification ids.
     */
    int mNotificationId ;
    @Override
    public void onReceive(final Context context, Intent intent) {
        // The fetch can't run on the main thread; goAsync keeps the broadcast alive until it ends.
        final PendingResult pendingResult = goAsync();
        // All database and network work runs on this thread. The fields are assigned here so the
        // helpers see this run's context and database.
        new Thread(() -> {
        String strImgUrl;
        this.context=context;
        dbBlog = new BlogDataBase(context);
        mNotificationId= 1;
        ArrayList<String>arrThumbnailUrl = new ArrayList<>();
        ArrayList<String>arrPostTitle = new ArrayList<>();
        ArrayList<String>arrPostId = new ArrayList<>();
        // The three lists are filled in step, one entry each per new post, so index i in each list
        // refers to the same post.
        getImagesandPost(arrPostId,arrPostTitle,arrThumbnailUrl);
    if (arrPostTitle.size()>0 && arrThumbnailUrl.size()>0) {

        for (int i = 0; i < arrPostTitle.size(); i++) {
            strImgUrl=arrThumbnailUrl.get(i);
            // The thumbnail is fetched synchronously before its notification is built; a failed
            // download passes a null bitmap as the large icon.
            buildNotification(context,arrPostId.get(i),arrPostTitle.get(i),mNotificationId,getBitmapThumbnail(strImgUrl));
            // The badge shows the running count, e.g. 3 after the third post of this run.
            ShortcutBadger.applyCount(context, mNotificationId);
            mNotificationId++;
        }
    }
        // finish releases the broadcast kept alive by goAsync. It is reached after the loop, and
        // also when nothing new was found.
        pendingResult.finish();
        }).start();
}
    private void buildNotification(Context context,String strPostId, String strContentTitle, int iNotificationId, Bitmap bitmapImg)
    {

        // Home receives the post id and a 'fromNotification' marker as string extras.
        Intent intent = new Intent(context,Home.class);
        intent.putExtra("postId",strPostId);
        intent.putExtra("fromNotification","true");
        // A receiver's context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // One request code per notification, and the extras updated, so each opens its own post.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, iNotificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                // The id of the channel.
        String CHANNEL_ID = "authorblog_app";

        // From Android O a notification needs a channel. Creating a channel whose id already
        // exists does not add a second one, so repeating this per notification leaves a single
        // channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = "authorblog app";
            String description = "Channel description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            notificationManager.createNotificationChannel(mChannel);
        }
        // On Android O and later the channel's IMPORTANCE_DEFAULT governs how the notification
        // alerts; the priority and vibration pattern set here apply to older versions.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,CHANNEL_ID)
                .setShowWhen(false)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.sd)
                .setLargeIcon(bitmapImg)
                .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle("Author's Blog")
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentText(Html.fromHtml(strContentTitle))
                .setContentIntent(resultPendingIntent);
        Notification notification = builder.build();

        // The notification id is one above the PendingIntent request code, e.g. the first post of
        // a run gets request code 1 and id 2. Because ids restart each run, a new notification
        // replaces any still shown with the same id.
        notificationManager.notify(iNotificationId+1,notification);

    }

    /**
     * Requests page 1 with count=1 and walks the posts in order, taking only those with status
     * 'publish'. The walk stops at the first post id already in the database, so posts after it
     * are not looked at. The lists are cleared only once the status is 'ok', so a failed fetch or
     * a JSON error leaves them as they were passed in.
     */
    private void getImagesandPost(ArrayList<String>arrId,ArrayList<String>arrTitle,ArrayList<String>arrPost_thumbnail) {
        try {

            String strPath = "http://www.blog.example/?json=get_recent_posts&count=1&page=1";
            String jsonString = getResponse(strPath);
            // getResponse returns an empty string for a response code other than 200, 400 or 401.
            // The 400, 401 and connection-failure cases return JSON whose status is 'false', which
            // fails the 'ok' check below.
            if (jsonString.equals("")) {
                return ;
            } else {
                JSONObject jObject = new JSONObject(jsonString);
                JSONArray jsonArray = null;
                String strPost_id = "";
                String strPost_title = "";
                String strImageUrl = "";
                String strUrl = "";
                String strBody = "";
                String strDate = "", strModifiedDate = "0", strThumbnailUrl="";
                String strStatus = jObject.getString("status");
                JSONObject objImages = null;
                if (strStatus.equals("ok")) {
                    jsonArray = jObject.getJSONArray("posts");
                    double count = jsonArray.length();
                    JSONObject jsonObject = null;
                    arrId.clear();
                    arrTitle.clear();
                    arrPost_thumbnail.clear();

                    for (int i = 0; i < count; i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject.getString("status").equals("publish")) {
                            strPost_id = jsonObject.getString("id");

                            if (dbBlog.isPostIdPresent(strPost_id)) {
                                break;
                            } else {
                                strBody = jsonObject.getString("content");
                                // Newlines are stripped from the body before it is stored.
                                strBody = strBody.replace("\n", "");
                                strDate = jsonObject.getString("date");
                                // Without a 'modified' key, the date stays '0'.
                                strModifiedDate = "0";
                                if (jsonObject.has("modified")) {
                                    strModifiedDate = jsonObject.getString("modified");
                                }
                                strPost_title = "";
                                if (jsonObject.has("title_plain")) {
                                    strPost_title = jsonObject.getString("title_plain");
                                }

                                // strThumbnailUrl, read from the 'thumbnail' key alone, is what
                                // the notification uses; strImageUrl below is what goes into the
                                // database.
                                strThumbnailUrl="";
                                if(jsonObject.has("thumbnail")){
                                    strThumbnailUrl=jsonObject.getString("thumbnail");
                                }
                                strUrl = jsonObject.getString("url");
                                // The stored image URL is picked in this order: the first entry of
                                // custom_fields.fifu_image_url, then thumbnail_images.medium.url,
                                // then thumbnail, else empty. Without custom_fields it is empty
                                // even when a thumbnail exists.
                                if (!jsonObject.isNull("custom_fields")) {
                                    JSONObject objCustomFields = jsonObject.getJSONObject("custom_fields");
                                    if (!objCustomFields.isNull("fifu_image_url")) {
                                        JSONArray arrFifuImages = objCustomFields.getJSONArray("fifu_image_url");
                                        if (arrFifuImages.length() > 0) {
                                            strImageUrl = arrFifuImages.getString(0);
                                        } else {
                                            strImageUrl = "";
                                        }
                                    } else if (!jsonObject.isNull("thumbnail_images")) {

                                        objImages = jsonObject.getJSONObject("thumbnail_images");
                                        if (!objImages.isNull("medium")) {
                                            strImageUrl = objImages.getJSONObject("medium").getString("url");
                                        } else if (!jsonObject.isNull("thumbnail")) {
                                            strImageUrl = jsonObject.getString("thumbnail");
                                        } else {
                                            strImageUrl = "";
                                        }
                                    } else if (!jsonObject.isNull("thumbnail")) {
                                        strImageUrl = jsonObject.getString("thumbnail");
                                    } else {
                                        strImageUrl = "";
                                    }
                                } else {
                                    strImageUrl = "";
                                }
                                if (jsonObject.has("modified")) {
                                    strModifiedDate = jsonObject.getString("modified");
                                }

                                // The one-element array lets the two-argument isPostIdPresent hand
                                // back a value through its slot. The slot starts empty and is
                                // compared with the feed's modified date below.
                                String[] strModifiedDateDB = new String[1];
                                strModifiedDateDB[0] = "";
                                if (!dbBlog.isPostIdPresent(strPost_id, strModifiedDateDB)) {

                                    dbBlog.insertPost(strPost_id, strPost_title, strImageUrl, strBody, strUrl, strDate, strModifiedDate);
                                }
                                // UpdatePost runs whenever the feed's modified date differs from
                                // the slot. A slot left empty differs from any non-empty date,
                                // including the default '0'.
                                if (!strModifiedDate.equals(strModifiedDateDB[0])) {
                                    dbBlog.UpdatePost("Latest_Post", strPost_id, strPost_title, strImageUrl, strBody, strUrl, strDate, strModifiedDate);
                                }
                                    // Only posts that reach this point, new and published, are
                                    // queued for notification.
                                    arrId.add(strPost_id);
                                    arrTitle.add(strPost_title);
                                arrPost_thumbnail.add(strThumbnailUrl);
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    /**
     * Joins the body's lines with no separators, since readLine drops line endings; the 30-second
     * timeout covers only the connect step. A 200 response also sets Home.appOnline to true, and
     * an exception sets it to false.
     */
    public String getResponse(String strUrl) {
        final URL url;

        String jsonResponse = "";
        HttpURLConnection urlConnection = null;
        try {
            url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(30000);
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) { // 200
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                    // Reassigned on every line, so after the loop it holds the whole body.
                    jsonResponse = result.toString();
                }
                Home.appOnline=true;
            } else if (urlConnection.getResponseCode() == 400) { // 400

                JSONObject json = new JSONObject();
                // add key/value pairs
                try {
                    json.put("status", "false");
                    json.put("msg", "Invalid Credentials.");
                    jsonResponse = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (urlConnection.getResponseCode() == 401) { // 401

                JSONObject json = new JSONObject();
                // add key/value pairs
                try {
                    json.put("status", "false");
                    json.put("msg", "Invalid Credentials.");
                    jsonResponse = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            Home.appOnline=false;
            JSONObject json = new JSONObject();
            // add key/value pairs
            try {
                json.put("status", "false");
                json.put("msg", "not able to connect.");
                jsonResponse = json.toString();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } finally {
            // The connection is released in every case, including after an exception.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return jsonResponse;
    }

    private String getFileName(String url){
        // Host and path with '/' made '_', so two URLs that end in the same file name keep apart.
        return "/" + url.substring(url.indexOf("//") + 2).replace('/', '_');
    }
    /**
     * The file name is derived only for a non-empty URL while Home.appOnline is true; otherwise it
     * stays empty, saveFile rejects it and the recorded path is empty. An empty or malformed URL
     * makes new URL throw, so null is returned, as it also is on a non-200 response.
     */
    protected Bitmap getBitmapThumbnail(String strUrl) {
        String strfileName="";
        Bitmap bitmap = null;
        try {

            if(!strUrl.equals("") && Home.appOnline) {
                strfileName=getFileName(strUrl);
            }
            // URLEncoder escapes all reserved characters, so they are turned back here and '+',
            // its code for a space, becomes %20; 'a b.jpg' thus becomes 'a%20b.jpg'.
            String encUrl = URLEncoder.encode(strUrl, "utf-8");
            encUrl = encUrl.replace("%3A", ":");
            encUrl = encUrl.replace("%2F", "/");
            encUrl = encUrl.replace("%3F", "?").replace("%3D", "=").replace("%26", "&").replace("%25", "%").replace("+", "%20");


            URL url = new URL(encUrl);

            // Make your HTTP / HTTPS call to url
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                bitmap =BitmapFactory.decodeStream(new BufferedInputStream(con.getInputStream()));
                // The bitmap is saved to disk first, then the file name is mapped to the saved
                // path in the database; that path is empty if saving failed.
                saveImagePathDB(strfileName,saveFile(strfileName,bitmap));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    private boolean saveImagePathDB(String fileName,String absolutefileName){
        return dbBlog.setImagePath(fileName,absolutefileName);
    }
    /**
     * Builds the target path as the app's data directory plus strFileName. If the package info
     * can't be read, the package name itself is returned and nothing is written.
     */
    private String saveFile(String strFileName, Bitmap bitmap){
        FileOutputStream out = null;
        PackageInfo packageInfo = null;
        PackageManager pm = this.context.getPackageManager();
        final String packageName = this.context.getPackageName();
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String strFullFilePath=packageName;
        if(packageInfo !=null){
            // A name from getFileName starts with '/', so the two join into a path under the data
            // directory.
            strFullFilePath= packageInfo.applicationInfo.dataDir + strFileName;
            try {
                File baseDir = new File(packageInfo.applicationInfo.dataDir).getCanonicalFile();
                File target = new File(strFullFilePath).getCanonicalFile();
                if (!target.getPath().startsWith(baseDir.getPath() + File.separator)) {
                    throw new IOException("Invalid file name: " + strFileName);
                }
                out = new FileOutputStream(target);
                // The image is written as JPEG at quality 100; a null bitmap throws here and the
                // save is treated as failed.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
                // No path, so a failed save isn't recorded as cached.
                strFullFilePath = "";
            } finally {
                // The stream is closed whether or not the write succeeded.
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return strFullFilePath;
    }
}
