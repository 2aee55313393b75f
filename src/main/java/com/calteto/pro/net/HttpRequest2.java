package com.calteto.pro.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HTTP GET that returns the response body as text.
 */
public class HttpRequest2 {

    /**
     * Sends the request headers given (null for none) and returns the body as UTF-8 text. A status
     * of 400 or above throws an IOException.
     */
    public static String get(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // HttpURLConnection throws an IOException here for a status of 400 or above, which is
            // what the contract above relies on.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs whether reading succeeded or threw, so the connection is released either way.
            connection.disconnect();
        }
    }
}
