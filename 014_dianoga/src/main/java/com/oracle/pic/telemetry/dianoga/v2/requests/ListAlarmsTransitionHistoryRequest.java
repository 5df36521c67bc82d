/*
 * Describes a request for one page of alarm state transitions in a compartment, carrying only
 * compartmentId, page and limit. A Builder gathers those three plus an optional invocation
 * callback and retry configuration. build() creates the request with the three fields and then
 * attaches the callback and retry configuration through BmcRequest's setters. The fields have no
 * setters after build, so toBuilder() or Builder.copy() is needed to derive a request with a
 * different page.
 */
package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.oracle.bmc.requests.BmcRequest;

import java.util.Objects;

/**
 * Request for a page of the alarm state transitions of a compartment.
 */
@lombok.Getter
public class ListAlarmsTransitionHistoryRequest extends BmcRequest<Void> {
    /**
     * Null when not set; this class does no checking.
     */
    private String compartmentId;
    /**
     * page is passed through unchanged, and limit is a boxed Integer, so null means neither was
     * given.
     */
    private String page;
    private Integer limit;

    public static class Builder implements BmcRequest.Builder<ListAlarmsTransitionHistoryRequest, Void> {
        private com.oracle.bmc.util.internal.Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;
        private com.oracle.bmc.retrier.RetryConfiguration retryConfiguration = null;
        private String compartmentId = null;
        private String page = null;
        private Integer limit = null;

        public Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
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

        /**
         * Replaces all three fields and the callback and retry configuration with o's, nulls
         * included.
         */
        @Override
        public Builder copy(ListAlarmsTransitionHistoryRequest o) {
            compartmentId(o.getCompartmentId());
            page(o.getPage());
            limit(o.getLimit());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        @Override
        public ListAlarmsTransitionHistoryRequest build() {
            ListAlarmsTransitionHistoryRequest __instance__ = buildWithoutInvocationCallback();
            __instance__.setInvocationCallback(this.invocationCallback);
            __instance__.setRetryConfiguration(this.retryConfiguration);
            return __instance__;
        }

        /**
         * Sets the three fields directly on a new request; no callback or retry configuration is
         * applied here.
         */
        public ListAlarmsTransitionHistoryRequest buildWithoutInvocationCallback() {
            ListAlarmsTransitionHistoryRequest __instance__ = new ListAlarmsTransitionHistoryRequest();
            __instance__.compartmentId = compartmentId;
            __instance__.page = page;
            __instance__.limit = limit;
            return __instance__;
        }
    }

    /**
     * Carries the three fields only; the callback and retry configuration start null.
     */
    public Builder toBuilder() {
        return new Builder()
                .compartmentId(compartmentId)
                .page(page)
                .limit(limit);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * For example, a request with only compartmentId set prints its base text, the id, and then
     * ,page=null,limit=null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",compartmentId=").append(String.valueOf(this.compartmentId));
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
        if (!(o instanceof ListAlarmsTransitionHistoryRequest)) {
            return false;
        }
        ListAlarmsTransitionHistoryRequest other = (ListAlarmsTransitionHistoryRequest) o;
        // Equal when the base class agrees and all three fields match, with null matching null.
        return super.equals(o)
                && Objects.equals(this.compartmentId, other.compartmentId)
                && Objects.equals(this.page, other.page)
                && Objects.equals(this.limit, other.limit);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // Starting from base hash b with all three fields null, the result is
        // ((b*59+43)*59+43)*59+43.
        result = result * PRIME + (this.compartmentId == null ? 43 : this.compartmentId.hashCode());
        result = result * PRIME + (this.page == null ? 43 : this.page.hashCode());
        result = result * PRIME + (this.limit == null ? 43 : this.limit.hashCode());
        return result;
    }
}
