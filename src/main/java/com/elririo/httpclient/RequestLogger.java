package com.elririo.httpclient;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Receives the requests and responses of a client; the client calls it only while
 * isLoggingEnabled() returns true.
 */
public interface RequestLogger {

    /**
     * The client calls this instead of logResponse when a request gets no response.
     */
    void log(String message);

    /**
     * Called before the request is sent; content is the request body, or null when there is none.
     */
    void logRequest(HttpURLConnection conn, Object content) throws IOException;

    void logResponse(HttpResponse httpResponse);

    /**
     * Read once per request, before it is sent.
     */
    boolean isLoggingEnabled();
}
