/*
 * Builds a request for listing transactions in a store, with an optional Filter that chooses which
 * transactions to return. The nested Builder collects the filter, compartment id and store name.
 * build() creates the request and then sets the builder's invocation callback on it. The Filter
 * enum maps each constant to a wire string. Jackson writes a constant through getValue() and reads
 * one back through create(), using a static map that is filled once when the enum class
 * initializes.
 */
package com.oracle.pic.kiev.api.requests;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.client.Invocation;

public class ListTransactionsRequest extends BmcRequest {
    /**
     * May be left null, because the builder does not require a filter.
     */
    private Filter filter;
    private String compartmentId;
    private String storeName;

    @java.beans.ConstructorProperties({"filter", "compartmentId", "storeName"})
    ListTransactionsRequest(Filter filter, String compartmentId, String storeName) {
        this.filter = filter;
        this.compartmentId = compartmentId;
        this.storeName = storeName;
    }

    public static ListTransactionsRequest.Builder builder() {
        return new ListTransactionsRequest.Builder();
    }

    public Filter getFilter() {
        return filter;
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public String getStoreName() {
        return storeName;
    }

    /**
     * Holds values until build time. Requests that were already built keep the values they were
     * given.
     */
    public static class Builder {
        private Filter filter;
        private String compartmentId;
        private String storeName;

        private Consumer<Invocation.Builder> invocationCallback = null;

        public ListTransactionsRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copies the filter, ids and callback from o. Filter constants are shared enum singletons,
         * so nothing needs to be cloned.
         */
        public ListTransactionsRequest.Builder copy(ListTransactionsRequest o) {
            filter(o.getFilter());
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            invocationCallback(o.getInvocationCallback());
            return this;
        }


        /**
         * Creates the request and only then sets this builder's callback, which may be null.
         */
        public ListTransactionsRequest build() {
            ListTransactionsRequest request = this.buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }

        public ListTransactionsRequest.Builder filter(Filter filter) {
            this.filter = filter;
            return this;
        }

        public ListTransactionsRequest.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        public ListTransactionsRequest.Builder storeName(String storeName) {
            this.storeName = storeName;
            return this;
        }

        /**
         * Leaves out the builder's callback, because setInvocationCallback is never called here.
         */
        public ListTransactionsRequest buildWithoutInvocationCallback() {
            return new ListTransactionsRequest(filter, compartmentId, storeName);
        }

        /**
         * The callback is not included.
         */
        public String toString() {
            return "ListTransactionsRequest.Builder(filter=" + this.filter + ", compartmentId=" + this.compartmentId + ", storeName=" + this.storeName + ")";
        }
    }

    /**
     * LatestCommitted is the only constant. Its wire form is LATEST_COMMITTED.
     */
    public enum Filter {
        LatestCommitted("LATEST_COMMITTED");

        private final String value;
        /**
         * Declared above the static block, so it is already initialized when the block fills it.
         * The enum constants themselves are created before both.
         */
        private static Map<String, Filter> map = new HashMap<String, Filter>();

        // Index every constant by its wire value for create()
        static {
            for (Filter v : values()) {
                map.put(v.getValue(), v);
            }
        }

        Filter(String value) {
            this.value = value;
        }

        /**
         * Tells Jackson to write the wire string, for example LATEST_COMMITTED, instead of the
         * constant name LatestCommitted.
         */
        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Jackson calls this to turn a wire string back into a constant. The lookup is an exact,
         * case-sensitive HashMap match. For example, create("LATEST_COMMITTED") returns
         * LatestCommitted, while "latest_committed" or null is not found and triggers the
         * exception below.
         */
        @JsonCreator
        public static Filter create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new RuntimeException("Invalid Filter: " + key);
        }

    }
}
