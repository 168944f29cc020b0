/*
 * Generic callback that hands one response of type T to its implementer.
 */
package com.fentatia.kei.receiver;

public interface ResponseReceiver<T> {
    void onResponse(T response);
}
