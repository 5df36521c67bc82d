/*
 * Carries the result of a metrics summary call: BmcResponse's status code and headers, plus a list
 * of T2MetricData items and a request id string. Values are gathered on the nested Builder, one by
 * one or by copying another response, and build hands all four to the private constructor at once.
 * toString, equals and hashCode each combine the superclass result with both extra fields, so
 * equal responses always give equal hashes.
 */
package com.oracle.pic.telemetry.dianoga.v2.responses;

import com.oracle.bmc.responses.BmcResponse;
import com.oracle.pic.telemetry.dianoga.v2.model.T2MetricData;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This class contains the response information for the summarizeMetricsData call.
 */
public class SummarizeMetricsDataResponse extends BmcResponse {
    /**
     * Stored as given, with no copy in the builder or constructor, so changes to the list passed
     * in show through getItems.
     */
    private List<T2MetricData> items;
    private String opcRequestId;

    public List<T2MetricData> getItems() {
        return items;
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    @ConstructorProperties({"__httpStatusCode__", "headers", "items", "opcRequestId"})
    private SummarizeMetricsDataResponse(int __httpStatusCode__, MultivaluedMap<String, String> headers, List<T2MetricData> items, String opcRequestId) {
        super(__httpStatusCode__, headers);
        this.items = items;
        this.opcRequestId = opcRequestId;
    }

    /**
     * A builder class for the {@link SummarizeMetricsDataResponse} object.
     */
    public static class Builder {
        private int __httpStatusCode__;
        private MultivaluedMap<String, String> headers;
        private List<T2MetricData> items;
        private String opcRequestId;

        public Builder __httpStatusCode__(int __httpStatusCode__) {
            this.__httpStatusCode__ = __httpStatusCode__;
            return this;
        }

        public Builder headers(MultivaluedMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder items(List<T2MetricData> items) {
            this.items = items;
            return this;
        }

        public Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        /**
         * Reads every value through o's getters, so the items list reference is shared with o.
         */
        public Builder copy(SummarizeMetricsDataResponse o) {
            __httpStatusCode__(o.get__httpStatusCode__());
            headers(o.getHeaders());
            items(o.getItems());
            opcRequestId(o.getOpcRequestId());
            return this;
        }

        /**
         * Nothing is checked here: unset fields go through as status 0 and null.
         */
        public SummarizeMetricsDataResponse build() {
            return new SummarizeMetricsDataResponse(__httpStatusCode__, headers, items, opcRequestId);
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
        // String.valueOf prints a null field as the text null instead of throwing.
        sb.append(",items=").append(String.valueOf(this.items));
        sb.append(",opcRequestId=").append(String.valueOf(this.opcRequestId));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SummarizeMetricsDataResponse)) {
            return false;
        }
        SummarizeMetricsDataResponse other = (SummarizeMetricsDataResponse) o;
        // Objects.equals treats two nulls as equal, so responses with no items or no request id
        // can still match.
        return super.equals(o)
                && Objects.equals(this.items, other.items)
                && Objects.equals(this.opcRequestId, other.opcRequestId);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // Each field folds in as result times 59 plus its hash, with 43 used for null; e.g. a
        // super hash of 1 with null items and a null id gives (1*59+43)*59+43 = 6061.
        result = (result * PRIME) + (this.items == null ? 43 : this.items.hashCode());
        result = (result * PRIME) + (this.opcRequestId == null ? 43 : this.opcRequestId.hashCode());
        return result;
    }
}
