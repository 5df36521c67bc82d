/*
 * Describes one query for v2 alarms as a set of optional filters (compartment, project, fleet,
 * name, label or label prefix, manager, managed component, lifecycle state) plus sorting and
 * paging. Callers fill a Builder with chained setters and call build(). build() copies the filter
 * fields into a fresh request and then attaches the invocation callback and retry configuration
 * through BmcRequest's setters. Once built, the filter fields have no setters, so changing a query
 * means toBuilder() or Builder.copy() and a new build(). The nested enums hold the wire strings
 * used for sorting, and equals, hashCode and toString cover every filter field along with the
 * BmcRequest state.
 */
package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.oracle.bmc.requests.BmcRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Request for a page of v2 alarms matching the given filters.
 */
@lombok.Getter
public class AlarmsGetRequest extends BmcRequest<Void> {
    /**
     * Every filter is optional: a field the caller never set stays null, and toString, equals and
     * hashCode all treat null as an ordinary value rather than an error.
     */
    private String compartmentId;
    private String project;
    private String fleet;
    private String alarmName;
    private String label;
    private String labelPrefix;
    private String managerName;
    private String managedComponent;
    private String lifecycleState;
    /**
     * Sorting uses this class's own nested enums, so the like-named enums in the other request
     * classes can't be passed here even though their wire strings match.
     */
    private SortBy sortBy;
    private SortOrder sortOrder;
    /**
     * Both paging values pass through unchanged; limit is a boxed Integer, so null means no limit
     * was given, and no range is checked here.
     */
    private String page;
    private Integer limit;

    /**
     * Maps each sort key to the exact string sent on the wire, for example TimeCreated to
     * timeCreated.
     */
    public enum SortBy {
        DisplayName("displayName"),
        Severity("severity"),
        TimeCreated("timeCreated");

        private final String value;
        /**
         * The reverse lookup is filled in the static block below rather than in the constructor,
         * because an enum's static fields are not yet initialized while its constants are being
         * constructed.
         */
        private static final Map<String, SortBy> map = new HashMap<>();

        static {
            // Keys are the wire strings, not the constant names, so the map holds displayName,
            // severity and timeCreated.
            for (SortBy v : SortBy.values()) {
                map.put(v.getValue(), v);
            }
        }

        SortBy(String value) {
            this.value = value;
        }

        /**
         * Jackson writes the constant as this string, so SortBy.Severity serializes as severity.
         */
        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Jackson reads incoming strings through this lookup; the match is exact and
         * case-sensitive, so create("severity") gives Severity while create("Severity") or
         * create(null) falls through to the exception.
         */
        @JsonCreator
        public static SortBy create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new IllegalArgumentException("Invalid SortBy: " + key);
        }
    }

    /**
     * Maps the two directions to ASC and DESC, with the same static reverse map, Jackson value and
     * strict create() lookup as SortBy.
     */
    public enum SortOrder {
        Asc("ASC"),
        Desc("DESC");

        private final String value;
        private static final Map<String, SortOrder> map = new HashMap<>();

        static {
            for (SortOrder v : SortOrder.values()) {
                map.put(v.getValue(), v);
            }
        }

        SortOrder(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        @JsonCreator
        public static SortOrder create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new IllegalArgumentException("Invalid SortOrder: " + key);
        }
    }

    /**
     * Collects values in mutable fields until build(); setters overwrite, so calling one twice
     * keeps the last value, and one builder can produce several independent requests.
     */
    public static class Builder implements BmcRequest.Builder<AlarmsGetRequest, Void> {
        /**
         * These two are not filter fields: they reach the request only through build(), never
         * through buildWithoutInvocationCallback().
         */
        private com.oracle.bmc.util.internal.Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;
        private com.oracle.bmc.retrier.RetryConfiguration retryConfiguration = null;
        private String compartmentId = null;
        private String project = null;
        private String fleet = null;
        private String alarmName = null;
        private String label = null;
        private String labelPrefix = null;
        private String managerName = null;
        private String managedComponent = null;
        private String lifecycleState = null;
        private SortBy sortBy = null;
        private SortOrder sortOrder = null;
        private String page = null;
        private Integer limit = null;

        /**
         * Each setter stores its argument as is, null included, and returns the same builder so
         * calls can be chained; nothing is validated before build().
         */
        public Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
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

        public Builder alarmName(String alarmName) {
            this.alarmName = alarmName;
            return this;
        }

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public Builder labelPrefix(String labelPrefix) {
            this.labelPrefix = labelPrefix;
            return this;
        }

        public Builder managerName(String managerName) {
            this.managerName = managerName;
            return this;
        }

        public Builder managedComponent(String managedComponent) {
            this.managedComponent = managedComponent;
            return this;
        }

        public Builder lifecycleState(String lifecycleState) {
            this.lifecycleState = lifecycleState;
            return this;
        }

        public Builder sortBy(SortBy sortBy) {
            this.sortBy = sortBy;
            return this;
        }

        public Builder sortOrder(SortOrder sortOrder) {
            this.sortOrder = sortOrder;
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
         * Overwrites every builder field from o, including with nulls, so values set earlier on
         * this builder are lost; unlike toBuilder(), it also carries the invocation callback and
         * retry configuration.
         */
        @Override
        public Builder copy(AlarmsGetRequest o) {
            compartmentId(o.getCompartmentId());
            project(o.getProject());
            fleet(o.getFleet());
            alarmName(o.getAlarmName());
            label(o.getLabel());
            labelPrefix(o.getLabelPrefix());
            managerName(o.getManagerName());
            managedComponent(o.getManagedComponent());
            lifecycleState(o.getLifecycleState());
            sortBy(o.getSortBy());
            sortOrder(o.getSortOrder());
            page(o.getPage());
            limit(o.getLimit());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        /**
         * Builds the filter fields first and then applies the callback and retry configuration via
         * BmcRequest's setters, since those live in the base class rather than in this class's
         * private fields.
         */
        @Override
        public AlarmsGetRequest build() {
            AlarmsGetRequest __instance__ = buildWithoutInvocationCallback();
            __instance__.setInvocationCallback(this.invocationCallback);
            __instance__.setRetryConfiguration(this.retryConfiguration);
            return __instance__;
        }

        /**
         * Creates a new request and assigns the private fields directly, which works because
         * Builder is nested in the request class; the result gets no invocation callback or retry
         * configuration from this builder.
         */
        public AlarmsGetRequest buildWithoutInvocationCallback() {
            AlarmsGetRequest __instance__ = new AlarmsGetRequest();
            __instance__.compartmentId = compartmentId;
            __instance__.project = project;
            __instance__.fleet = fleet;
            __instance__.alarmName = alarmName;
            __instance__.label = label;
            __instance__.labelPrefix = labelPrefix;
            __instance__.managerName = managerName;
            __instance__.managedComponent = managedComponent;
            __instance__.lifecycleState = lifecycleState;
            __instance__.sortBy = sortBy;
            __instance__.sortOrder = sortOrder;
            __instance__.page = page;
            __instance__.limit = limit;
            return __instance__;
        }
    }

    /**
     * Starts a builder from this request's filter, sort and paging fields only; the invocation
     * callback and retry configuration are left null, so use Builder.copy() when those must carry
     * over.
     */
    public Builder toBuilder() {
        return new Builder()
                .compartmentId(compartmentId)
                .project(project)
                .fleet(fleet)
                .alarmName(alarmName)
                .label(label)
                .labelPrefix(labelPrefix)
                .managerName(managerName)
                .managedComponent(managedComponent)
                .lifecycleState(lifecycleState)
                .sortBy(sortBy)
                .sortOrder(sortOrder)
                .page(page)
                .limit(limit);
    }

    /**
     * Entry point for a new query; every builder field starts null.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Renders fields in declaration order after the base class's own text, e.g.
     * (super=...,compartmentId=null,project=null,...), with unset fields shown as the word null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",compartmentId=").append(String.valueOf(this.compartmentId));
        sb.append(",project=").append(String.valueOf(this.project));
        sb.append(",fleet=").append(String.valueOf(this.fleet));
        sb.append(",alarmName=").append(String.valueOf(this.alarmName));
        sb.append(",label=").append(String.valueOf(this.label));
        sb.append(",labelPrefix=").append(String.valueOf(this.labelPrefix));
        sb.append(",managerName=").append(String.valueOf(this.managerName));
        sb.append(",managedComponent=").append(String.valueOf(this.managedComponent));
        sb.append(",lifecycleState=").append(String.valueOf(this.lifecycleState));
        // String.valueOf on an enum gives its constant name, so this shows Desc where the wire
        // value would be DESC.
        sb.append(",sortBy=").append(String.valueOf(this.sortBy));
        sb.append(",sortOrder=").append(String.valueOf(this.sortOrder));
        sb.append(",page=").append(String.valueOf(this.page));
        sb.append(",limit=").append(String.valueOf(this.limit));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Two requests are equal only when the base class agrees and all thirteen filter, sort and
     * paging fields match, with null matching null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An instanceof test, not a class comparison, so a subclass instance can compare equal to
        // a plain AlarmsGetRequest.
        if (!(o instanceof AlarmsGetRequest)) {
            return false;
        }
        AlarmsGetRequest other = (AlarmsGetRequest) o;
        return super.equals(o)
                && Objects.equals(this.compartmentId, other.compartmentId)
                && Objects.equals(this.project, other.project)
                && Objects.equals(this.fleet, other.fleet)
                && Objects.equals(this.alarmName, other.alarmName)
                && Objects.equals(this.label, other.label)
                && Objects.equals(this.labelPrefix, other.labelPrefix)
                && Objects.equals(this.managerName, other.managerName)
                && Objects.equals(this.managedComponent, other.managedComponent)
                && Objects.equals(this.lifecycleState, other.lifecycleState)
                && Objects.equals(this.sortBy, other.sortBy)
                && Objects.equals(this.sortOrder, other.sortOrder)
                && Objects.equals(this.page, other.page)
                && Objects.equals(this.limit, other.limit);
    }

    /**
     * Folds each field into a running value in the same order as equals, so equal requests give
     * equal hashes; int overflow simply wraps.
     */
    @Override
    public int hashCode() {
        // Each step multiplies by 59 and adds the field's hash, or 43 for null; for example, from
        // base hash b, a compartmentId of "a" (hash 97) gives b*59+97, while a null one gives
        // b*59+43.
        final int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + (this.compartmentId == null ? 43 : this.compartmentId.hashCode());
        result = result * PRIME + (this.project == null ? 43 : this.project.hashCode());
        result = result * PRIME + (this.fleet == null ? 43 : this.fleet.hashCode());
        result = result * PRIME + (this.alarmName == null ? 43 : this.alarmName.hashCode());
        result = result * PRIME + (this.label == null ? 43 : this.label.hashCode());
        result = result * PRIME + (this.labelPrefix == null ? 43 : this.labelPrefix.hashCode());
        result = result * PRIME + (this.managerName == null ? 43 : this.managerName.hashCode());
        result = result * PRIME + (this.managedComponent == null ? 43 : this.managedComponent.hashCode());
        result = result * PRIME + (this.lifecycleState == null ? 43 : this.lifecycleState.hashCode());
        result = result * PRIME + (this.sortBy == null ? 43 : this.sortBy.hashCode());
        result = result * PRIME + (this.sortOrder == null ? 43 : this.sortOrder.hashCode());
        result = result * PRIME + (this.page == null ? 43 : this.page.hashCode());
        result = result * PRIME + (this.limit == null ? 43 : this.limit.hashCode());
        return result;
    }
}
