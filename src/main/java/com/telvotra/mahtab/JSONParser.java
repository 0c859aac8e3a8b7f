/*
 * Opens one HttpURLConnection per call with 15-second connect and read timeouts, encodes the
 * parameters once, and either appends them to the URL or writes them as the POST body. The whole
 * response is read into memory and parsed as a JSONObject. Every exception is logged with the URL
 * and turned into null, and the connection is disconnected in finally whether the call worked or
 * not.
 */
package com.telvotra.mahtab;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends one request to the app's server and parses its JSON answer. GET sends the parameters as a
 * URL-encoded query, POST as a URL-encoded form body. Any failure (bad URL, no connection, an
 * error status, a body that is not a JSON object) gives null, which every caller tests for.
 */
public class JSONParser {

    public JSONObject getJSONFromUrl(String url, String method, List<NameValuePair> params) {

        HttpURLConnection connection = null;
        try {
            String query = encode(params);
            // The comparison is exact and case-sensitive: any method other than "POST" gets its
            // parameters in the URL, as GET does.
            boolean post = method.equals("POST");
            if (!post && query.length() > 0) {
                // For example "…/x?a=1" with query "b=2" becomes "…/x?a=1&b=2", while a URL
                // without "?" is joined with "?"; an empty query leaves the URL unchanged.
                url += (url.contains("?") ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (post) {
                byte[] body = query.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Fixed-length streaming sends a Content-Length equal to the encoded byte count,
                // so the body must be written in full before the response is read.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // For an error status getInputStream throws, which lands in the catch and gives null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            // A body that is not a JSON object, such as an array or an HTML page, throws a
            // JSONException here and also gives null.
            return new JSONObject(text.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("JSONParser", url + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

    private static String encode(List<NameValuePair> params) throws java.io.UnsupportedEncodingException {

        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // Names and values are encoded as UTF-8; for example the name "sku" with the value
                // "a b&c" becomes "sku=a+b%26c", and a null value gives "sku=".
                query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        }
        return query.toString();

    }

}
