/*
 * Carries the compartment, store name, a cursor string and an optional record limit for reading
 * stream records. Values enter only through the nested Builder. builder() starts it empty, chained
 * setters fill it, and build() calls the package-private constructor and then attaches the
 * builder's invocation callback through the inherited BmcRequest setter. copy() loads a builder
 * from an existing request so a follow-up request can reuse everything but the cursor.
 */
package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import java.beans.ConstructorProperties;

import javax.ws.rs.client.Invocation;

public class GetStreamRecords20190913Request extends BmcRequest {

    /**
     * java.beans matches these names to the parameters by position, so both lists must stay in the
     * same order.
     */
    @ConstructorProperties({"compartmentId", "storeName", "cursor", "limit"})
    GetStreamRecords20190913Request(String compartmentId, String storeName, String cursor, Integer limit) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.cursor = cursor;
        this.limit = limit;
    }

    public static GetStreamRecords20190913Request.Builder builder() {
        return new GetStreamRecords20190913Request.Builder();
    }

    private String compartmentId;

    public String getCompartmentId() {
        return compartmentId;
    }

    private String storeName;

    public String getStoreName() {
        return storeName;
    }

    /**
     * Held as an opaque string; nothing here parses or checks it.
     */
    private String cursor;

    public String getCursor() {
        return cursor;
    }

    /**
     * Boxed, so an unset limit is null rather than 0. No range is enforced, so 0 or negative
     * values reach the request unchanged.
     */
    private Integer limit;

    public Integer getLimit() {
        return limit;
    }

    /**
     * Reusable and unsynchronized. Each build() captures the current values in a new request.
     */
    public static class Builder {

        public GetStreamRecords20190913Request.Builder invocationCallback(Consumer<Invocation.Builder> _invocationCallback) {
            this._invocationCallback = _invocationCallback;
            return this;
        }

        private Consumer<Invocation.Builder> _invocationCallback = null;

        /**
         * Copies all four fields and the callback from o. After that, cursor(...) can replace just
         * the cursor before rebuilding.
         */
        public GetStreamRecords20190913Request.Builder copy(GetStreamRecords20190913Request o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            cursor(o.getCursor());
            limit(o.getLimit());
            invocationCallback(o.getInvocationCallback());

            return this;
        }

        /**
         * The callback is attached after construction and may be null.
         */
        public GetStreamRecords20190913Request build() {
            GetStreamRecords20190913Request _result = buildWithoutInvocationCallback();
            _result.setInvocationCallback(_invocationCallback);

            return _result;
        }

        Builder() {
        }

        private String compartmentId;

        public GetStreamRecords20190913Request.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;

            return this;
        }

        private String storeName;

        public GetStreamRecords20190913Request.Builder storeName(String storeName) {
            this.storeName = storeName;

            return this;
        }

        private String cursor;

        public GetStreamRecords20190913Request.Builder cursor(String cursor) {
            this.cursor = cursor;

            return this;
        }

        private Integer limit;

        public GetStreamRecords20190913Request.Builder limit(Integer limit) {
            this.limit = limit;

            return this;
        }


        /**
         * Performs no validation; unset fields, including limit, stay null.
         */
        public GetStreamRecords20190913Request buildWithoutInvocationCallback() {
            GetStreamRecords20190913Request _result = new GetStreamRecords20190913Request(compartmentId, storeName, cursor, limit);

            return _result;
        }

        /**
         * Leaves out the callback; with limit 50 and no cursor set, the text shows "cursor=null,
         * limit=50".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("GetStreamRecords20190913Request.Builder(");

            sb.append("compartmentId=").append(compartmentId).append(", storeName=").append(storeName).append(", cursor=").append(cursor).append(", limit=").append(limit).append(")");

            return sb.toString();
        }

    }


}
