/*
 * Holds the parameters of a metrics query that has no request body: eleven optional values
 * covering the metric, time bounds, aggregation, granularity and several location filters. Only
 * the nested Builder assigns these values. A caller gets a builder from builder() or toBuilder(),
 * chains setters, then calls build(). build() fills the values through
 * buildWithoutInvocationCallback() and then attaches the builder's callback and retry
 * configuration. A built request exposes getters only, so changing a value means going back
 * through toBuilder() or Builder.copy(). equals, hashCode and toString each start from the
 * superclass result and must be extended together when a field is added.
 */
package com.oracle.pic.telemetry.dianoga.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

/**
 * Uses Void as the body type, so no body object is carried; the request's own state is the fields
 * below plus the callback and retry configuration, which are reached through inherited setters and
 * getters.
 */
public class GetAggregatedMetricsRequest extends BmcRequest<Void> {
    /**
     * Every field stays null unless the builder set it, and the getters hand values back
     * unchanged, so callers must expect null.
     */
    private String metric;
    private String from;
    private String to;
    private String aggregation;
    private String hostname;
    private String region;
    private String project;
    private String fleet;
    private String availabilityDomain;
    private String faultDomain;
    /**
     * Boxed so an unset granularity stays null rather than becoming 0; equals and hashCode treat
     * null as its own value.
     */
    private Integer granularity;

    public String getMetric () { return this.metric; }

    public String getFrom () { return this.from; }

    public String getTo () { return this.to; }

    public String getAggregation () { return this.aggregation; }

    public String getHostname () { return this.hostname; }

    public String getRegion () { return this.region; }

    public String getProject () { return this.project; }

    public String getFleet () { return this.fleet; }

    public String getAvailabilityDomain () { return this.availabilityDomain; }

    public String getFaultDomain () { return this.faultDomain; }

    public Integer getGranularity () { return this.granularity; }

    /**
     * Each setter stores its argument unchecked and returns this for chaining; passing null clears
     * a value set earlier.
     */
    public static class Builder implements BmcRequest.Builder<GetAggregatedMetricsRequest, Void> {
        /**
         * Kept apart from the query values because only build() applies these two, while
         * buildWithoutInvocationCallback() ignores them.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;
        private RetryConfiguration retryConfiguration = null;

        /**
         * Starts as null like every value field, so a setter never called leaves the matching
         * request field null.
         */
        private String metric = null;
      
        public GetAggregatedMetricsRequest.Builder metric(String metric) {
            this.metric = metric;
            return this;
        }
      
        private String from = null;
      
        public GetAggregatedMetricsRequest.Builder from(String from) {
            this.from = from;
            return this;
        }
      
        private String to = null;
      
        public GetAggregatedMetricsRequest.Builder to(String to) {
            this.to = to;
            return this;
        }
      
        private String aggregation = null;
      
        public GetAggregatedMetricsRequest.Builder aggregation(String aggregation) {
            this.aggregation = aggregation;
            return this;
        }
      
        private String hostname = null;
      
        public GetAggregatedMetricsRequest.Builder hostname(String hostname) {
            this.hostname = hostname;
            return this;
        }
      
        private String region = null;
      
        public GetAggregatedMetricsRequest.Builder region(String region) {
            this.region = region;
            return this;
        }
      
        private String project = null;
      
        public GetAggregatedMetricsRequest.Builder project(String project) {
            this.project = project;
            return this;
        }
      
        private String fleet = null;
      
        public GetAggregatedMetricsRequest.Builder fleet(String fleet) {
            this.fleet = fleet;
            return this;
        }
      
        private String availabilityDomain = null;
      
        public GetAggregatedMetricsRequest.Builder availabilityDomain(String availabilityDomain) {
            this.availabilityDomain = availabilityDomain;
            return this;
        }
      
        private String faultDomain = null;
      
        public GetAggregatedMetricsRequest.Builder faultDomain(String faultDomain) {
            this.faultDomain = faultDomain;
            return this;
        }
      
        private Integer granularity = null;
      
        public GetAggregatedMetricsRequest.Builder granularity(Integer granularity) {
            this.granularity = granularity;
            return this;
        }

        public GetAggregatedMetricsRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        public GetAggregatedMetricsRequest.Builder retryConfiguration(RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }

        /**
         * Overwrites every builder value with o's, nulls included, so a null metric in o clears a
         * metric already set here; unlike toBuilder(), the callback and retry configuration are
         * copied too.
         */
        @Override
        public GetAggregatedMetricsRequest.Builder copy(GetAggregatedMetricsRequest o) {
            metric(o.getMetric());
            from(o.getFrom());
            to(o.getTo());
            aggregation(o.getAggregation());
            hostname(o.getHostname());
            region(o.getRegion());
            project(o.getProject());
            fleet(o.getFleet());
            availabilityDomain(o.getAvailabilityDomain());
            faultDomain(o.getFaultDomain());
            granularity(o.getGranularity());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        /**
         * The eleven values are set first, then the callback and retry configuration through the
         * superclass setters, because buildWithoutInvocationCallback() leaves both untouched.
         */
        @Override
        public GetAggregatedMetricsRequest build() {
            GetAggregatedMetricsRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            request.setRetryConfiguration(this.retryConfiguration);
            return request;
        }

        /**
         * Creates a new request on every call and writes the private fields directly, which the
         * nested class is allowed to do; the callback and retry configuration are not set here.
         */
        public GetAggregatedMetricsRequest buildWithoutInvocationCallback() {
            GetAggregatedMetricsRequest request = new GetAggregatedMetricsRequest();
            request.metric = metric;
            request.from = from;
            request.to = to;
            request.aggregation = aggregation;
            request.hostname = hostname;
            request.region = region;
            request.project = project;
            request.fleet = fleet;
            request.availabilityDomain = availabilityDomain;
            request.faultDomain = faultDomain;
            request.granularity = granularity;
            return request;
        }
    }

    /**
     * Seeds a new builder with the eleven values only, so toBuilder().build() produces a request
     * whose callback and retry configuration are both null unless they are set again.
     */
    public GetAggregatedMetricsRequest.Builder toBuilder() {
        return new GetAggregatedMetricsRequest.Builder()
            .metric(metric)
            .from(from)
            .to(to)
            .aggregation(aggregation)
            .hostname(hostname)
            .region(region)
            .project(project)
            .fleet(fleet)
            .availabilityDomain(availabilityDomain)
            .faultDomain(faultDomain)
            .granularity(granularity);
    }

    public static GetAggregatedMetricsRequest.Builder builder() {
        return new GetAggregatedMetricsRequest.Builder();
    }

    /**
     * Prints fields in declaration order inside parentheses; String.valueOf renders an unset field
     * as null, so a request with only metric set to cpu shows metric=cpu and name=null for the
     * other ten.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",metric=").append(String.valueOf(this.metric));
        sb.append(",from=").append(String.valueOf(this.from));
        sb.append(",to=").append(String.valueOf(this.to));
        sb.append(",aggregation=").append(String.valueOf(this.aggregation));
        sb.append(",hostname=").append(String.valueOf(this.hostname));
        sb.append(",region=").append(String.valueOf(this.region));
        sb.append(",project=").append(String.valueOf(this.project));
        sb.append(",fleet=").append(String.valueOf(this.fleet));
        sb.append(",availabilityDomain=").append(String.valueOf(this.availabilityDomain));
        sb.append(",faultDomain=").append(String.valueOf(this.faultDomain));
        sb.append(",granularity=").append(String.valueOf(this.granularity));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Equal only when super.equals holds and all eleven fields match under Objects.equals, where
     * two nulls match; the instanceof test also accepts subclass instances.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GetAggregatedMetricsRequest)) {
            return false;
        }
        GetAggregatedMetricsRequest other = (GetAggregatedMetricsRequest) o;
        return super.equals(o)
            && Objects.equals(this.metric, other.metric)
            && Objects.equals(this.from, other.from)
            && Objects.equals(this.to, other.to)
            && Objects.equals(this.aggregation, other.aggregation)
            && Objects.equals(this.hostname, other.hostname)
            && Objects.equals(this.region, other.region)
            && Objects.equals(this.project, other.project)
            && Objects.equals(this.fleet, other.fleet)
            && Objects.equals(this.availabilityDomain, other.availabilityDomain)
            && Objects.equals(this.faultDomain, other.faultDomain)
            && Objects.equals(this.granularity, other.granularity);
    }

    /**
     * Starts from super.hashCode(). For each field, it multiplies by 59 and adds the field's hash,
     * or 43 when the field is null, letting int overflow wrap. For example, a running value of 2
     * followed by a null metric gives 2 * 59 + 43 = 161.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + (this.metric == null ? 43 : this.metric.hashCode());
        result = result * PRIME + (this.from == null ? 43 : this.from.hashCode());
        result = result * PRIME + (this.to == null ? 43 : this.to.hashCode());
        result = result * PRIME + (this.aggregation == null ? 43 : this.aggregation.hashCode());
        result = result * PRIME + (this.hostname == null ? 43 : this.hostname.hashCode());
        result = result * PRIME + (this.region == null ? 43 : this.region.hashCode());
        result = result * PRIME + (this.project == null ? 43 : this.project.hashCode());
        result = result * PRIME + (this.fleet == null ? 43 : this.fleet.hashCode());
        result = result * PRIME + (this.availabilityDomain == null ? 43 : this.availabilityDomain.hashCode());
        result = result * PRIME + (this.faultDomain == null ? 43 : this.faultDomain.hashCode());
        result = result * PRIME + (this.granularity == null ? 43 : this.granularity.hashCode());
        return result;
    }
}
