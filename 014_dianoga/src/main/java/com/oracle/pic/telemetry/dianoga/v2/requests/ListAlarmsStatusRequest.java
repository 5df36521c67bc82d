/*
 * Describes a query for the current status of v2 alarms, with optional filters on compartment,
 * project, fleet, alarm name, label presence, manager, managed component, severity and status,
 * plus sorting and paging. Values are gathered in a Builder and frozen into a new request by
 * build(), which then hands the invocation callback and retry configuration to BmcRequest's
 * setters. The nested Status, SortBy and SortOrder enums map each choice to the exact string
 * Jackson reads and writes, and they reject anything else. equals, hashCode and toString cover all
 * thirteen fields together with the base-class state.
 */
package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.oracle.bmc.requests.BmcRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Request for a page of the current status of v2 alarms matching the given filters.
 */
@lombok.Getter
public class ListAlarmsStatusRequest extends BmcRequest<Void> {
    /**
     * Every field is optional and stays null unless the builder set it; no field is validated in
     * this class.
     */
    private String compartmentId;
    private String project;
    private String fleet;
    private String alarmName;
    /**
     * A boxed Boolean gives three states: null leaves the filter unset, while true and false are
     * distinct values that equals and hashCode tell apart.
     */
    private Boolean hasLabels;
    private String managerName;
    private String managedComponent;
    /**
     * A plain Integer with no range check here; this is distinct from SortBy.Severity, which only
     * orders results by severity.
     */
    private Integer severity;
    /**
     * Unlike the free-text lifecycleState of AlarmsGetRequest, status is limited to the three
     * Status constants.
     */
    private Status status;
    private SortBy sortBy;
    private SortOrder sortOrder;
    private String page;
    private Integer limit;

    /**
     * Maps each status to its wire string, for example Suspended to SUSPENDED.
     */
    public enum Status {
        Firing("FIRING"),
        Ok("OK"),
        Suspended("SUSPENDED");

        private final String value;
        /**
         * Filled by the static block below because enum static fields are not initialized while
         * the constants themselves are constructed, so the constructor can't register into it.
         */
        private static final Map<String, Status> map = new HashMap<>();

        static {
            // Keys are the wire strings FIRING, OK and SUSPENDED, not the constant names.
            for (Status v : Status.values()) {
                map.put(v.getValue(), v);
            }
        }

        Status(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Exact, case-sensitive lookup used by Jackson: create("OK") gives Ok, while create("Ok"),
         * create("ok") or create(null) throw IllegalArgumentException.
         */
        @JsonCreator
        public static Status create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new IllegalArgumentException("Invalid Status: " + key);
        }
    }

    /**
     * A separate type from AlarmsGetRequest.SortBy with the same three wire strings, so values of
     * one can't be assigned to the other.
     */
    public enum SortBy {
        DisplayName("displayName"),
        Severity("severity"),
        TimeCreated("timeCreated");

        private final String value;
        private static final Map<String, SortBy> map = new HashMap<>();

        static {
            for (SortBy v : SortBy.values()) {
                map.put(v.getValue(), v);
            }
        }

        SortBy(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        @JsonCreator
        public static SortBy create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new IllegalArgumentException("Invalid SortBy: " + key);
        }
    }

    /**
     * Same pattern as Status: ASC and DESC are the only accepted strings, and Jackson writes each
     * constant as its value.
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
     * Mutable collector for a query; setters store values as given, repeated calls keep the last
     * value, and each build() yields a fresh request.
     */
    public static class Builder implements BmcRequest.Builder<ListAlarmsStatusRequest, Void> {
        private com.oracle.bmc.util.internal.Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;
        private com.oracle.bmc.retrier.RetryConfiguration retryConfiguration = null;
        private String compartmentId = null;
        private String project = null;
        private String fleet = null;
        private String alarmName = null;
        private Boolean hasLabels = null;
        private String managerName = null;
        private String managedComponent = null;
        private Integer severity = null;
        private Status status = null;
        private SortBy sortBy = null;
        private SortOrder sortOrder = null;
        private String page = null;
        private Integer limit = null;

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

        /**
         * Passing null clears the label filter rather than meaning false.
         */
        public Builder hasLabels(Boolean hasLabels) {
            this.hasLabels = hasLabels;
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

        public Builder severity(Integer severity) {
            this.severity = severity;
            return this;
        }

        public Builder status(Status status) {
            this.status = status;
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
         * Copies all thirteen fields plus the callback and retry configuration from o, replacing
         * anything set earlier on this builder, nulls included.
         */
        @Override
        public Builder copy(ListAlarmsStatusRequest o) {
            compartmentId(o.getCompartmentId());
            project(o.getProject());
            fleet(o.getFleet());
            alarmName(o.getAlarmName());
            hasLabels(o.getHasLabels());
            managerName(o.getManagerName());
            managedComponent(o.getManagedComponent());
            severity(o.getSeverity());
            status(o.getStatus());
            sortBy(o.getSortBy());
            sortOrder(o.getSortOrder());
            page(o.getPage());
            limit(o.getLimit());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        /**
         * The request fields are set first, then the callback and retry configuration, which live
         * in BmcRequest and are reached only through its setters.
         */
        @Override
        public ListAlarmsStatusRequest build() {
            ListAlarmsStatusRequest __instance__ = buildWithoutInvocationCallback();
            __instance__.setInvocationCallback(this.invocationCallback);
            __instance__.setRetryConfiguration(this.retryConfiguration);
            return __instance__;
        }

        /**
         * Writes the private fields directly, which works because Builder is nested inside the
         * request class; the callback and retry configuration from this builder are not applied.
         */
        public ListAlarmsStatusRequest buildWithoutInvocationCallback() {
            ListAlarmsStatusRequest __instance__ = new ListAlarmsStatusRequest();
            __instance__.compartmentId = compartmentId;
            __instance__.project = project;
            __instance__.fleet = fleet;
            __instance__.alarmName = alarmName;
            __instance__.hasLabels = hasLabels;
            __instance__.managerName = managerName;
            __instance__.managedComponent = managedComponent;
            __instance__.severity = severity;
            __instance__.status = status;
            __instance__.sortBy = sortBy;
            __instance__.sortOrder = sortOrder;
            __instance__.page = page;
            __instance__.limit = limit;
            return __instance__;
        }
    }

    /**
     * Rebuilds only the filter, sort and paging fields; the callback and retry configuration start
     * null, so Builder.copy() is the way to keep them.
     */
    public Builder toBuilder() {
        return new Builder()
                .compartmentId(compartmentId)
                .project(project)
                .fleet(fleet)
                .alarmName(alarmName)
                .hasLabels(hasLabels)
                .managerName(managerName)
                .managedComponent(managedComponent)
                .severity(severity)
                .status(status)
                .sortBy(sortBy)
                .sortOrder(sortOrder)
                .page(page)
                .limit(limit);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Lists fields after the base class text in declaration order, printing null for unset ones.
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
        sb.append(",hasLabels=").append(String.valueOf(this.hasLabels));
        sb.append(",managerName=").append(String.valueOf(this.managerName));
        sb.append(",managedComponent=").append(String.valueOf(this.managedComponent));
        sb.append(",severity=").append(String.valueOf(this.severity));
        // Enums print by constant name here, so a status of Firing shows as Firing, not FIRING.
        sb.append(",status=").append(String.valueOf(this.status));
        sb.append(",sortBy=").append(String.valueOf(this.sortBy));
        sb.append(",sortOrder=").append(String.valueOf(this.sortOrder));
        sb.append(",page=").append(String.valueOf(this.page));
        sb.append(",limit=").append(String.valueOf(this.limit));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Checks for the same instance first, then uses an instanceof test, so subclass instances can
     * also compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ListAlarmsStatusRequest)) {
            return false;
        }
        ListAlarmsStatusRequest other = (ListAlarmsStatusRequest) o;
        // All thirteen fields must match by Objects.equals, with null matching null, and the base
        // class must agree too.
        return super.equals(o)
                && Objects.equals(this.compartmentId, other.compartmentId)
                && Objects.equals(this.project, other.project)
                && Objects.equals(this.fleet, other.fleet)
                && Objects.equals(this.alarmName, other.alarmName)
                && Objects.equals(this.hasLabels, other.hasLabels)
                && Objects.equals(this.managerName, other.managerName)
                && Objects.equals(this.managedComponent, other.managedComponent)
                && Objects.equals(this.severity, other.severity)
                && Objects.equals(this.status, other.status)
                && Objects.equals(this.sortBy, other.sortBy)
                && Objects.equals(this.sortOrder, other.sortOrder)
                && Objects.equals(this.page, other.page)
                && Objects.equals(this.limit, other.limit);
    }

    /**
     * Uses the same field order as equals, so equal requests always get equal hashes.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + (this.compartmentId == null ? 43 : this.compartmentId.hashCode());
        result = result * PRIME + (this.project == null ? 43 : this.project.hashCode());
        result = result * PRIME + (this.fleet == null ? 43 : this.fleet.hashCode());
        result = result * PRIME + (this.alarmName == null ? 43 : this.alarmName.hashCode());
        // Boolean hashes are fixed, with TRUE at 1231 and FALSE at 1237, while null adds 43, so
        // the three states of hasLabels give three different steps.
        result = result * PRIME + (this.hasLabels == null ? 43 : this.hasLabels.hashCode());
        result = result * PRIME + (this.managerName == null ? 43 : this.managerName.hashCode());
        result = result * PRIME + (this.managedComponent == null ? 43 : this.managedComponent.hashCode());
        result = result * PRIME + (this.severity == null ? 43 : this.severity.hashCode());
        result = result * PRIME + (this.status == null ? 43 : this.status.hashCode());
        result = result * PRIME + (this.sortBy == null ? 43 : this.sortBy.hashCode());
        result = result * PRIME + (this.sortOrder == null ? 43 : this.sortOrder.hashCode());
        result = result * PRIME + (this.page == null ? 43 : this.page.hashCode());
        result = result * PRIME + (this.limit == null ? 43 : this.limit.hashCode());
        return result;
    }
}
