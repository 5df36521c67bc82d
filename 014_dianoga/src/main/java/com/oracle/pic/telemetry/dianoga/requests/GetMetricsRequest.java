/*
 * Holds the parameters of a metrics query with no request body: twelve optional values, one of
 * them service, plus fields named ad and fd. The values are filled only by the nested Builder.
 * Callers chain Builder setters and call build(). build() assembles the values with
 * buildWithoutInvocationCallback() and then applies the builder's invocation callback and retry
 * configuration. The finished request offers getters only, and changes go through toBuilder() or
 * Builder.copy(). equals, hashCode and toString all fold in the superclass result and list the
 * same twelve fields, so a new field must be added to each of them.
 */
package com.oracle.pic.telemetry.dianoga.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

/**
 * With Void as the body type the request carries no body; its state is these twelve fields plus
 * the inherited callback and retry configuration.
 */
public class GetMetricsRequest extends BmcRequest<Void> {
    /**
     * Unset fields remain null, and the getters return them as stored.
     */
    private String metric;
    private String from;
    private String to;
    private String aggregation;
    private String hostname;
    private String service;
    private String region;
    private String project;
    private String fleet;
    private String ad;
    private String fd;
    /**
     * An Integer so that a missing granularity is null instead of 0, which keeps an unset value
     * distinct in equals and hashCode.
     */
    private Integer granularity;

    public String getMetric () { return this.metric; }

    public String getFrom () { return this.from; }

    public String getTo () { return this.to; }

    public String getAggregation () { return this.aggregation; }

    public String getHostname () { return this.hostname; }

    public String getService () { return this.service; }

    public String getRegion () { return this.region; }

    public String getProject () { return this.project; }

    public String getFleet () { return this.fleet; }

    public String getAd () { return this.ad; }

    public String getFd () { return this.fd; }

    public Integer getGranularity () { return this.granularity; }

    /**
     * Every setter assigns without checks and returns this, so calls chain; a later call or a null
     * argument replaces the earlier value.
     */
    public static class Builder implements BmcRequest.Builder<GetMetricsRequest, Void> {
        /**
         * Only build() and copy() read these two; the value setters and
         * buildWithoutInvocationCallback() never touch them.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;
        private RetryConfiguration retryConfiguration = null;

        /**
         * Defaults to null, as every value field does, so the request receives null for anything
         * not set.
         */
        private String metric = null;
      
        public GetMetricsRequest.Builder metric(String metric) {
            this.metric = metric;
            return this;
        }
      
        private String from = null;
      
        public GetMetricsRequest.Builder from(String from) {
            this.from = from;
            return this;
        }
      
        private String to = null;
      
        public GetMetricsRequest.Builder to(String to) {
            this.to = to;
            return this;
        }
      
        private String aggregation = null;
      
        public GetMetricsRequest.Builder aggregation(String aggregation) {
            this.aggregation = aggregation;
            return this;
        }
      
        private String hostname = null;
      
        public GetMetricsRequest.Builder hostname(String hostname) {
            this.hostname = hostname;
            return this;
        }
      
        private String service = null;
      
        public GetMetricsRequest.Builder service(String service) {
            this.service = service;
            return this;
        }
      
        private String region = null;
      
        public GetMetricsRequest.Builder region(String region) {
            this.region = region;
            return this;
        }
      
        private String project = null;
      
        public GetMetricsRequest.Builder project(String project) {
            this.project = project;
            return this;
        }
      
        private String fleet = null;
      
        public GetMetricsRequest.Builder fleet(String fleet) {
            this.fleet = fleet;
            return this;
        }
      
        private String ad = null;
      
        public GetMetricsRequest.Builder ad(String ad) {
            this.ad = ad;
            return this;
        }
      
        private String fd = null;
      
        public GetMetricsRequest.Builder fd(String fd) {
            this.fd = fd;
            return this;
        }
      
        private Integer granularity = null;
      
        public GetMetricsRequest.Builder granularity(Integer granularity) {
            this.granularity = granularity;
            return this;
        }

        public GetMetricsRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        public GetMetricsRequest.Builder retryConfiguration(RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }

        /**
         * Replaces all twelve values and both the callback and retry configuration with o's, null
         * or not, so a builder's earlier settings are lost wherever o holds null.
         */
        @Override
        public GetMetricsRequest.Builder copy(GetMetricsRequest o) {
            metric(o.getMetric());
            from(o.getFrom());
            to(o.getTo());
            aggregation(o.getAggregation());
            hostname(o.getHostname());
            service(o.getService());
            region(o.getRegion());
            project(o.getProject());
            fleet(o.getFleet());
            ad(o.getAd());
            fd(o.getFd());
            granularity(o.getGranularity());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        /**
         * Values are assembled first, and the callback and retry configuration are set afterwards
         * through the superclass setters, since the helper call leaves them out.
         */
        @Override
        public GetMetricsRequest build() {
            GetMetricsRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            request.setRetryConfiguration(this.retryConfiguration);
            return request;
        }

        /**
         * Returns a new request per call with the private fields assigned directly from the
         * builder; it does not set the callback or retry configuration.
         */
        public GetMetricsRequest buildWithoutInvocationCallback() {
            GetMetricsRequest request = new GetMetricsRequest();
            request.metric = metric;
            request.from = from;
            request.to = to;
            request.aggregation = aggregation;
            request.hostname = hostname;
            request.service = service;
            request.region = region;
            request.project = project;
            request.fleet = fleet;
            request.ad = ad;
            request.fd = fd;
            request.granularity = granularity;
            return request;
        }
    }

    /**
     * Copies the twelve values into a new builder but not the callback or retry configuration, so
     * building from it leaves both null until they are set again.
     */
    public GetMetricsRequest.Builder toBuilder() {
        return new GetMetricsRequest.Builder()
            .metric(metric)
            .from(from)
            .to(to)
            .aggregation(aggregation)
            .hostname(hostname)
            .service(service)
            .region(region)
            .project(project)
            .fleet(fleet)
            .ad(ad)
            .fd(fd)
            .granularity(granularity);
    }

    public static GetMetricsRequest.Builder builder() {
        return new GetMetricsRequest.Builder();
    }

    /**
     * Output lists super first and then each field as name=value in declaration order, with
     * String.valueOf writing null for an unset field, for example ad=null.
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
        sb.append(",service=").append(String.valueOf(this.service));
        sb.append(",region=").append(String.valueOf(this.region));
        sb.append(",project=").append(String.valueOf(this.project));
        sb.append(",fleet=").append(String.valueOf(this.fleet));
        sb.append(",ad=").append(String.valueOf(this.ad));
        sb.append(",fd=").append(String.valueOf(this.fd));
        sb.append(",granularity=").append(String.valueOf(this.granularity));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Requires super.equals to hold and every one of the twelve fields to match by Objects.equals,
     * where null equals null; instanceof lets a subclass instance compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GetMetricsRequest)) {
            return false;
        }
        GetMetricsRequest other = (GetMetricsRequest) o;
        return super.equals(o)
            && Objects.equals(this.metric, other.metric)
            && Objects.equals(this.from, other.from)
            && Objects.equals(this.to, other.to)
            && Objects.equals(this.aggregation, other.aggregation)
            && Objects.equals(this.hostname, other.hostname)
            && Objects.equals(this.service, other.service)
            && Objects.equals(this.region, other.region)
            && Objects.equals(this.project, other.project)
            && Objects.equals(this.fleet, other.fleet)
            && Objects.equals(this.ad, other.ad)
            && Objects.equals(this.fd, other.fd)
            && Objects.equals(this.granularity, other.granularity);
    }

    /**
     * Each step computes result = result * 59 plus either the field's hash or 43 for null,
     * starting from super.hashCode(); int overflow wraps silently. A running value of 1 followed
     * by a null service becomes 1 * 59 + 43 = 102.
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
        result = result * PRIME + (this.service == null ? 43 : this.service.hashCode());
        result = result * PRIME + (this.region == null ? 43 : this.region.hashCode());
        result = result * PRIME + (this.project == null ? 43 : this.project.hashCode());
        result = result * PRIME + (this.fleet == null ? 43 : this.fleet.hashCode());
        result = result * PRIME + (this.ad == null ? 43 : this.ad.hashCode());
        result = result * PRIME + (this.fd == null ? 43 : this.fd.hashCode());
        result = result * PRIME + (this.granularity == null ? 43 : this.granularity.hashCode());
        return result;
    }
}
