/*
 * Holds a request id and a single Transaction, with Lombok getters and a Builder as the public way
 * to create it.
 */
package com.oracle.pic.kiev.api.responses;

import com.oracle.pic.kiev.api.model.Transaction;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@lombok.Builder(builderClassName = "Builder")
public class PostTransactionResponse {

    private String opcRequestId;
    private Transaction transaction;

    public static class Builder {
        /**
         * Copies both fields from o and returns this. The Transaction object is shared with o, not
         * cloned.
         */
        public Builder copy(PostTransactionResponse o) {
            opcRequestId(o.getOpcRequestId());
            transaction(o.getTransaction());
            return this;
        }
    }

}
