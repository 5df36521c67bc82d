/*
 * Carries the paging values (limit, page) and ten further query values (name, hostname, service,
 * project, fleet, availabilityDomain, region, faultDomain, granularity, metricId) for a request
 * with no body, since its type argument is Void. Callers set values on the nested Builder, and
 * build() copies them into a fresh request, then attaches the invocation callback and retry
 * configuration held by the BmcRequest base. The class has no setters of its own, so these twelve
 * fields can only be filled through the Builder. toBuilder, copy, equals, hashCode and toString
 * all walk the same twelve fields in the same order, so a new field has to be added to each of
 * them.
 */
package com.oracle.pic.telemetry.dianoga.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

public class MetricnamesGetRequest
        extends BmcRequest<Void> {
    /**
     * Each parameter field stays null when the builder never set it, and every method below
     * handles that null explicitly.
     */
    private Integer limit;
    private String page;
    private String name;
    private String hostname;
    private String service;
    private String project;
    private String fleet;
    private String availabilityDomain;
    private String region;
    private String faultDomain;
    private Integer granularity;
    private String metricId;

    public Integer getLimit() {
        return this.limit;
    }

    public String getPage() {
        return this.page;
    }

    public String getName() {
        return this.name;
    }

    public String getHostname() {
        return this.hostname;
    }

    public String getService() {
        return this.service;
    }

    public String getProject() {
        return this.project;
    }

    public String getFleet() {
        return this.fleet;
    }

    public String getAvailabilityDomain() {
        return this.availabilityDomain;
    }

    public String getRegion() {
        return this.region;
    }

    public String getFaultDomain() {
        return this.faultDomain;
    }

    public Integer getGranularity() {
        return this.granularity;
    }

    public String getMetricId() {
        return this.metricId;
    }

    /**
     * The builder is mutable and reusable: each build() call creates a new request from the
     * current values. Setter calls made later do not change requests that were already built.
     */
    public static class Builder
            implements BmcRequest.Builder<MetricnamesGetRequest, Void> {
        /**
         * The callback and retry configuration are held here but applied only by build(), never by
         * buildWithoutInvocationCallback().
         */
        private Consumer<Invocation.Builder> invocationCallback = null;
        private RetryConfiguration retryConfiguration;
        private Integer limit = null;

        public Builder limit(Integer limit) {
            this.limit = limit;
            return this;
        }

        private String page = null;

        public Builder page(String page) {
            this.page = page;
            return this;
        }

        private String name = null;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        private String hostname = null;

        public Builder hostname(String hostname) {
            this.hostname = hostname;
            return this;
        }

        private String service = null;

        public Builder service(String service) {
            this.service = service;
            return this;
        }

        private String project = null;

        public Builder project(String project) {
            this.project = project;
            return this;
        }

        private String fleet = null;

        public Builder fleet(String fleet) {
            this.fleet = fleet;
            return this;
        }

        private String availabilityDomain = null;

        public Builder availabilityDomain(String availabilityDomain) {
            this.availabilityDomain = availabilityDomain;
            return this;
        }

        private String region = null;

        public Builder region(String region) {
            this.region = region;
            return this;
        }

        private String faultDomain = null;

        public Builder faultDomain(String faultDomain) {
            this.faultDomain = faultDomain;
            return this;
        }

        private Integer granularity = null;

        public Builder granularity(Integer granularity) {
            this.granularity = granularity;
            return this;
        }

        private String metricId = null;

        public Builder metricId(String metricId) {
            this.metricId = metricId;
            return this;
        }

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        public Builder retryConfiguration(RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }

        /**
         * Overwrites every field from o, including nulls, so a value set earlier on this builder
         * is cleared when o has none. Unlike toBuilder, it also takes o's invocation callback and
         * retry configuration.
         */
        public Builder copy(MetricnamesGetRequest o) {
            limit(o.getLimit());
            page(o.getPage());
            name(o.getName());
            hostname(o.getHostname());
            service(o.getService());
            project(o.getProject());
            fleet(o.getFleet());
            availabilityDomain(o.getAvailabilityDomain());
            region(o.getRegion());
            faultDomain(o.getFaultDomain());
            granularity(o.getGranularity());
            metricId(o.getMetricId());

            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        /**
         * Fills the parameter fields first, then sets the callback and retry configuration through
         * the base-class setters. A null callback or retry configuration is passed through
         * unchanged.
         */
        public MetricnamesGetRequest build() {
            MetricnamesGetRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }

        /**
         * The returned request never has its callback or retry configuration set here, so both
         * keep whatever the BmcRequest constructor leaves in them.
         */
        public MetricnamesGetRequest buildWithoutInvocationCallback() {
            MetricnamesGetRequest request = new MetricnamesGetRequest();
            // Values are assigned by reference, which for these String and Integer fields is
            // enough, because those types are immutable.
            request.limit = this.limit;
            request.page = this.page;
            request.name = this.name;
            request.hostname = this.hostname;
            request.service = this.service;
            request.project = this.project;
            request.fleet = this.fleet;
            request.availabilityDomain = this.availabilityDomain;
            request.region = this.region;
            request.faultDomain = this.faultDomain;
            request.granularity = this.granularity;
            request.metricId = this.metricId;
            return request;
        }
    }

    /**
     * Seeds a fresh Builder from the twelve parameter fields only; the invocation callback and
     * retry configuration are not carried over. Use Builder.copy when those must be kept too.
     */
    public Builder toBuilder() {
        return new Builder()
                .limit(this.limit)
                .page(this.page)
                .name(this.name)
                .hostname(this.hostname)
                .service(this.service)
                .project(this.project)
                .fleet(this.fleet)
                .availabilityDomain(this.availabilityDomain)
                .region(this.region)
                .faultDomain(this.faultDomain)
                .granularity(this.granularity)
                .metricId(this.metricId);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * String.valueOf renders null fields as the text null. For example, limit 100 with nothing
     * else set gives (super=...,limit=100,page=null,...,metricId=null).
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",limit=").append(String.valueOf(this.limit));
        sb.append(",page=").append(String.valueOf(this.page));
        sb.append(",name=").append(String.valueOf(this.name));
        sb.append(",hostname=").append(String.valueOf(this.hostname));
        sb.append(",service=").append(String.valueOf(this.service));
        sb.append(",project=").append(String.valueOf(this.project));
        sb.append(",fleet=").append(String.valueOf(this.fleet));
        sb.append(",availabilityDomain=").append(String.valueOf(this.availabilityDomain));
        sb.append(",region=").append(String.valueOf(this.region));
        sb.append(",faultDomain=").append(String.valueOf(this.faultDomain));
        sb.append(",granularity=").append(String.valueOf(this.granularity));
        sb.append(",metricId=").append(String.valueOf(this.metricId));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Requires base-class equality through super.equals, then each of the twelve fields through
     * Objects.equals, which treats two nulls as equal. A null argument or an object of another
     * type fails the instanceof check and returns false.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MetricnamesGetRequest)) {
            return false;
        }
        MetricnamesGetRequest other = (MetricnamesGetRequest) o;
        return (super.equals(o)) && (Objects.equals(this.limit, other.limit)) && (Objects.equals(this.page, other.page)) && (Objects.equals(this.name, other.name)) && (Objects.equals(this.hostname, other.hostname)) && (Objects.equals(this.service, other.service)) && (Objects.equals(this.project, other.project)) && (Objects.equals(this.fleet, other.fleet)) && (Objects.equals(this.availabilityDomain, other.availabilityDomain)) && (Objects.equals(this.region, other.region)) && (Objects.equals(this.faultDomain, other.faultDomain)) && (Objects.equals(this.granularity, other.granularity)) && (Objects.equals(this.metricId, other.metricId));
    }

    /**
     * Starts from super.hashCode() and folds in each field in declaration order as result*59 plus
     * the field's hash, or 43 when the field is null; int overflow simply wraps. Example: with a
     * base hash of 1 and only limit set to 5, the first step gives 1*59+5 = 64, and the null page
     * then gives 64*59+43 = 3819.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = super.hashCode();
        result = result * 59 + (this.limit == null ? 43 : this.limit.hashCode());
        result = result * 59 + (this.page == null ? 43 : this.page.hashCode());
        result = result * 59 + (this.name == null ? 43 : this.name.hashCode());
        result = result * 59 + (this.hostname == null ? 43 : this.hostname.hashCode());
        result = result * 59 + (this.service == null ? 43 : this.service.hashCode());
        result = result * 59 + (this.project == null ? 43 : this.project.hashCode());
        result = result * 59 + (this.fleet == null ? 43 : this.fleet.hashCode());
        result = result * 59 + (this.availabilityDomain == null ? 43 : this.availabilityDomain.hashCode());
        result = result * 59 + (this.region == null ? 43 : this.region.hashCode());
        result = result * 59 + (this.faultDomain == null ? 43 : this.faultDomain.hashCode());
        result = result * 59 + (this.granularity == null ? 43 : this.granularity.hashCode());
        result = result * 59 + (this.metricId == null ? 43 : this.metricId.hashCode());
        return result;
    }
}
