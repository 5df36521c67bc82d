/*
 * Carries the result of the getAlarmStreamSuppressions call: the HTTP status code and headers
 * passed to BmcResponse, plus a list of AlarmStreamSuppressionRecord items, with no paging values.
 * Instances come only from the nested Builder because the constructor is private. equals, hashCode
 * and toString fold the base class result together with the list.
 */
package com.oracle.pic.telemetry.dianoga.v2.responses;

import com.oracle.bmc.responses.BmcResponse;
import com.oracle.pic.telemetry.dianoga.v2.model.AlarmStreamSuppressionRecord;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This class contains the response information for the getAlarmStreamSuppressions call.
 */
public class GetAlarmStreamSuppressionsResponse extends BmcResponse {
    /**
     * Holds the caller's list reference unchanged, so edits to that list after build() show here.
     * It is null if never set.
     */
    private List<AlarmStreamSuppressionRecord> items;

    public List<AlarmStreamSuppressionRecord> getItems() {
        return items;
    }

    @ConstructorProperties({"__httpStatusCode__", "headers", "items"})
    private GetAlarmStreamSuppressionsResponse(int __httpStatusCode__, MultivaluedMap<String, String> headers, List<AlarmStreamSuppressionRecord> items) {
        super(__httpStatusCode__, headers);
        this.items = items;
    }

    /**
     * A builder class for the {@link GetAlarmStreamSuppressionsResponse} object.
     */
    public static class Builder {
        private int __httpStatusCode__;
        private MultivaluedMap<String, String> headers;
        private List<AlarmStreamSuppressionRecord> items;

        public Builder __httpStatusCode__(int __httpStatusCode__) {
            this.__httpStatusCode__ = __httpStatusCode__;
            return this;
        }

        public Builder headers(MultivaluedMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * Stores the list with no copy and no null check, and an empty list and null stay distinct
         * in equals.
         */
        public Builder items(List<AlarmStreamSuppressionRecord> items) {
            this.items = items;
            return this;
        }

        /**
         * Replaces status, headers and items with those of o and shares its list. A null o throws
         * NullPointerException.
         */
        public Builder copy(GetAlarmStreamSuppressionsResponse o) {
            __httpStatusCode__(o.get__httpStatusCode__());
            headers(o.getHeaders());
            items(o.getItems());
            return this;
        }

        public GetAlarmStreamSuppressionsResponse build() {
            return new GetAlarmStreamSuppressionsResponse(__httpStatusCode__, headers, items);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",items=").append(String.valueOf(this.items));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GetAlarmStreamSuppressionsResponse)) {
            return false;
        }
        GetAlarmStreamSuppressionsResponse other = (GetAlarmStreamSuppressionsResponse) o;
        // List equality goes element by element in order, so the same records in another order
        // make the responses unequal.
        return super.equals(o)
                && Objects.equals(this.items, other.items);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // A null list adds 43, while an empty list adds its hash code of 1. With a base of 0, the
        // two cases give 43 and 1.
        result = (result * PRIME) + (this.items == null ? 43 : this.items.hashCode());
        return result;
    }
}
