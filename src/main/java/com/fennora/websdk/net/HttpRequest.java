/*
 * request opens one connection, writes the optional body, checks the status and reads the whole
 * answer into memory before the connection is released.
 */
package com.fennora.websdk.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Plain HTTP over HttpURLConnection: the JSON body (if any) is sent as UTF-8 and the answer body
 * comes back as a String. A non-2xx answer throws IOException.
 */
public class HttpRequest {

    public static String request(String url, String method, JSONObject body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // With no body nothing is written and no Content-Type is set; doOutput is enabled
            // before getOutputStream, which requires it.
            if (body != null) {
                byte[] data = body.toString().getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            // Reading the status code is what sends the request when no body was written.
            int code = conn.getResponseCode();
            // A status such as 404 or 500 throws without reading the error body; the message names
            // the code and url.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return bytes.toString("UTF-8");
        } finally {
            // Runs on every path, including the IOException above.
            conn.disconnect();
        }
    }
}
