/*
 * A PermanentException that carries the error codes read from a 400 response body; the array may
 * be empty.
 */
package com.zalnorex.android.http;

import co.touchlab.android.superbus.PermanentException;

public class BadRequestException extends PermanentException {
    private String[] errorCodes;

    public BadRequestException(String[] errorCodes) {
        this.errorCodes = errorCodes;
    }

    public String[] getErrorCodes() {
        return errorCodes;
    }
}
