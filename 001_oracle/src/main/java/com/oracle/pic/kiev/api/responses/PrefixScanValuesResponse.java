/*
 * Holds a request id and a ScanResult, exposed through Lombok getters and created through the
 * generated Builder.
 */
package com.oracle.pic.kiev.api.responses;

import com.oracle.pic.kiev.api.model.ScanResult;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@lombok.Builder(builderClassName = "Builder")
public class PrefixScanValuesResponse {
    private String opcRequestId;
    private ScanResult scanResult;

    public static class Builder {
        /**
         * Seeds the builder from o and returns this. A null o throws NullPointerException on the
         * first getter.
         */
        public Builder copy(PrefixScanValuesResponse o) {
            opcRequestId(o.getOpcRequestId());
            scanResult(o.getScanResult());
            return this;
        }
    }
}
