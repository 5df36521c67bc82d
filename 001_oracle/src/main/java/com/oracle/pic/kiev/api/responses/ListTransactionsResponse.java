/*
 * Holds a request id and a list of Transaction items; unlike the bucket and sequence lists it has
 * no next-page field.
 */
package com.oracle.pic.kiev.api.responses;

import com.oracle.pic.kiev.api.model.Transaction;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.List;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@lombok.Builder(builderClassName = "Builder")
public class ListTransactionsResponse {

    private String opcRequestId;
    private List<Transaction> items;

    public static class Builder {
        /**
         * Copies both fields from o, reusing the same list object, and returns this for further
         * setter calls.
         */
        public Builder copy(ListTransactionsResponse o) {
            opcRequestId(o.getOpcRequestId());
            items(o.getItems());
            return this;
        }
    }

}
