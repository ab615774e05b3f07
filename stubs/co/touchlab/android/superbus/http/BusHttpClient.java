// Stand-in for the Superbus command bus library: its HTTP client, built on the app's vendored client.
package co.touchlab.android.superbus.http;

import com.elririo.httpclient.UrlConnectionClient;

/**
 * Sends real HTTP requests to paths below baseUrl.
 */
public class BusHttpClient extends UrlConnectionClient {

    public BusHttpClient(String baseUrl) {
        super(baseUrl);
    }
}
