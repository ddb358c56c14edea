/*
 * Builds a form body from a map and posts it to the given address with 10-second connect and read
 * timeouts. It returns the reply body decoded as UTF-8, or an empty string when the status is not
 * 200. It blocks the calling thread and throws on connection, timeout or I/O failure.
 */
package com.selnolin.yiteli.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Talks to the server: posts the params as form fields and returns the reply's text.
 */
public class NetUtils {

    public static String sendByClientPost(String url, Map<String, Object> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Entries with a null value are left out rather than sent empty; for example,
            // {uid=null, action=x} yields just action=x.
            if (entry.getValue() == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys and values are URL-encoded as UTF-8; for example, a value "a b&c" goes out as
            // a+b%26c.
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // A non-200 status returns an empty string instead of throwing, so a caller that
            // parses the result as JSON fails at that point.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
