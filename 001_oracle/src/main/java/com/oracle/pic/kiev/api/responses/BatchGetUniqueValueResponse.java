/*
 * Holds the scan result of a batch read of unique values, along with opcRequestId. Fields are set
 * through the builder and read through getters.
 */
package com.oracle.pic.kiev.api.responses;

import com.oracle.pic.kiev.api.model.ScanResult20190208;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Package-private constructor; code in other packages builds instances through the builder.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@lombok.Builder(builderClassName = "Builder")
public class BatchGetUniqueValueResponse {
    private String opcRequestId;
    private ScanResult20190208 scanResult20190208;

    public static class Builder {
        /**
         * Sets both fields from o, e.g. builder().copy(r).opcRequestId(newId).build() keeps r's
         * scan result; null o throws NullPointerException.
         */
        public Builder copy(BatchGetUniqueValueResponse o) {
            opcRequestId(o.getOpcRequestId());
            scanResult20190208(o.getScanResult20190208());

            return this;
        }
    }
}
