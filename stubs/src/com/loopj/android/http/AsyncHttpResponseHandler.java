// Stand-in for the loopj Android Async HTTP library's AsyncHttpResponseHandler: receives the
// answer of a request sent by AsyncHttpClient, on the main thread.
package com.loopj.android.http;

import cz.msebera.android.httpclient.Header;

public abstract class AsyncHttpResponseHandler {

    /** Called for a 2xx status with the response headers and body. */
    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    /**
     * Called for any other status with the headers and body, or with status 0 and no headers or
     * body when the request itself failed (no connection, timeout).
     */
    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
