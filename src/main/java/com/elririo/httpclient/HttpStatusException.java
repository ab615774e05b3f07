package com.elririo.httpclient;

/**
 * Exception class that carries an HTTP status code.
 */
public class HttpStatusException extends Exception {

    private int status;

    /**
     * The status is kept as given; no range is checked.
     */
    public HttpStatusException(int status) {
        this.status = status;
    }
}
