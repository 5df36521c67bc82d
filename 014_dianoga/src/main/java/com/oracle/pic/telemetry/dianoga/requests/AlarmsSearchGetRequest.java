/*
 * Holds the query values for an alarm search call that sends no body, and builds them through a
 * fluent Builder. A caller gets a Builder from builder() or toBuilder(), sets any of the eleven
 * filter and paging values plus an optional invocation callback and retry configuration, then
 * calls build(). build() creates the request through buildWithoutInvocationCallback() and then
 * attaches those two settings. Unset values stay null on both the builder and the request. The
 * request has no setters for its own fields, so changing a filter means building a new request;
 * equals, hashCode and toString cover all eleven values together with the base class state.
 */
package com.oracle.pic.telemetry.dianoga.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

/**
 * Lombok generates a public getter for each private field below, such as getMetricName(), and
 * Builder.copy reads through them; the Void type argument is the body type, so this request
 * carries no body.
 */
@lombok.Getter
public class AlarmsSearchGetRequest extends BmcRequest<Void> {
    /**
     * The metric name of the alarm to filter.
     *
     */
    private String metricName;

    /**
     * User-friendly name for the alarm.
     *
     */
    private String alarmName;

    /**
     * The description of the alarm.
     *
     */
    private String alarmDescription;

    /**
     * The hostname of the alarm to filter.
     *
     */
    private String hostname;

    /**
     * The project id of the alarm to filter.
     *
     */
    private String project;

    /**
     * The fleet name of the alarm to filter.
     *
     */
    private String fleet;

    /**
     * The availability domain of the alarm to filter.
     *
     */
    private String availabilityDomain;

    /**
     * The granularity of the alarm to filter.
     *
     */
    private Integer granularity;

    /**
     * The fault domain of the alarm to filter.
     *
     */
    private String faultDomain;

    /**
     * The maximum number of alarms to return.
     *
     */
    private Integer limit;

    /**
     * The page to fetch.
     *
     */
    private String page;

    /**
     * Mutable and reusable: each setter overwrites one field and returns this so calls chain, and
     * every build() call creates a new request from the values held at that moment.
     */
    public static class Builder implements com.oracle.bmc.requests.BmcRequest.Builder<
            com.oracle.pic.telemetry.dianoga.requests.AlarmsSearchGetRequest,
            java.lang.Void> {
        /**
         * Kept only on the builder and handed to the request by build();
         * buildWithoutInvocationCallback() ignores both this and retryConfiguration.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;
        private RetryConfiguration retryConfiguration = null;
        /**
         * Every filter field starts null and is passed to the request unchanged, so a value never
         * set reads back as null through its getter.
         */
        private String metricName = null;
        private String alarmName = null;
        private String alarmDescription = null;
        private String hostname = null;
        private String project = null;
        private String fleet = null;
        private String availabilityDomain = null;
        private Integer granularity = null;
        private String faultDomain = null;
        private Integer limit = null;
        private String page = null;

        /**
         * Overwrites every builder field from o, including fields where o holds null, so earlier
         * setter calls are lost; a null o throws NullPointerException at the first getter call.
         */
        @Override
        @SuppressWarnings({"unchecked"})
        public com.oracle.pic.telemetry.dianoga.requests.AlarmsSearchGetRequest.Builder copy(
                com.oracle.pic.telemetry.dianoga.requests.AlarmsSearchGetRequest o) {
            this.metricName(o.getMetricName());
            this.alarmName(o.getAlarmName());
            this.alarmDescription(o.getAlarmDescription());
            this.hostname(o.getHostname());
            this.project(o.getProject());
            this.fleet(o.getFleet());
            this.availabilityDomain(o.getAvailabilityDomain());
            this.granularity(o.getGranularity());
            this.faultDomain(o.getFaultDomain());
            this.limit(o.getLimit());
            this.page(o.getPage());
            // Unlike toBuilder(), copy also carries over the invocation callback and retry
            // configuration that o holds in its base class.
            this.invocationCallback(o.getInvocationCallback());
            this.retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        /**
         * Build the instance of AlarmsSearchGetRequest as configured by this builder
         *
         * Note that this method takes calls to {@link
         * AlarmsSearchGetRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)}
         * into account, while the method {@link
         * AlarmsSearchGetRequest.Builder#buildWithoutInvocationCallback()} does
         * not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of AlarmsSearchGetRequest
         */
        @Override
        public com.oracle.pic.telemetry.dianoga.requests.AlarmsSearchGetRequest build() {
            // The data fields are filled first, then the two base-class settings are attached;
            // calling buildWithoutInvocationCallback() alone leaves both as a newly created
            // request has them.
            com.oracle.pic.telemetry.dianoga.requests.AlarmsSearchGetRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }

        /**
         * Build the instance of AlarmsSearchGetRequest as configured by this builder
         *
         * Note that this method does not take calls to {@link
         * AlarmsSearchGetRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)}
         * into account, while the method {@link
         * AlarmsSearchGetRequest.Builder#build()} does.
         *
         * It is recommended to use {@link AlarmsSearchGetRequest.Builder#build()} instead.
         *
         * @return instance of AlarmsSearchGetRequest
         */
        public com.oracle.pic.telemetry.dianoga.requests.AlarmsSearchGetRequest buildWithoutInvocationCallback() {
            // The nested builder writes the private fields directly, since the request exposes no
            // setters for them.
            com.oracle.pic.telemetry.dianoga.requests.AlarmsSearchGetRequest request = new com.oracle.pic.telemetry.dianoga.requests.AlarmsSearchGetRequest();
            request.metricName = metricName;
            request.alarmName = alarmName;
            request.alarmDescription = alarmDescription;
            request.hostname = hostname;
            request.project = project;
            request.fleet = fleet;
            request.availabilityDomain = availabilityDomain;
            request.granularity = granularity;
            request.faultDomain = faultDomain;
            request.limit = limit;
            request.page = page;
            return request;
        }

        /**
         * Like every setter below, this stores whatever it is given, null included, with no check
         * on format or length.
         */
        public Builder metricName(String metricName) {
            this.metricName = metricName;
            return this;
        }

        public Builder alarmName(String alarmName) {
            this.alarmName = alarmName;
            return this;
        }

        public Builder alarmDescription(String alarmDescription) {
            this.alarmDescription = alarmDescription;
            return this;
        }

        public Builder hostname(String hostname) {
            this.hostname = hostname;
            return this;
        }

        public Builder project(String project) {
            this.project = project;
            return this;
        }

        public Builder fleet(String fleet) {
            this.fleet = fleet;
            return this;
        }

        public Builder availabilityDomain(String availabilityDomain) {
            this.availabilityDomain = availabilityDomain;
            return this;
        }

        /**
         * Boxed, so null stays distinct from 0; no range is enforced here.
         */
        public Builder granularity(Integer granularity) {
            this.granularity = granularity;
            return this;
        }

        public Builder faultDomain(String faultDomain) {
            this.faultDomain = faultDomain;
            return this;
        }

        /**
         * Not checked: zero, a negative number or null goes into the request exactly as given.
         */
        public Builder limit(Integer limit) {
            this.limit = limit;
            return this;
        }

        /**
         * Stored as an opaque string; this class never reads or parses the page value.
         */
        public Builder page(String page) {
            this.page = page;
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
    }

    /**
     * Carries only the eleven filter and paging values, so a request rebuilt from this builder has
     * no invocation callback or retry configuration unless they are set again;
     * builder().copy(this) carries both.
     */
    public AlarmsSearchGetRequest.Builder toBuilder() {
        return new AlarmsSearchGetRequest.Builder()
                .metricName(metricName)
                .alarmName(alarmName)
                .alarmDescription(alarmDescription)
                .hostname(hostname)
                .project(project)
                .fleet(fleet)
                .availabilityDomain(availabilityDomain)
                .granularity(granularity)
                .faultDomain(faultDomain)
                .limit(limit)
                .page(page);
    }

    /**
     * Returns a fresh builder with every field null.
     */
    public static AlarmsSearchGetRequest.Builder builder() {
        return new AlarmsSearchGetRequest.Builder();
    }

    @Override
    public String toString() {
        // Yields one line such as (super=...,metricName=cpu,alarmName=null,...,page=2);
        // String.valueOf prints null fields as the text null instead of throwing.
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",metricName=").append(String.valueOf(metricName));
        sb.append(",alarmName=").append(String.valueOf(alarmName));
        sb.append(",alarmDescription=").append(String.valueOf(alarmDescription));
        sb.append(",hostname=").append(String.valueOf(hostname));
        sb.append(",project=").append(String.valueOf(project));
        sb.append(",fleet=").append(String.valueOf(fleet));
        sb.append(",availabilityDomain=").append(String.valueOf(availabilityDomain));
        sb.append(",granularity=").append(String.valueOf(granularity));
        sb.append(",faultDomain=").append(String.valueOf(faultDomain));
        sb.append(",limit=").append(String.valueOf(limit));
        sb.append(",page=").append(String.valueOf(page));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so a null argument returns false before the cast below.
        if (!(o instanceof AlarmsSearchGetRequest)) {
            return false;
        }
        AlarmsSearchGetRequest other = (AlarmsSearchGetRequest) o;
        // Requires the base class to compare equal and then every one of the eleven fields to
        // match under Objects.equals, which treats two nulls as equal.
        return super.equals(o)
                && Objects.equals(metricName, other.metricName)
                && Objects.equals(alarmName, other.alarmName)
                && Objects.equals(alarmDescription, other.alarmDescription)
                && Objects.equals(hostname, other.hostname)
                && Objects.equals(project, other.project)
                && Objects.equals(fleet, other.fleet)
                && Objects.equals(availabilityDomain, other.availabilityDomain)
                && Objects.equals(granularity, other.granularity)
                && Objects.equals(faultDomain, other.faultDomain)
                && Objects.equals(limit, other.limit)
                && Objects.equals(page, other.page);
    }

    @Override
    public int hashCode() {
        // Folds the base hash and each field in declared order as result = result * 59 +
        // fieldHash, using 43 for a null field; if super.hashCode() were 1 and metricName null,
        // the first step gives 1 * 59 + 43 = 102, and int overflow wraps silently.
        final int PRIME = 59;
        int result = super.hashCode();
        // A field added to this class has to be added here, in equals, toString, copy, toBuilder
        // and buildWithoutInvocationCallback together, or equal requests could hash or print
        // differently.
        result = result * PRIME + (metricName == null ? 43 : metricName.hashCode());
        result = result * PRIME + (alarmName == null ? 43 : alarmName.hashCode());
        result = result * PRIME + (alarmDescription == null ? 43 : alarmDescription.hashCode());
        result = result * PRIME + (hostname == null ? 43 : hostname.hashCode());
        result = result * PRIME + (project == null ? 43 : project.hashCode());
        result = result * PRIME + (fleet == null ? 43 : fleet.hashCode());
        result = result * PRIME + (availabilityDomain == null ? 43 : availabilityDomain.hashCode());
        result = result * PRIME + (granularity == null ? 43 : granularity.hashCode());
        result = result * PRIME + (faultDomain == null ? 43 : faultDomain.hashCode());
        result = result * PRIME + (limit == null ? 43 : limit.hashCode());
        result = result * PRIME + (page == null ? 43 : page.hashCode());
        return result;
    }
}
