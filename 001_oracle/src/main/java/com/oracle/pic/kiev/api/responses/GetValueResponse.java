/*
 * Holds a request id and a GetResult, exposed through Lombok getters and created through the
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
public class GetValueResponse {

    private String opcRequestId;

    private GetResult getResult;

    public static class Builder {
        /**
         * Copies both fields of o into this builder and returns it. Passing null throws
         * NullPointerException on the first getter.
         */
        public Builder copy(GetValueResponse o) {
            opcRequestId(o.getOpcRequestId());
            getResult(o.getGetResult());
            return this;
        }
    }

}
