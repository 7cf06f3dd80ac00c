/*
 * Builds and sends form-encoded POST requests. The single shared instance keeps the base URL.
 * post(path) joins that URL and the path into a Request, addParam appends URL-encoded fields, and
 * execute sends them and returns the body as an HttpResponse, or null. setServerUrl must be called
 * before post. execute blocks its thread, up to the connect and read timeouts, and nothing is
 * retried.
 */
package com.lormebex.promoter.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts form-encoded requests to the promotion server. Call it off the main thread.
 */
public final class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    /**
     * The URL is set on the main thread and read by request threads, so volatile makes the new
     * value visible to them.
     */
    private volatile String serverUrl;

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /** The server address, such as http://localhost:8080, that every path is posted to. */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public Request post(String path) {
        return new Request(serverUrl + path);
    }

    public static final class Request {

        private final String url;
        private final StringBuilder form = new StringBuilder();

        Request(String url) {
            this.url = url;
        }

        /** Adds a form field; a null value is left out. */
        public Request addParam(String name, Object value) {
            if (value == null) {
                return this;
            }
            try {
                // '&' goes only between fields, so addParam("userId", "a b").addParam("appId",
                // "game") gives "userId=a+b&appId=game".
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(name, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
            } catch (IOException e) {
                // URLEncoder only throws UnsupportedEncodingException here, and every Java
                // platform supports UTF-8; the checked exception is rethrown unchecked.
                throw new IllegalStateException(e);
            }
            return this;
        }

        /** Returns the reply, or null when the server can't be reached or doesn't answer 200. */
        public HttpResponse execute() {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Each timeout is 10 seconds, and the read timeout applies to each blocking read
                // rather than to the whole body.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                // Writing the body is what makes this a request with content; setDoOutput(true)
                // above is required before getOutputStream.
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
                // getResponseCode sends the request and waits for the status. Any status but 200,
                // including other 2xx codes, gives null and the body is not read.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // The loop reads 4096 bytes at a time until read returns -1 at the end of the
                // body.
                for (int n; (n = in.read(buffer)) != -1;) {
                    body.write(buffer, 0, n);
                }
                in.close();
                return new HttpResponse(body.toString("UTF-8"));
            } catch (IOException e) {
                // Every I/O failure, such as a refused connection or a timeout, gives the same
                // null as a non-200 status, so callers can't tell the causes apart.
                return null;
            } finally {
                // This runs on every path, including both early null returns, so the connection is
                // always released.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
