/*
 * Holds a metric name plus limit and page paging inputs for listing alarms, and gets them only
 * from the nested Builder because the fields are private and have no setters. build() fills the
 * fields via buildWithoutInvocationCallback() and then attaches the invocation callback and retry
 * configuration through setters inherited from BmcRequest. copy() rebuilds a Builder from every
 * part of an existing request, while toBuilder() carries just the three query fields.
 */
package com.oracle.pic.telemetry.dianoga.requests;

import com.oracle.bmc.requests.BmcRequest;

import java.util.Objects;

/**
 * Request for a page of alarms, optionally only those on one metric.
 */
@lombok.Getter
public class AlarmsGetRequest extends BmcRequest<Void> {
    /**
     * Each may be null: the Builder starts every field at null and passes it through unchanged
     * when its setter was never called.
     */
    private String metricName;
    private Integer limit;
    private String page;

    public static class Builder implements BmcRequest.Builder<AlarmsGetRequest, Void> {
        private com.oracle.bmc.util.internal.Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;
        private com.oracle.bmc.retrier.RetryConfiguration retryConfiguration = null;
        private String metricName = null;
        private Integer limit = null;
        private String page = null;

        public Builder metricName(String metricName) {
            this.metricName = metricName;
            return this;
        }

        public Builder limit(Integer limit) {
            this.limit = limit;
            return this;
        }

        public Builder page(String page) {
            this.page = page;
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
         * Reads through the lombok getters and the inherited callback and retry getters, so a
         * Builder made this way reproduces the whole request, including what build() attaches.
         */
        @Override
        public Builder copy(AlarmsGetRequest o) {
            metricName(o.getMetricName());
            limit(o.getLimit());
            page(o.getPage());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        @Override
        public AlarmsGetRequest build() {
            // Builds the field-only instance first, then sets the callback and retry configuration
            // on it; a new request comes back on every call.
            AlarmsGetRequest __instance__ = buildWithoutInvocationCallback();
            __instance__.setInvocationCallback(this.invocationCallback);
            __instance__.setRetryConfiguration(this.retryConfiguration);
            return __instance__;
        }

        public AlarmsGetRequest buildWithoutInvocationCallback() {
            AlarmsGetRequest __instance__ = new AlarmsGetRequest();
            __instance__.metricName = metricName;
            __instance__.limit = limit;
            __instance__.page = page;
            return __instance__;
        }
    }

    /**
     * Starts a fresh Builder with the three query fields only. A request built from it has a null
     * callback and retry configuration unless those are set again.
     */
    public Builder toBuilder() {
        return new Builder()
                .metricName(metricName)
                .limit(limit)
                .page(page);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",metricName=").append(String.valueOf(this.metricName));
        sb.append(",limit=").append(String.valueOf(this.limit));
        sb.append(",page=").append(String.valueOf(this.page));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlarmsGetRequest)) {
            return false;
        }
        AlarmsGetRequest other = (AlarmsGetRequest) o;
        // super.equals must agree before any field is compared. Objects.equals treats two null
        // fields as equal, so two requests with no metricName can still match.
        return super.equals(o)
                && Objects.equals(this.metricName, other.metricName)
                && Objects.equals(this.limit, other.limit)
                && Objects.equals(this.page, other.page);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // With base hash h and only limit 10 set, the fold gives ((h*59+43)*59+10)*59+43, since
        // each null field adds 43 and Integer.hashCode is the value itself. Equal requests
        // therefore hash alike.
        result = result * PRIME + (this.metricName == null ? 43 : this.metricName.hashCode());
        result = result * PRIME + (this.limit == null ? 43 : this.limit.hashCode());
        result = result * PRIME + (this.page == null ? 43 : this.page.hashCode());
        return result;
    }
}
