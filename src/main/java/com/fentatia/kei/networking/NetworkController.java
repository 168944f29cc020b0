/*
 * Static helper around one shared asynchronous HTTP client. get and post turn a relative path into
 * an absolute URL through getAbsoluteUrl, then wrap the caller's handler so that each response is
 * logged and stored in ConfigData's debug logs before the callback is forwarded. put and patch
 * resolve the URL the same way but pass the caller's handler straight through, while getImage uses
 * the given URL unchanged.
 */
package com.fentatia.kei.networking;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fentatia.kei.model.ConfigData;

import cz.msebera.android.httpclient.Header;

public class NetworkController {

    /**
     * A single client serves every call, so a setting applied in one method stays in force for
     * later requests of any kind.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * 30 * 1000 = 30000 milliseconds, i.e. a 30-second response timeout.
     */
    private static final int REQUEST_TIMEOUT = 30 * 1000;
    /**
     * Fallback host, used only when the shared ConfigData has no baseURL.
     */
    private static final String BASE_URL = "https://backend-secondary.example";

    public static void get(final String url, final RequestParams params, final AsyncHttpResponseHandler responseHandler) {

        // Circular redirects are allowed on the shared client's parameters, and because the client
        // is shared, the setting remains for requests made after any get.
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        client.setResponseTimeout(REQUEST_TIMEOUT);

        client.get(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // new String(byte[]) decodes with the platform default charset.
                String response = new String(responseBody);

                Log.e("", "\n\n URL: " + url + "\n\n SERVER RESPONSE:\n\n " + response);

                // Because setDebugLogs shifts the earlier entry into previousDebugLogs, the two
                // most recent logged exchanges from get or post are kept.
                ConfigData.sharedConfigData().setDebugLogs("REQUEST PARAMETERS:\n\n " + params.toString() + "\n\n URL: " + url + "\n\n SERVER RESPONSE:\n\n " + response);

                // The caller's handler runs only after logging, and receives the original status,
                // headers and body unchanged.
                responseHandler.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // When the body is null, new String throws, and catching the exception here still
                // lets the caller's onFailure run.
                try {
                    String response = new String(responseBody);
                    Log.e("", "\n\n URL: " + url + "\n\n SERVER RESPONSE:\n\n " + response + "\n\n Status Code: " + statusCode);

                    ConfigData.sharedConfigData().setDebugLogs("REQUEST PARAMETERS:\n\n " + params.toString() + "\n\n URL: " + url + "\n\n SERVER RESPONSE:\n\n " + response);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The failure is forwarded whether or not logging succeeded.
                responseHandler.onFailure(statusCode, headers, responseBody, error);
            }

        });
    }

    public static void post(final String url, final RequestParams requestParams, final AsyncHttpResponseHandler responseHandler) {

        client.setResponseTimeout(REQUEST_TIMEOUT);

        client.post(getAbsoluteUrl(url), requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response = new String(responseBody);
                Log.e("", "\n\n URL: " + url + "\n\n SERVER RESPONSE:\n\n " + response);

                ConfigData.sharedConfigData().setDebugLogs("REQUEST PARAMETERS:\n\n " + requestParams.toString() + "\n\n URL: " + url + "\n\n SERVER RESPONSE:\n\n " + response);

                responseHandler.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // the body may be missing, e.g. on a timeout
                try {
                    String response = new String(responseBody);
                    Log.e("", "\n\n URL: " + url + "\n\n SERVER RESPONSE:\n\n " + response + "\n\n Status Code: " + statusCode);

                    ConfigData.sharedConfigData().setDebugLogs("REQUEST PARAMETERS:\n\n " + requestParams.toString() + "\n\n URL: " + url + "\n\n SERVER RESPONSE:\n\n " + response);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // As in get, the caller's handler gets the original arguments after the logging
                // attempt.
                responseHandler.onFailure(statusCode, headers, responseBody, error);
            }

        });
    }

    /**
     * No wrapping takes place here, so put responses are neither logged nor recorded in
     * ConfigData.
     */
    public static void put(final String url, final RequestParams params, final AsyncHttpResponseHandler responseHandler) {

        client.setResponseTimeout(REQUEST_TIMEOUT);
        client.put(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void patch(final String url, final RequestParams params, final AsyncHttpResponseHandler responseHandler) {

        client.setResponseTimeout(REQUEST_TIMEOUT);
        client.patch(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * This is plain concatenation with no slash handling; e.g. with baseURL null and relativeUrl
     * "/x", the result is BASE_URL + "/x".
     */
    public static String getAbsoluteUrl(final String relativeUrl) {

        ConfigData configData = ConfigData.sharedConfigData();

        if (configData == null || configData.baseURL == null) {
            return BASE_URL + relativeUrl;
        }

        return configData.baseURL + relativeUrl;
    }

    /**
     * The URL is used exactly as passed, and no timeout is set here, so the request uses whatever
     * timeout the shared client last received.
     */
    public static void getImage(String url, final RequestParams params, final AsyncHttpResponseHandler responseHandler) {
        client.get(url, params, responseHandler);
    }

}
