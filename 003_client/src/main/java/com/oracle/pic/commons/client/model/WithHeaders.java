/*
 * Pairs a deserialized response item with its response headers in one immutable value.
 */
package com.oracle.pic.commons.client.model;

import javax.ws.rs.core.MultivaluedMap;

import lombok.Value;

/**
 * A response body together with the response headers.
 */
@Value
public class WithHeaders<T> {
    T item;
    MultivaluedMap<String, String> headers;
}
