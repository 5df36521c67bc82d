/*
 * Builds a paged request for listing sequences in one store, identified by a compartment id and a
 * store name, with an optional limit and an opaque page string. It has the same shape as
 * ListBucketsRequest. The nested Builder gathers the values, and build() first creates the request
 * through buildWithoutInvocationCallback() and then sets the builder's callback on it. copy()
 * takes every field from an existing request, which makes it convenient to request the next page
 * with a new page value. No input is validated.
 */
package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

public class ListSequencesRequest extends BmcRequest {
    private String compartmentId;
    private String storeName;
    /**
     * Nullable Integer with no bound check. For example, limit(0) or limit(-5) is stored exactly
     * as given.
     */
    private Integer limit;
    /**
     * An opaque string that this class stores and returns without inspecting it.
     */
    private String page;

    @java.beans.ConstructorProperties({"compartmentId", "storeName", "limit", "page"})
    ListSequencesRequest(String compartmentId, String storeName, Integer limit, String page) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.limit = limit;
        this.page = page;
    }

    public static ListSequencesRequest.Builder builder() {
        return new ListSequencesRequest.Builder();
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public String getStoreName() {
        return storeName;
    }

    public Integer getLimit() {
        return limit;
    }

    public String getPage() {
        return page;
    }

    /**
     * Pending values live in the builder's fields until build time. Changing them later does not
     * alter requests that were built earlier.
     */
    public static class Builder {
        private String compartmentId;
        private String storeName;
        private Integer limit;
        private String page;

        /**
         * Null unless invocationCallback() is called. build() copies it onto the request.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        public ListSequencesRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Replaces every builder field, including the callback, with the values held by o. The
         * same references are reused rather than cloned.
         */
        public ListSequencesRequest.Builder copy(ListSequencesRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            limit(o.getLimit());
            page(o.getPage());
            invocationCallback(o.getInvocationCallback());
            return this;
        }


        /**
         * Builds the request first and then attaches the callback. The builder is left unchanged
         * and can be reused for further builds.
         */
        public ListSequencesRequest build() {
            ListSequencesRequest request = this.buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }

        public ListSequencesRequest.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        public ListSequencesRequest.Builder storeName(String storeName) {
            this.storeName = storeName;
            return this;
        }

        public ListSequencesRequest.Builder limit(Integer limit) {
            this.limit = limit;
            return this;
        }

        public ListSequencesRequest.Builder page(String page) {
            this.page = page;
            return this;
        }

        /**
         * Does not apply the callback stored in the builder.
         */
        public ListSequencesRequest buildWithoutInvocationCallback() {
            return new ListSequencesRequest(compartmentId, storeName, limit, page);
        }

        /**
         * The callback is not shown in this text.
         */
        public String toString() {
            return "ListSequencesRequest.Builder(compartmentId=" + this.compartmentId + ", storeName=" + this.storeName + ", limit=" + this.limit + ", page=" + this.page + ")";
        }
    }
}
