/*
 * Sends form posts and reads JSON answers. The parameters are encoded, posted, and the whole
 * answer is read before it is parsed.
 */
package com.melderen.sekolahsabatapp.lib;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JSONParser {
    String TAG = "JSONParser";

    /**
     * POSTs the params form-encoded to url and parses the answer. Returns null when the request
     * or the parse fails, so callers test the result with instanceof JSONObject.
     */
    public JSONObject getJSONFromUrlV2(String url, HashMap<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Pairs are joined with & and encoded as UTF-8, so {email: a b} becomes email=a+b.
                // Their order follows the HashMap, and a null value is sent as the text null.
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 15 seconds; hitting either throws, and the method returns null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // An error status makes getInputStream throw, so such answers also give null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            // A body that is not a JSON object throws JSONException, which is caught below.
            return new JSONObject(answer.toString("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "request to " + url + " failed: " + e);
            return null;
        } finally {
            // Runs on success and failure alike, releasing the connection.
            if (conn != null) conn.disconnect();
        }
    }
}
