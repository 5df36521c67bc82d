/*
 * Holds a request id and a ScanResult20190208, with Lombok getters and a Builder as the public way
 * to create it.
 */
package com.oracle.pic.kiev.api.responses;

import com.oracle.pic.kiev.api.model.ScanResult20190208;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@lombok.Builder(builderClassName = "Builder")
public class ScanValues20190208Response {
    private String opcRequestId;
    private ScanResult20190208 scanResult20190208;

    public static class Builder {
        /**
         * Copies both fields from o so a caller can override one field and build a new response.
         * The result object is shared with o.
         */
        public Builder copy(ScanValues20190208Response o) {
            opcRequestId(o.getOpcRequestId());
            scanResult20190208(o.getScanResult20190208());
            return this;
        }
    }
}
