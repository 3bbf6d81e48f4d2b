package com.renviren.samirdadablog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain HTTP GET for the screens; keeps Home.appOnline up to date.
 */
public class NetworkConnect {

    /**
     * Body of a 200 answer; for 400/401 and for a failed connection a {"status":"false","msg":..}
     * body instead, and "" for any other code.
     */
    public String getResponse(String strUrl) {
        String jsonResponse = "";
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(strUrl).openConnection();
            urlConnection.setConnectTimeout(30000);
            int code = urlConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                jsonResponse = result.toString();
                Home.appOnline = true;
            } else if (code == HttpURLConnection.HTTP_BAD_REQUEST || code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                jsonResponse = getError("Invalid Credentials.");
            }
        } catch (Exception e) {
            Home.appOnline = false;
            jsonResponse = getError("not able to connect.");
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return jsonResponse;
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

    private String getError(String strMessage) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", "false");
            json.put("msg", strMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
