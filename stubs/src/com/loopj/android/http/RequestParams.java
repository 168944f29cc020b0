// Stand-in for the loopj Android Async HTTP library's RequestParams: the string fields of a
// request, sent as a query string by get() and as a url-encoded form by post(), put() and patch().
package com.loopj.android.http;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

public class RequestParams {

    private final Map<String, String> urlParams = new LinkedHashMap<>();

    /** Sets a field; a later put of the same key replaces it, a null key or value is ignored. */
    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    List<NameValuePair> getParamsList() {
        List<NameValuePair> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    String getParamString() {
        return URLEncodedUtils.format(getParamsList(), StandardCharsets.UTF_8);
    }

    /** The fields as "key=value" pairs joined by '&', not encoded (for logs). */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return result.toString();
    }
}
