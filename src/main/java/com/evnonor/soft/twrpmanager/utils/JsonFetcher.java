package com.evnonor.soft.twrpmanager.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a URL and parses the body as JSON. Results are kept in static fields shared by every
 * call, so concurrent calls overwrite each other's stream, text and object.
 */
public final class JsonFetcher {

    static InputStream is = null;
    static JSONObject jObj = null;
    static String json = "";

    // constructor
    public JsonFetcher() {

    }

    /**
     * Returns the parsed object, or null when this call's request, read or parse failed.
     */
    public static JSONObject fetchJson(String url) {
        is = null;
        json = "";
        jObj = null;
        try {
            // Build an HTTP client with the default configuration and request the URL
            is = HttpClientBuilder.create().build().execute(new HttpGet(url)).getEntity().getContent();
        } catch (Exception e) {
            // ignored; a failed request shows up when the stream is read below
        }
        // Reads the body as UTF-8, the encoding of JSON. Each line gets a trailing newline.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            json = sb.toString();
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }

        // try parse the string to a JSON object
        try {
            jObj = new JSONObject(json);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }
        // return JSON object
        return jObj;
    }
}
