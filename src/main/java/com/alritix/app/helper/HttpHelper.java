/*
 * Builds a URL-encoded form body from the name/value pairs, writes it to the URL with the given
 * method and timeout, and reads the whole reply as a UTF-8 string. Any status outside 200 to 299
 * becomes an IOException before the body is read. The connection is disconnected in the finally
 * block, whether the call returns or throws.
 */
package com.alritix.app.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Sends a form to the server and returns the body of its reply. A failed connection or an error
 * status throws, and every caller catches it.
 */
public class HttpHelper {

    public String makeHttpRequest(String url, String method, List<NameValuePair> params, int timeoutMs) throws IOException {
        StringBuilder form = new StringBuilder();
        // Pairs are joined in list order, with '&' before every pair but the first. A null value
        // is sent as an empty value, so name a with value null becomes "a=". An empty list gives
        // an empty body.
        for (NameValuePair pair : params) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Integer division keeps only the hundreds digit, so 200 and 204 pass, while 301, 404
            // or 500 throw with the status and URL in the message.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
