/*
 * Runs DeleteSavedJobRequest against a local HttpServer that answers with the status and body last
 * stored by outcome(), to check which result or exception BaseHttpRequest gives for each. The
 * handler runs on the server's thread and records the X-Authorization header it received. A fresh
 * server is started for each test, and its URL is handed over through a system property.
 */
package com.zalnorex.android.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.sun.net.httpserver.HttpServer;
import com.zalnorex.android.AppTestCase;
import com.zalnorex.android.config.EnvironmentConfig;
import com.zalnorex.android.utils.SharedPreferencesUtils;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * How BaseHttpRequest turns an answer's status into a result or an exception, driven through
 * DeleteSavedJobRequest against a server that answers the status and body set for the test.
 */
public class BaseHttpRequestTest extends AppTestCase {

    private HttpServer answering;
    /**
     * Set by the test thread in outcome() and read on the server's dispatch thread, so volatile
     * keeps the handler from seeing stale values.
     */
    private volatile int status;
    private volatile String body;
    /**
     * Set on the server thread and read by the test after execute() returns; getFirst gives null
     * when the request had no such header.
     */
    private volatile String authorization;

    @Before
    public void startAnsweringServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        answering = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        answering.createContext("/", exchange -> {
            authorization = exchange.getRequestHeaders().getFirst("X-Authorization");
            // A 204 goes out with length -1, which means no body, and returns before body is read,
            // so outcome(204, null) can pass a null body.
            if (status == 204) {
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
                return;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        answering.start();
        // The port is known only after binding, so the base URL, with its trailing slash, is built
        // here for the requests under test to use.
        System.setProperty(EnvironmentConfig.API_PATH_PROPERTY,
                "http://127.0.0.1:" + answering.getAddress().getPort() + "/");
    }

    @After
    public void stopAnsweringServer() {
        answering.stop(0);
    }

    /** What the request threw for the answer, or null when it returned. */
    private Exception outcome(int status, String body) {
        this.status = status;
        this.body = body;
        try {
            new DeleteSavedJobRequest(RuntimeEnvironment.getApplication(), "job-1").execute();
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Test
    public void okAndNoContentSucceedAndTheTokenGoesOnlyWithALogin() {
        assertNull(outcome(200, "{}"));
        assertNull(authorization);

        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.setAuthorizationToken(context, "token-1");
        assertNull(outcome(204, null));
        // The token stored just before must now arrive unchanged as the X-Authorization header.
        assertEquals("token-1", authorization);
    }

    @Test
    public void badRequestCarriesTheCodesOfItsBody() {
        // Codes may come as an array, as a single string, missing, or in a body that is not JSON;
        // each case must still end as a BadRequestException, and the last two give an empty array.
        assertArrayEquals(new String[] {"email.required", "password.required"},
                codes(outcome(400, "{\"codes\":[\"email.required\",\"password.required\"]}")));
        assertArrayEquals(new String[] {"account.exists"}, codes(outcome(400, "{\"codes\":\"account.exists\"}")));
        assertArrayEquals(new String[0], codes(outcome(400, "{}")));
        assertArrayEquals(new String[0], codes(outcome(400, "not json")));
    }

    @Test
    public void otherStatusesArePermanentTransientOrUnexpected() {
        assertTrue(outcome(401, "{}") instanceof UnauthorizedRequestException);
        for (int permanent : new int[] {404, 405}) {
            Exception e = outcome(permanent, "{}");
            // The class must match exactly, so a subclass of PermanentException would fail; a null
            // outcome turns into a failed assertion rather than a NullPointerException.
            assertEquals(PermanentException.class, e == null ? null : e.getClass());
        }
        for (int transientStatus : new int[] {500, 503}) {
            assertTrue(outcome(transientStatus, "{}") instanceof TransientException);
        }
        Exception unexpected = outcome(418, "{}");
        assertEquals(RuntimeException.class, unexpected == null ? null : unexpected.getClass());

        // With the server stopped the connection fails, and the assertion expects that to surface
        // as a TransientException.
        answering.stop(0);
        assertTrue(outcome(200, "{}") instanceof TransientException);
    }

    private static String[] codes(Exception e) {
        assertTrue(String.valueOf(e), e instanceof BadRequestException);
        assertFalse(e instanceof UnauthorizedRequestException);
        return ((BadRequestException) e).getErrorCodes();
    }
}
