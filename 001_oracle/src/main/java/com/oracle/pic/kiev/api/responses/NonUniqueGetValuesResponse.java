/*
 * Holds a request id and a GetResult, read through Lombok getters and created through the
 * generated Builder.
 */
package com.oracle.pic.kiev.api.responses;

import com.oracle.pic.kiev.api.model.GetResult;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@lombok.Builder(builderClassName = "Builder")
public class NonUniqueGetValuesResponse {
    private String opcRequestId;
    private GetResult getResult;

    public static class Builder {
        /**
         * Fills the builder from o so one field can be replaced before build(). A null o throws
         * NullPointerException.
         */
        public Builder copy(NonUniqueGetValuesResponse o) {
            opcRequestId(o.getOpcRequestId());
            getResult(o.getGetResult());
            return this;
        }
    }
}
