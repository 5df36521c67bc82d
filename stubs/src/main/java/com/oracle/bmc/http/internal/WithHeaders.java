// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.internal.WithHeaders: a deserialized body with the response headers.
package com.oracle.bmc.http.internal;

import javax.ws.rs.core.MultivaluedMap;

public class WithHeaders<T> {
    private final T item;
    private final MultivaluedMap<String, String> headers;

    public WithHeaders(T item, MultivaluedMap<String, String> headers) {
        this.item = item;
        this.headers = headers;
    }

    public T getItem() { return item; }

    public MultivaluedMap<String, String> getHeaders() { return headers; }
}
