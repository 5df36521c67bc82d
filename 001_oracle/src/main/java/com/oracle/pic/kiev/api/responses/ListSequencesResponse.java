/*
 * Holds a next-page string, a request id and a list of SequenceDescription items, with Lombok
 * getters and a Builder as the public way to create it.
 */
package com.oracle.pic.kiev.api.responses;

import com.oracle.pic.kiev.api.model.SequenceDescription;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.List;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@lombok.Builder(builderClassName = "Builder")
public class ListSequencesResponse {

    private String opcNextPage;
    private String opcRequestId;
    private List<SequenceDescription> items;

    public static class Builder {
        /**
         * Sets all three builder fields from o. The items list is handed over by reference, so
         * both responses see later changes to it.
         */
        public Builder copy(ListSequencesResponse o) {
            opcNextPage(o.getOpcNextPage());
            opcRequestId(o.getOpcRequestId());
            items(o.getItems());
            return this;
        }
    }

}
