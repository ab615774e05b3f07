package com.elririo.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends requests to paths below a base URL over HttpURLConnection. Every status, including 4xx
 * and 5xx, comes back as an HttpResponse with the body the server sent; a request that gets no
 * response at all comes back with status 0.
 */
public class UrlConnectionClient {

    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded;charset=UTF-8";

    private String baseUrl;
    /**
     * Kept in insertion order, so headers go out in the order added. Adding a name again replaces
     * its value.
     */
    private Map<String, String> headers = new LinkedHashMap<String, String>();
    private RequestLogger requestLogger;

    /**
     * Paths are appended to baseUrl as given, so it normally ends in '/'.
     */
    public UrlConnectionClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * The header is sent with every later request of this client.
     */
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setRequestLogger(RequestLogger requestLogger) {
        this.requestLogger = requestLogger;
    }

    /**
     * params may be null; otherwise they are added to the query string.
     */
    public HttpResponse get(String path, ParameterMap params) {
        return execute("GET", withQuery(path, params), null, null);
    }

    /**
     * Sends params form-encoded as the body; null params send an empty form.
     */
    public HttpResponse post(String path, ParameterMap params) {
        String form = params == null ? "" : params.urlEncode();
        // Even with null params the body is an empty array, not null. A Content-Type header and a
        // zero-length body are still sent.
        return execute("POST", path, FORM_CONTENT_TYPE, form.getBytes(Charset.forName("UTF-8")));
    }

    public HttpResponse post(String path, String contentType, byte[] body) {
        return execute("POST", path, contentType, body);
    }

    public HttpResponse put(String path, String contentType, byte[] body) {
        return execute("PUT", path, contentType, body);
    }

    /**
     * params may be null; otherwise they are added to the query string.
     */
    public HttpResponse delete(String path, ParameterMap params) {
        return execute("DELETE", withQuery(path, params), null, null);
    }

    private String withQuery(String path, ParameterMap params) {
        if (params == null || params.isEmpty()) {
            return path;
        }
        // Uses '&' when the path already has a query. For example "jobs?a=1" with b=2 gives
        // "jobs?a=1&b=2".
        return path + (path.indexOf('?') < 0 ? '?' : '&') + params.urlEncode();
    }

    /**
     * A null body sends the request without one.
     */
    private HttpResponse execute(String method, String path, String contentType, byte[] body) {
        String url = baseUrl + path;
        // Read once, so a request is logged fully or not at all, even if the logger's setting
        // changes midway.
        boolean logging = requestLogger != null && requestLogger.isLoggingEnabled();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            // Request properties must be set before the connection opens. getOutputStream and
            // getResponseCode open it.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            // Logged only after every header is set, so the logger sees the request as it is sent.
            if (logging) {
                requestLogger.logRequest(conn, body);
            }
            if (body != null) {
                conn.setDoOutput(true);
                // Streams a known length instead of buffering the body first. The length must
                // match the bytes written.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }

            // Throws IOException when no response arrives, which leads to the status-0 response
            // below.
            int status = conn.getResponseCode();
            // Error bodies come from the error stream, which is null when the server sent none.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            HttpResponse response = new HttpResponse(status, url, readAll(in));
            if (logging) {
                requestLogger.logResponse(response);
            }
            return response;
        } catch (IOException e) {
            if (logging) {
                requestLogger.log(method + " " + url + " failed: " + e);
            }
            return new HttpResponse(0, url, new byte[0]);
        } finally {
            if (conn != null) {
                // Runs on every path, failures included. The body is already copied out, so
                // nothing later needs the connection.
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // A null stream yields an empty body rather than an error.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in == null) {
            return bytes.toByteArray();
        }
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }
}
