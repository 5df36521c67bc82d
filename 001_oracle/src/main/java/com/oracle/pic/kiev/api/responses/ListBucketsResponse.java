/*
 * Holds a next-page string, a request id and a list of BucketDescription items, with Lombok
 * getters and a Builder as the public way to create it.
 */
package com.oracle.pic.kiev.api.responses;

import com.oracle.pic.kiev.api.model.BucketDescription;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.List;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@lombok.Builder(builderClassName = "Builder")
public class ListBucketsResponse {

    private String opcNextPage;
    private String opcRequestId;
    private List<BucketDescription> items;

    public static class Builder {
        /**
         * Sets all three builder fields from o. The items list is the same object as in o, so
         * changing it shows in both responses.
         */
        public Builder copy(ListBucketsResponse o) {
            opcNextPage(o.getOpcNextPage());
            opcRequestId(o.getOpcRequestId());
            items(o.getItems());
            return this;
        }
    }

}
