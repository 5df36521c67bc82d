/*
 * Response holding a request ID and a sequence value, created outside its package only through the
 * Lombok builder. Builder.copy loads both fields from an existing response, so a caller can copy
 * one and change a field.
 */
package com.oracle.pic.kiev.api.responses;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Package-private constructor; code in other packages builds instances through the builder.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@lombok.Builder(builderClassName = "Builder")
public class GetCurrentSequenceValueResponse {
    private String opcRequestId;
    private Long value;

    public static class Builder {
        public Builder copy(GetCurrentSequenceValueResponse o) {
            opcRequestId(o.getOpcRequestId());
            value(o.getValue());

            return this;
        }
    }
}
