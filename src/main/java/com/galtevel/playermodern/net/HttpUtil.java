/*
 * Sends one form-encoded POST with a single code field through HttpURLConnection and reads the
 * whole response body as UTF-8 text.
 */
package com.galtevel.playermodern.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtil {

    /**
     * Posts the code to url and returns the body, or "" on any failure.
     */
    public static String request(String url, String code) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // With both 10 s timeouts, a stalled server ends in the catch instead of blocking on
            // and on. On Android's main thread the network access throws, which also gives "".
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            // URL-encoding the code keeps characters such as & or = from splitting the form field.
            out.write(("code=" + URLEncoder.encode(code, "UTF-8")).getBytes("UTF-8"));
            out.close();
            // getInputStream throws for HTTP error statuses, so those also end in the catch and
            // return "".
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            return body.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
