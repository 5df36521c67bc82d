/*
 * Holds a request id and a ScanResult, read through Lombok getters and built through the generated
 * Builder.
 */
package com.oracle.pic.kiev.api.responses;

import com.oracle.pic.kiev.api.model.ScanResult;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@lombok.Builder(builderClassName = "Builder")
public class ScanValuesResponse {
    private String opcRequestId;
    private ScanResult scanResult;

    public static class Builder {
        /**
         * Fills the builder with both values from o and returns this for chaining.
         */
        public Builder copy(ScanValuesResponse o) {
            opcRequestId(o.getOpcRequestId());
            scanResult(o.getScanResult());
            return this;
        }
    }
}
