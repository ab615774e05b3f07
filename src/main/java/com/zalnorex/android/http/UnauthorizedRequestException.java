/*
 * Marks an unauthorized request as a superbus PermanentException, adding no members of its own.
 */
package com.zalnorex.android.http;

import co.touchlab.android.superbus.PermanentException;

public class UnauthorizedRequestException extends PermanentException {

}
