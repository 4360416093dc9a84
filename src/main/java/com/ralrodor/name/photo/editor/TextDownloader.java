package com.ralrodor.name.photo.editor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches files over HTTP: the greetings feed and the exit page's ads list as text, the exit
 * page's icons as bytes.
 */
public class TextDownloader {

    /** GETs the URL and returns the body as UTF-8 text, or null on any failure. */
    public String download(String url) {
        byte[] body = fetch(url);
        // The body is decoded as UTF-8 whatever charset the server sends.
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    /**
     * GETs the URL and returns the body, or null on any failure (no connection, an error status,
     * a read error).
     */
    public static byte[] fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read may take 15 s before failing. The call blocks, and Android
            // rejects network calls made on the main thread.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // HttpURLConnection throws IOException here for an error status, which ends in null
            // below.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The connection is closed on every path, success or failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
