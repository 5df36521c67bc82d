/*
 * Keeps one request id per thread. get returns null on a thread that never called set, and a
 * pooled thread keeps its old id until remove is called.
 */
package com.oracle.pic.commons.rid;

/**
 * The request id of the request the current thread is serving.
 */
public final class RequestIdHolder {

    private static final ThreadLocal<String> REQUEST_ID = new ThreadLocal<>();

    private RequestIdHolder() {
    }

    public static String get() {
        return REQUEST_ID.get();
    }

    public static void set(String requestId) {
        REQUEST_ID.set(requestId);
    }

    public static void remove() {
        REQUEST_ID.remove();
    }
}
