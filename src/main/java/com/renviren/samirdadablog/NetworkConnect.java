package com.renviren.samirdadablog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET for the screens; keeps Home.appOnline up to date.
 */
public class NetworkConnect {

    /**
     * Body of a 200 answer; for 400/401 and for a failed connection a {"status":"false","msg":..}
     * body instead, and "" for any other code. The alarm's request does the same, so it is used.
     */
    public String getResponse(String strUrl) {
        return new MyAlarmReceiver().getResponse(strUrl);
    }

    /**
     * Sets Home.appOnline to whether strUrl answers 200.
     */
    public void checkInterNet(String strUrl) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(strUrl).openConnection();
            urlConnection.setConnectTimeout(30000);
            Home.appOnline = urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            Home.appOnline = false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
