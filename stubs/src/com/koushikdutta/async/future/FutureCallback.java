// Stand-in for the Ion library's FutureCallback (AndroidAsync): told the result of a request.
package com.koushikdutta.async.future;

public interface FutureCallback<T> {

    /** Exactly one of e and result is set: e when the request failed, result otherwise. */
    void onCompleted(Exception e, T result);
}
