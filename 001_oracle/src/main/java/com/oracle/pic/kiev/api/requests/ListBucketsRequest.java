/*
 * Builds a paged request for listing buckets in one store, identified by a compartment id and a
 * store name. The request carries a limit and an opaque page string. Values are gathered in the
 * nested Builder, and build() constructs the request and then sets the builder's invocation
 * callback on it. copy() loads every field of an existing request into a builder, so the request
 * for the next page can be made by changing only page. Neither limit nor page is checked here.
 */
package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

public class ListBucketsRequest extends BmcRequest {
    private String compartmentId;
    private String storeName;
    /**
     * Boxed Integer, so it can stay null when no limit is set. There is no range check, so zero or
     * negative values pass through unchanged.
     */
    private Integer limit;
    /**
     * Treated as an opaque string that is only stored and returned, never parsed.
     */
    private String page;

    @java.beans.ConstructorProperties({"compartmentId", "storeName", "limit", "page"})
    ListBucketsRequest(String compartmentId, String storeName, Integer limit, String page) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.limit = limit;
        this.page = page;
    }

    public static ListBucketsRequest.Builder builder() {
        return new ListBucketsRequest.Builder();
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
     * Keeps pending values in its own fields until build time. A request that has already been
     * built is unaffected by later setter calls.
     */
    public static class Builder {
        private String compartmentId;
        private String storeName;
        private Integer limit;
        private String page;

        private Consumer<Invocation.Builder> invocationCallback = null;

        public ListBucketsRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copies all four fields and the callback from o. To fetch the next page, call
         * copy(previous).page(token).build().
         */
        public ListBucketsRequest.Builder copy(ListBucketsRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            limit(o.getLimit());
            page(o.getPage());
            invocationCallback(o.getInvocationCallback());
            return this;
        }


        /**
         * The request is created first, and then this builder's callback, which may be null, is
         * attached with setInvocationCallback.
         */
        public ListBucketsRequest build() {
            ListBucketsRequest request = this.buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }

        public ListBucketsRequest.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        public ListBucketsRequest.Builder storeName(String storeName) {
            this.storeName = storeName;
            return this;
        }

        public ListBucketsRequest.Builder limit(Integer limit) {
            this.limit = limit;
            return this;
        }

        public ListBucketsRequest.Builder page(String page) {
            this.page = page;
            return this;
        }

        /**
         * Skips setInvocationCallback, so the builder's callback is not applied.
         */
        public ListBucketsRequest buildWithoutInvocationCallback() {
            return new ListBucketsRequest(compartmentId, storeName, limit, page);
        }

        /**
         * Leaves out the invocation callback.
         */
        public String toString() {
            return "ListBucketsRequest.Builder(compartmentId=" + this.compartmentId + ", storeName=" + this.storeName + ", limit=" + this.limit + ", page=" + this.page + ")";
        }
    }
}
