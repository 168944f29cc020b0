// Stand-in for the loopj Android Async HTTP library's AsyncHttpClient: sends each request through
// the Apache client (cz.msebera httpclient) on a background thread and gives the answer to the
// handler on the main thread.
package com.loopj.android.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPatch;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.conn.PoolingClientConnectionManager;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.util.EntityUtils;

/**
 * Sends each request once through a pooled DefaultHttpClient on a pool of daemon threads and posts
 * the outcome to the main thread. The library retries failed requests, five times by default; here
 * a failed request goes straight to onFailure.
 */
public class AsyncHttpClient {

    private static final int DEFAULT_TIMEOUT = 10 * 1000;
    private static final int MAX_CONNECTIONS = 10;

    // DefaultHttpClient, because callers set parameters through getHttpClient().getParams().
    private final DefaultHttpClient httpClient;
    private final ExecutorService threadPool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "AsyncHttpClient");
        thread.setDaemon(true);
        return thread;
    });

    public AsyncHttpClient() {
        PoolingClientConnectionManager connectionManager = new PoolingClientConnectionManager();
        connectionManager.setMaxTotal(MAX_CONNECTIONS);
        connectionManager.setDefaultMaxPerRoute(MAX_CONNECTIONS);
        httpClient = new DefaultHttpClient(connectionManager);
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), DEFAULT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), DEFAULT_TIMEOUT);
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    /** Sets how long a request waits for data from the server, in milliseconds. */
    public void setResponseTimeout(int value) {
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), value);
    }

    /** GET with the params (may be null) appended to the URL as a query string. */
    public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (params != null) {
            String query = params.getParamString();
            if (!query.isEmpty()) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
        }
        sendRequest(new HttpGet(url), responseHandler);
    }

    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        sendRequest(withForm(new HttpPost(url), params), responseHandler);
    }

    public void put(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        sendRequest(withForm(new HttpPut(url), params), responseHandler);
    }

    public void patch(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        sendRequest(withForm(new HttpPatch(url), params), responseHandler);
    }

    private static HttpUriRequest withForm(HttpEntityEnclosingRequestBase request, RequestParams params) {
        if (params != null) {
            request.setEntity(new UrlEncodedFormEntity(params.getParamsList(), StandardCharsets.UTF_8));
        }
        return request;
    }

    private void sendRequest(final HttpUriRequest request, final AsyncHttpResponseHandler responseHandler) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        threadPool.execute(() -> {
            int statusCode;
            Header[] headers;
            byte[] responseBody;
            Throwable error = null;
            try {
                HttpResponse response = httpClient.execute(request);
                statusCode = response.getStatusLine().getStatusCode();
                headers = response.getAllHeaders();
                HttpEntity entity = response.getEntity();
                responseBody = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
                if (statusCode < 200 || statusCode >= 300) {
                    error = new HttpResponseException(statusCode, response.getStatusLine().getReasonPhrase());
                }
            } catch (IOException | RuntimeException e) {
                statusCode = 0;
                headers = null;
                responseBody = null;
                error = e;
            }
            final int finalStatusCode = statusCode;
            final Header[] finalHeaders = headers;
            final byte[] finalResponseBody = responseBody;
            final Throwable finalError = error;
            // This stub always delivers to the main thread, whereas the library delivers to the
            // looper of the thread that created the response handler.
            mainHandler.post(() -> {
                if (finalError == null) {
                    responseHandler.onSuccess(finalStatusCode, finalHeaders, finalResponseBody);
                } else {
                    responseHandler.onFailure(finalStatusCode, finalHeaders, finalResponseBody, finalError);
                }
            });
        });
    }
}
