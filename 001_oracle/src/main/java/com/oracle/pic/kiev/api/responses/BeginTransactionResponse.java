/*
 * Returns the transaction that was just begun, with opcRequestId. It has getters only, so values
 * are fixed once the response is built.
 */
package com.oracle.pic.kiev.api.responses;

import com.oracle.pic.kiev.api.model.Transaction;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Package-private constructor; code in other packages builds instances through the builder.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@lombok.Builder(builderClassName = "Builder")
public class BeginTransactionResponse {
    private String opcRequestId;
    private Transaction transaction;

    public static class Builder {
        /**
         * Sets opcRequestId and transaction from o and returns this, so other builder calls can
         * follow; a null o throws NullPointerException.
         */
        public Builder copy(BeginTransactionResponse o) {
            opcRequestId(o.getOpcRequestId());
            transaction(o.getTransaction());

            return this;
        }
    }
}
