package com.elririo.httpclient;

import java.nio.charset.Charset;

/**
 * The status and body a server sent back. A status of 0 means no response was received.
 */
public class HttpResponse {

    /**
     * Looked up once and reused for every decode.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private int status;
    /**
     * Kept only for toString.
     */
    private String url;
    private byte[] body;

    public HttpResponse(int status, String url, byte[] body) {
        this.status = status;
        this.url = url;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Decodes the body as UTF-8; an empty body gives an empty string.
     */
    public String getBodyAsString() {
        return new String(body, UTF_8);
    }

    /**
     * True for any 2xx status.
     */
    public boolean isSuccessful() {
        // Status 0 and any 3xx that HttpURLConnection did not follow count as unsuccessful.
        return status >= 200 && status < 300;
    }

    @Override
    public String toString() {
        // Carries the whole decoded body, so the string can be long.
        return "HttpResponse " + status + " " + url + " " + getBodyAsString();
    }
}
