/*
 * Every POST goes through one static AsyncHttpClient, whose handler receives the response
 * asynchronously instead of the caller blocking.
 */
package vn.fenvenix.skaraoke.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class NLoader {
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.post(url, params, handler);
    }
}
