package org.cyrelio.webservice;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService {

    static String LOG = "WEB_SERVICE";
    static OkHttpClient mClient = new OkHttpClient();

    /**
     * Blocks until the whole body is read, so it must not be called on Android's main thread. HTTP
     * error statuses do not throw; their body is returned like any other. Only I/O failures raise
     * IOException.
     */
    public static String run(String url) throws IOException {
        Request request = new Request.Builder()
            .url(url)
            .build();
        Response response = mClient.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Returns null when the server can't be reached. The literal body "No data found" or
     * unparsable JSON yield an empty array.
     */
    public static JSONArray getJSONArrayResponse(String url) {
        Log.d(LOG, "getJSONArrayResponse URL : " + url);
        JSONArray rJsonArray = null;

        String response = null;
        try {
            response = run(url);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        Log.d(LOG, "getJSONArrayResponse Response : " + response);

        if (response != null && !response.equals("No data found")) {
            try {
                rJsonArray = new JSONArray(response);
            } catch (JSONException e) {
                e.printStackTrace();
                rJsonArray = new JSONArray();
            }
        } else {
            rJsonArray = new JSONArray();
        }

        return rJsonArray;
    }

    /**
     * Returns null when the server can't be reached. Other failures and "No data found" yield an
     * empty object, so callers cannot tell them from a real empty result.
     */
    public static JSONObject getJSONObjectResponse(String url) {
        Log.d(LOG, "getJSONArrayResponse URL : " + url);
        JSONObject rJSONObject = null;

        String response = null;
        try {
            response = run(url);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        Log.d(LOG, "getJSONobjectResponse Response : " + response);
        if (response != null && !(response.equals("No data found"))) {
            try {
                // run() has already decoded the body by its charset, so UTF-8 both ways keeps the text
                byte[] bytes = response.getBytes("UTF-8");
                String value = new String(bytes, "UTF-8");

                if (value != null) {
                    try {
                        rJSONObject = new JSONObject(value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        rJSONObject = new JSONObject();
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                rJSONObject = new JSONObject();
            }
        } else {
            rJSONObject = new JSONObject();
        }
        return rJSONObject;
    }

}
