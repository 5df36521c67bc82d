/*
 * Holds the inputs of a metric listing call: a compartment id, a subtree flag, paging values, a
 * request id, and a ListMetricsDetails object that is also the request body. Callers fill a
 * Builder and call build. build creates the instance through buildWithoutInvocationCallback, then
 * attaches the invocation callback and retry configuration through setters on the BmcRequest base.
 * toBuilder and Builder.copy move values back into a builder. equals, hashCode and toString cover
 * the six data fields plus whatever the base class contributes.
 */
package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.pic.telemetry.dianoga.model.ListMetricsDetails;

import java.util.Objects;

/**
 * Request listing the metric streams that match a filter; the filter is the body.
 */
@lombok.Getter
public class ListMetricsRequest extends BmcRequest<ListMetricsDetails> {
    private String compartmentId;
    private Boolean compartmentIdInSubtree;
    private ListMetricsDetails listMetricsDetails;
    private String opcRequestId;
    private String page;
    /**
     * Stored exactly as given, so null, 0 or a negative number all pass through unchanged.
     */
    private Integer limit;

    /**
     * Alternative accessor for the body parameter.
     */
    @Override
    public ListMetricsDetails getBody$() {
        // Returns the same reference as getListMetricsDetails, so code that works through the
        // generic body accessor and code that uses the named getter always see one value.
        return listMetricsDetails;
    }

    /**
     * Every builder field starts null and stays null until its setter is called. Setters
     * overwrite, so the last call wins.
     */
    public static class Builder implements BmcRequest.Builder<ListMetricsRequest, ListMetricsDetails> {
        private com.oracle.bmc.util.internal.Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;
        private com.oracle.bmc.retrier.RetryConfiguration retryConfiguration = null;
        private String compartmentId = null;
        private Boolean compartmentIdInSubtree = null;
        private ListMetricsDetails listMetricsDetails = null;
        private String opcRequestId = null;
        private String page = null;
        private Integer limit = null;

        public Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        public Builder compartmentIdInSubtree(Boolean compartmentIdInSubtree) {
            this.compartmentIdInSubtree = compartmentIdInSubtree;
            return this;
        }

        public Builder listMetricsDetails(ListMetricsDetails listMetricsDetails) {
            this.listMetricsDetails = listMetricsDetails;
            return this;
        }

        public Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public Builder page(String page) {
            this.page = page;
            return this;
        }

        public Builder limit(Integer limit) {
            this.limit = limit;
            return this;
        }

        public Builder invocationCallback(com.oracle.bmc.util.internal.Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        public Builder retryConfiguration(com.oracle.bmc.retrier.RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }

        @Override
        public Builder body$(ListMetricsDetails body) {
            // Routes through the named setter, so body$ and listMetricsDetails write the one field
            // and there is no separate body slot to keep in step.
            listMetricsDetails(body);
            return this;
        }

        @Override
        public Builder copy(ListMetricsRequest o) {
            // Unlike toBuilder, copy also takes the invocation callback and retry configuration
            // from the source request, so builder().copy(r).build() reproduces all eight values.
            compartmentId(o.getCompartmentId());
            compartmentIdInSubtree(o.getCompartmentIdInSubtree());
            listMetricsDetails(o.getListMetricsDetails());
            opcRequestId(o.getOpcRequestId());
            page(o.getPage());
            limit(o.getLimit());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        @Override
        public ListMetricsRequest build() {
            // The data fields are assigned first on a fresh instance. The two setters then store
            // the builder's callback and retry configuration, which are null if their setters were
            // never called.
            ListMetricsRequest __instance__ = buildWithoutInvocationCallback();
            __instance__.setInvocationCallback(this.invocationCallback);
            __instance__.setRetryConfiguration(this.retryConfiguration);
            return __instance__;
        }

        /**
         * Assigns only the six data fields. Neither the invocation callback nor the retry
         * configuration is attached, so a request from here carries whatever defaults the base
         * class has for both.
         */
        public ListMetricsRequest buildWithoutInvocationCallback() {
            ListMetricsRequest __instance__ = new ListMetricsRequest();
            __instance__.compartmentId = compartmentId;
            __instance__.compartmentIdInSubtree = compartmentIdInSubtree;
            __instance__.listMetricsDetails = listMetricsDetails;
            __instance__.opcRequestId = opcRequestId;
            __instance__.page = page;
            __instance__.limit = limit;
            return __instance__;
        }
    }

    public Builder toBuilder() {
        // Carries over the six data fields only. toBuilder().build() therefore yields a request
        // whose invocation callback and retry configuration are null, even if the original had
        // them.
        return new Builder()
                .compartmentId(compartmentId)
                .compartmentIdInSubtree(compartmentIdInSubtree)
                .listMetricsDetails(listMetricsDetails)
                .opcRequestId(opcRequestId)
                .page(page)
                .limit(limit);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        // String.valueOf turns null fields into the text null, so an unset limit prints as
        // limit=null instead of throwing. The body is printed through its own toString.
        sb.append("super=").append(super.toString());
        sb.append(",compartmentId=").append(String.valueOf(this.compartmentId));
        sb.append(",compartmentIdInSubtree=").append(String.valueOf(this.compartmentIdInSubtree));
        sb.append(",listMetricsDetails=").append(String.valueOf(this.listMetricsDetails));
        sb.append(",opcRequestId=").append(String.valueOf(this.opcRequestId));
        sb.append(",page=").append(String.valueOf(this.page));
        sb.append(",limit=").append(String.valueOf(this.limit));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test lets a subclass instance compare equal. super.equals then applies
        // the base class comparison before the six fields are checked with null-tolerant
        // Objects.equals.
        if (!(o instanceof ListMetricsRequest)) {
            return false;
        }
        ListMetricsRequest other = (ListMetricsRequest) o;
        return super.equals(o)
                && Objects.equals(this.compartmentId, other.compartmentId)
                && Objects.equals(this.compartmentIdInSubtree, other.compartmentIdInSubtree)
                && Objects.equals(this.listMetricsDetails, other.listMetricsDetails)
                && Objects.equals(this.opcRequestId, other.opcRequestId)
                && Objects.equals(this.page, other.page)
                && Objects.equals(this.limit, other.limit);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        // Folds the same six fields that equals compares, so equal requests hash equally. Each
        // step is result*59 plus the field hash, or 43 for null. For example, a base hash of 1 and
        // a null compartmentId give 1*59+43 = 102 after the first step. Int overflow simply wraps.
        int result = super.hashCode();
        result = result * PRIME + (this.compartmentId == null ? 43 : this.compartmentId.hashCode());
        result = result * PRIME + (this.compartmentIdInSubtree == null ? 43 : this.compartmentIdInSubtree.hashCode());
        result = result * PRIME + (this.listMetricsDetails == null ? 43 : this.listMetricsDetails.hashCode());
        result = result * PRIME + (this.opcRequestId == null ? 43 : this.opcRequestId.hashCode());
        result = result * PRIME + (this.page == null ? 43 : this.page.hashCode());
        result = result * PRIME + (this.limit == null ? 43 : this.limit.hashCode());
        return result;
    }
}
