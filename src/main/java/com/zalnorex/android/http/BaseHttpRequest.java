/*
 * Runs one API call and turns its outcome into local data or an exception for the superbus queue.
 * execute builds a BusHttpClient for the configured API path, lets the subclass send the request
 * through makeRequest, then branches on the status code. On 200 or 204 it calls parseResponse,
 * then commitResponse inside a database transaction if hasDbOperation says so, then
 * makeAssociatedRequests, and returns getReturnValue. Subclasses keep parsed data in their own
 * fields between these calls, so the steps must run in this order on one instance.
 */
package com.zalnorex.android.http;

import android.content.Context;

import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;
import co.touchlab.android.superbus.http.BusHttpClient;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.misc.TransactionManager;
import com.zalnorex.android.config.EnvironmentConfig;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.utils.SharedPreferencesUtils;
import com.elririo.httpclient.HttpResponse;
import com.elririo.httpclient.RequestLogger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This a common class that should be extended for HTTP operations that return DB objects.
 * Subclasses should override the necessary methods to make the desired request, parse it, and persist it.
 */
public abstract class BaseHttpRequest {

    /**
     * Used to read login state and the token, and to reach the DatabaseHelper instance; subclasses
     * also pass it to follow-up requests.
     */
    protected Context context;

    public BaseHttpRequest(Context context) {
        this.context = context;
    }

    // TODO adjust this, a bit awkward
    protected abstract String getResourceURL();

    /**
     * Must send the request with the given client, which already carries the base path and any
     * auth header; execute reads the status of the returned response right away, so it must not be
     * null.
     */
    protected abstract HttpResponse makeRequest(BusHttpClient client);

    /**
     * Called only after a 200 or 204, and before hasDbOperation, so a subclass may decide in here
     * whether a commit is needed; a JSONException or SQLException thrown here ends as
     * PermanentException.
     */
    protected abstract void parseResponse(HttpResponse response) throws JSONException, SQLException;

    /**
     * Runs inside a database transaction, and only when hasDbOperation returns true; execute
     * discards its return value, so a result meant for the caller must go through getReturnValue.
     */
    protected Object commitResponse(DatabaseHelper helper) throws SQLException {
        return null; // default -- do nothing
    }

    /**
     * Checked after parseResponse, so it may depend on parsed data; false skips the transaction
     * entirely.
     */
    protected abstract boolean hasDbOperation();

    /**
     * What execute returns on success; null unless a subclass overrides it.
     */
    protected Object getReturnValue() {
        return null;
    }

    /**
     * Runs after any commit, outside the transaction; a PermanentException or TransientException
     * from here leaves execute, while the data already committed stays.
     */
    protected void makeAssociatedRequests() throws PermanentException, TransientException {
        // default -- do nothing
    }

    public Object execute() throws TransientException, PermanentException {
        BusHttpClient client = new BusHttpClient(EnvironmentConfig.getEnvironmentConfig().getApiPath());
        // A new client per call, given a logger that ignores every message.
        client.setRequestLogger(new NoOpRequestLogger()); // turn off auto-logging

        // Guests send no X-Authorization header; the token is read on each call, so a login
        // between calls takes effect on the next execute.
        if (SharedPreferencesUtils.isUserLoggedIn(context)) {
            client.addHeader("X-Authorization", SharedPreferencesUtils.getAuthorizationToken(context));
        }

        HttpResponse response = makeRequest(client);
        Crashlytics.log("Response received for " + this.getClass().getName() + "with status" + response.getStatus());

        // A 204 reaches parseResponse as well, so a subclass that reads the body must handle it
        // being empty.
        if (response.getStatus() == HttpURLConnection.HTTP_OK
                || response.getStatus() == HttpURLConnection.HTTP_NO_CONTENT) {
            try {
                parseResponse(response);

                if (hasDbOperation()) {
                    // Running commitResponse in one transaction means a failure midway rolls back
                    // the deletes and inserts made before it in the same call.
                    TransactionManager.callInTransaction(DatabaseHelper.getInstance(context).getConnectionSource(),
                            new Callable<Object>() {
                                @Override
                                public Object call() throws Exception {
                                    try {
                                        return commitResponse(DatabaseHelper.getInstance(context));
                                    } catch (SQLException e) {
                                        Crashlytics.logException(e);
                                        // The SQL failure is logged and thrown out of the callable
                                        // so that the transaction is rolled back.
                                        throw new PermanentException("There was an SQL Exception when committing a response: "
                                                + e.getMessage() + " :: Caused by: " + e.getCause());
                                    }
                                }
                            });
                }

                makeAssociatedRequests();
            } catch (SQLException e) {
                Crashlytics.logException(e);
                // Covers SQL errors from parseResponse and from the transaction itself; they are
                // logged and reported as permanent rather than transient.
                throw new PermanentException("There was an SQL Exception when starting a transaction for a response: "
                        + e.getMessage() + " :: Caused by: " + e.getCause());
            } catch (JSONException e) {
                Crashlytics.logException(e);
                throw new PermanentException("There was an JSON Exception when parsing a response: "
                        + e.getMessage() + " :: Caused by: " + e.getCause());
            }
            return getReturnValue();
        } else if (response.getStatus() == HttpURLConnection.HTTP_BAD_REQUEST) {
            // The codes come from the body; see getErrorCodes for how they are read.
            throw new BadRequestException(getErrorCodes(response));
        } else if (response.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new UnauthorizedRequestException();
        } else if (response.getStatus() == HttpURLConnection.HTTP_BAD_METHOD) {
            // 405 and 404 count as permanent; 503, a status of 0 and 500 below count as transient.
            throw new PermanentException();
        } else if (response.getStatus() == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new PermanentException(); // TODO specific error here
        } else if (response.getStatus() == HttpURLConnection.HTTP_UNAVAILABLE) {
            throw new TransientException(); // TODO specific error here
        } else if (response.getStatus() == 0) {
            throw new TransientException(); // TODO specific error here
        } else if (response.getStatus() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            throw new TransientException(); // TODO specific error here
        } else {
            // Any other status, for example 403 or 302, leaves as an unchecked RuntimeException
            // carrying the status and the response dump, not as a bus exception.
            throw new RuntimeException(
                    "Status: " + response.getStatus() + " NEED TO FIGURE OUT RESPONSE CODES!!! Dump: "
                            + response.toString());
        }
    }

    /**
     * Reads the "codes" key of a JSON body. Example: {"codes":["A","B"]} gives ["A","B"],
     * {"codes":"A"} gives ["A"], and a body without "codes", or one that is not a JSON object,
     * gives an empty array.
     */
    private String[] getErrorCodes(HttpResponse response) {
        try {
            JSONObject responseObject = new JSONObject(response.getBodyAsString());

            if (responseObject.has("codes")) {
                Object errorObject = responseObject.get("codes");

                if (errorObject instanceof JSONArray) {
                    return parseErrorCodeArray((JSONArray)errorObject);
                }
                else {
                    return parseSingleErrorCode((String)errorObject);
                }
            }
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
        return new String[]{};
    }

    /**
     * One array slot per JSON element, filled in order; a JSONException from any element makes the
     * caller return an empty array instead of a partial one.
     */
    private String[] parseErrorCodeArray(JSONArray errorJSONArray) throws JSONException {
        String[] errorArray = new String[errorJSONArray.length()];

        for (int errorArrayCounter = 0; errorArrayCounter < errorArray.length; errorArrayCounter++) {
            errorArray[errorArrayCounter] = errorJSONArray.getString(errorArrayCounter);
        }

        return errorArray;
    }

    private String[] parseSingleErrorCode(String errorCode) {
        String errorArray[] = {errorCode};

        return errorArray;
    }

    // We don't want any logging
    class NoOpRequestLogger implements RequestLogger {

        @Override
        public void log(String message) {
        }

        @Override
        public void logRequest(HttpURLConnection conn, Object content) throws IOException {
        }

        @Override
        public void logResponse(HttpResponse httpResponse) {
        }

        /**
         * Reports logging as disabled as well as dropping each message.
         */
        @Override
        public boolean isLoggingEnabled() {
            return false;
        }
    }
}
