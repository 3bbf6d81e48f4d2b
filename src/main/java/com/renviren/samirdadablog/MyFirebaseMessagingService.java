/*
 * Turns a push message carrying a post id into a local notification for that post.
 * onMessageReceived reads the id, and getImagesandPost fetches the post's JSON through
 * getPostData, stores or updates it in BlogDataBase, and fills three parallel lists. Each listed
 * title then gets a notification whose large icon comes from getBitmapThumbnail, which also writes
 * the image under the app's data directory via saveFile and records the path with saveImagePathDB.
 * getPostData sets the static Home.appOnline, and getBitmapThumbnail reads it. The static
 * mNotificationId is shared by every instance and supplies both the notification id and the badge
 * count.
 */
package com.renviren.samirdadablog;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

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
import java.util.Timer;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Set to this at the start of each message; saveFile reads it, so saveFile must run after
     * onMessageReceived has assigned it.
     */
    Context context;
    /**
     * A fresh BlogDataBase is assigned on every message; getImagesandPost and saveImagePathDB both
     * use it, so neither can run before onMessageReceived sets it.
     */
    BlogDataBase dbBlog;
    /**
     * Static, so the count carries over between messages for as long as the process lives. It
     * starts at 1 and goes up after each notification, and the badge is set to the same value,
     * e.g. the third notification posted gets id 3 and badge 3.
     */
    static int mNotificationId = 1;
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        context = this;
        final Timer timerBlog = new Timer();
        dbBlog = new BlogDataBase(context);
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            try {
                // The data map's values are strings, so getInt parses a value such as "42" into
                // 42; a missing or non-numeric id throws JSONException, which the catch below
                // prints, and nothing is posted.
                JSONObject jsonObject = new JSONObject(remoteMessage.getData());
                String postId = String.valueOf(jsonObject.getInt("id"));

                // Starts as null; both branches of the SDK check assign it before build() is
                // called.
                NotificationCompat.Builder notificationBuilder = null;
                ArrayList<String> titlePost = new ArrayList<String>();
                ArrayList<String> idPost = new ArrayList<String>();
                ArrayList<String> thumbnailPostUrl = new ArrayList<String>();
                // Runs the HTTP request and the database writes synchronously before returning. It
                // adds at most one entry to each list, and leaves them empty when the response is
                // empty or parsing fails after the lists are cleared.
                getImagesandPost(postId, idPost, titlePost, thumbnailPostUrl);

                // getImagesandPost adds to both lists together, and a post without a thumbnail
                // still adds "", so this passes exactly when a post was read.
                if (titlePost.size() > 0 && (thumbnailPostUrl.size() > 0)) {

                    for (int i = 0; i < titlePost.size(); i++) {

                        Bitmap bitmap = null;

                        final Intent intent = new Intent(this, Home.class);
                        intent.putExtra("postId", postId);
                        intent.putExtra("fromNotification", "true");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        // The current time in milliseconds, truncated to an int, gives each
                        // PendingIntent a new request code, so intents made for different messages
                        // don't share one.
                        final PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,0);

                        // Blocks until the download ends; on an empty URL or any failure it
                        // returns null and the notification has no large icon.
                        bitmap = getBitmapThumbnail(thumbnailPostUrl.get(i));

                        // API 26 itself takes this branch, which names the channel
                        // "WriterBlog-Post" through setChannelId; only newer versions create the
                        // "news_notification" channel below.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                            notificationBuilder = new NotificationCompat.Builder(context)
                                    .setSmallIcon(getNotificationIcon()) //a resource for your custom small icon
                                    .setLargeIcon(bitmap)
                                    .setContentTitle("Writer's Blog")
                                    .setContentText(Html.fromHtml(titlePost.get(i)))
                                    .setSound(notificationSoundUri)
                                    .setContentIntent(pendingIntent)
                                    .setChannelId("WriterBlog-Post")
                                    .setAutoCancel(true); //dismiss the notification from the notification area when the user clicks on it
                        } else {
                            // Create a notification and set the notification channel.
                            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                                    new NotificationChannel("news_notification", "News", NotificationManager.IMPORTANCE_DEFAULT));
                            // The channel id passed here matches the channel created just above;
                            // creating it again on each message with the same id does not add a
                            // second channel.
                            notificationBuilder = new NotificationCompat.Builder(context, "news_notification")
                                    .setSmallIcon(getNotificationIcon())
                                    .setLargeIcon(bitmap)
                                    .setContentTitle("Writer's Blog")
                                    .setContentText(Html.fromHtml(titlePost.get(i),Html.FROM_HTML_MODE_LEGACY))
                                    .setSound(notificationSoundUri)
                                    .setContentIntent(pendingIntent)
                                    .setAutoCancel(true);
                        }


                        //Push the notification
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Each call uses a new id, so earlier notifications stay in the shade
                        // instead of being replaced.
                        notificationManager.notify(mNotificationId, notificationBuilder.build());
                        ShortcutBadger.applyCount(context, mNotificationId);
                        mNotificationId++;
                    }
                }

            } catch (Exception e) {
                // Failures are only printed; the check for a notification payload below still
                // runs.
                e.printStackTrace();
            }

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A notification payload is only logged; nothing is displayed from it here.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        // Nothing is scheduled on it; cancelling ends its thread.
        timerBlog.cancel();

    }

    private int getNotificationIcon() {
        // From API 21 on, R.drawable.sd is used as the small icon; older versions get
        // R.drawable.samirdada.
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.sd : R.drawable.samirdada;
    }

    /**
     * Performs a GET and returns the body with its lines joined and no newline characters. It
     * returns "" for any non-200 status or exception. Home.appOnline ends up true only after a
     * 200, and the connection is always released in finally.
     */
    private String getPostData(String url) {
        String message = "";
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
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
            } else {
                Home.appOnline = false;
            }
        } catch (Exception e) {
            Home.appOnline = false;
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return message;
    }

    /**
     * Fills the three lists with the id, title and thumbnail URL of one post and stores the post
     * in the database. The lists are cleared only once a non-empty response has arrived, so an
     * empty response leaves them untouched. If a required field such as content.rendered,
     * title.rendered, date or link is missing, the JSONException is printed and the lists stay
     * empty.
     */
    private void getImagesandPost(String id,
                                  ArrayList<String> idPostArray,
                                  ArrayList<String> titlePostArray,
                                  ArrayList<String> thumbnailPostArray) {
        try {

            String postUrl = "http://www.blog-site.example/?json=get_post&post_id=" + id;
            String response = getPostData(postUrl);
            String thumbUrl = "";
            if (!response.equals("")) {
                idPostArray.clear();
                thumbnailPostArray.clear();
                titlePostArray.clear();
                JSONObject jsonObject = new JSONObject(response);
                String postId = jsonObject.getString("id");

                String content = jsonObject.getJSONObject("content").getString("rendered");
                String title = jsonObject.getJSONObject("title").getString("rendered");
                String date = jsonObject.getString("date");
                // "0" stands in for the modified time when the post has no "modified" field.
                String modified = "0";
                if (jsonObject.has("modified")) {
                    modified = jsonObject.getString("modified");
                }
                // isNull is true both for an absent key and for JSON null. custom_thumbnail_url is
                // preferred over fifu_thumbnail_url, only the first element of either array is
                // taken, and thumbUrl stays "" when both are null or empty.
                if (!jsonObject.isNull("custom_thumbnail_url")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("custom_thumbnail_url");
                    if (jsonArray.length() > 0) {
                        thumbUrl = jsonArray.getString(0);
                    }
                } else if (!jsonObject.isNull("fifu_thumbnail_url")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("fifu_thumbnail_url");
                    if (jsonArray.length() > 0) {
                        thumbUrl = jsonArray.getString(0);
                    }
                }
                String link = jsonObject.getString("link");

                idPostArray.add(postId);
                thumbnailPostArray.add(thumbUrl);
                titlePostArray.add(title);

                if (jsonObject.has("modified")) {
                    modified = jsonObject.getString("modified");
                }
                // arrModified[0] starts as "", so for a post not yet stored the check below
                // compares modified with "" and UpdatePost runs right after insertPost unless
                // modified is "". For a stored post, it compares with whatever isPostIdPresent
                // left in the slot.
                String arrModified[] = {""};
                if (!dbBlog.isPostIdPresent(postId, arrModified)) {
                    //Insert into DB
                    dbBlog.insertPost(postId, title, thumbUrl, content, link, date, modified);
                }
                if (!modified.equals(arrModified[0])) {
                    dbBlog.UpdatePost("Latest_Post", postId, title, thumbUrl, content, link, date, modified);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getFileName(String url) {
        // Host and path with '/' made '_', so two URLs that end in the same file name keep apart.
        return "/" + url.substring(url.indexOf("//") + 2).replace('/', '_');
    }

    /**
     * Downloads and decodes the image, saves a copy, and returns the Bitmap, or null on any
     * failure. When the URL is empty or Home.appOnline is false, urlSaveFile stays "". saveFile
     * then targets the data directory itself, the open fails, and "" is recorded as the path.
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
                // decodeStream returns null for data it cannot decode; saveFile then throws inside
                // compress, catches it, and returns "".
                InputStream inputStream = new BufferedInputStream(httpURLConnection.getInputStream(), 1024 * 8);
                bitmap = BitmapFactory.decodeStream(inputStream);
                String pathFileSaved = saveFile(urlSaveFile, bitmap);
                // The path is stored even when it is "", i.e. when the save failed.
                saveImagePathDB(urlSaveFile, pathFileSaved);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns whatever setImagePath reports; getBitmapThumbnail ignores the result.
     */
    private boolean saveImagePathDB(String fileName, String path) {

        return dbBlog.setImagePath(fileName, path);
    }


    /**
     * Looks up this app's package info to get its data directory and appends fname, which starts
     * with '/'. The bitmap is written as JPEG at quality 100 whatever its source format. It
     * returns the full path on success and "" when writing fails. If the lookup throws, it returns
     * the package name unchanged.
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
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, Home.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.sd)
                        .setContentTitle("FCM Message")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
