// Stand-in for the cloud SDK 1.x com.oracle.bmc.responses.BmcResponse: base of responses (HTTP status and headers).
package com.oracle.bmc.responses;

import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

public class BmcResponse {
    private final int __httpStatusCode__;
    private final MultivaluedMap<String, String> headers;

    protected BmcResponse(int __httpStatusCode__, MultivaluedMap<String, String> headers) {
        this.__httpStatusCode__ = __httpStatusCode__;
        this.headers = headers;
    }

    public int get__httpStatusCode__() { return __httpStatusCode__; }

    public MultivaluedMap<String, String> getHeaders() { return headers; }

    @Override
    public String toString() {
        return "(__httpStatusCode__=" + __httpStatusCode__ + ",headers=" + headers + ")";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BmcResponse && __httpStatusCode__ == ((BmcResponse) o).__httpStatusCode__
                && Objects.equals(headers, ((BmcResponse) o).headers);
    }

    @Override
    public int hashCode() {
        return Objects.hash(__httpStatusCode__, headers);
    }
}
