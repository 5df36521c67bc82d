/*
 * Carries a manager name, a managed component and limit and page paging inputs for listing managed
 * alarms, filled only by the nested Builder since the fields are private with no setters. The
 * Builder collects values through chained setters. build() copies the four fields onto a new
 * request and then attaches the invocation callback and retry configuration through BmcRequest's
 * setters. copy() and toBuilder() map an existing request back onto a Builder, and equals and
 * hashCode both cover the base state and all four fields, in the same order.
 */
package com.oracle.pic.telemetry.dianoga.requests;

import com.oracle.bmc.requests.BmcRequest;

import java.util.Objects;

/**
 * Request for a page of the alarms a manager (and optionally one of its components) manages.
 */
@lombok.Getter
public class AlarmsManagedByManagerNameGetRequest extends BmcRequest<Void> {
    /**
     * None of these is checked here; a field whose Builder setter was never called arrives as
     * null.
     */
    private String managerName;
    private String managedComponent;
    private Integer limit;
    private String page;

    /**
     * Mutable state that build() reads without clearing, so each call makes a new request from
     * whatever values the Builder holds at that moment.
     */
    public static class Builder implements BmcRequest.Builder<AlarmsManagedByManagerNameGetRequest, Void> {
        private com.oracle.bmc.util.internal.Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;
        private com.oracle.bmc.retrier.RetryConfiguration retryConfiguration = null;
        private String managerName = null;
        private String managedComponent = null;
        private Integer limit = null;
        private String page = null;

        public Builder managerName(String managerName) {
            this.managerName = managerName;
            return this;
        }

        public Builder managedComponent(String managedComponent) {
            this.managedComponent = managedComponent;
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
         * Restores all four fields and then the callback and retry configuration, so building from
         * the result yields a request equal to o when the base state compares equal.
         */
        @Override
        public Builder copy(AlarmsManagedByManagerNameGetRequest o) {
            managerName(o.getManagerName());
            managedComponent(o.getManagedComponent());
            limit(o.getLimit());
            page(o.getPage());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        @Override
        public AlarmsManagedByManagerNameGetRequest build() {
            // The callback and retry configuration can only be attached once the field-only
            // instance exists, which is why buildWithoutInvocationCallback() runs first.
            AlarmsManagedByManagerNameGetRequest __instance__ = buildWithoutInvocationCallback();
            __instance__.setInvocationCallback(this.invocationCallback);
            __instance__.setRetryConfiguration(this.retryConfiguration);
            return __instance__;
        }

        /**
         * Assigns the four fields and nothing else, so a request from here keeps whatever callback
         * and retry configuration the new instance starts with.
         */
        public AlarmsManagedByManagerNameGetRequest buildWithoutInvocationCallback() {
            AlarmsManagedByManagerNameGetRequest __instance__ = new AlarmsManagedByManagerNameGetRequest();
            __instance__.managerName = managerName;
            __instance__.managedComponent = managedComponent;
            __instance__.limit = limit;
            __instance__.page = page;
            return __instance__;
        }
    }

    /**
     * Copies the four query fields but not the callback or retry configuration; use Builder.copy()
     * to keep those as well.
     */
    public Builder toBuilder() {
        return new Builder()
                .managerName(managerName)
                .managedComponent(managedComponent)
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
        sb.append(",managerName=").append(String.valueOf(this.managerName));
        sb.append(",managedComponent=").append(String.valueOf(this.managedComponent));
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
        if (!(o instanceof AlarmsManagedByManagerNameGetRequest)) {
            return false;
        }
        AlarmsManagedByManagerNameGetRequest other = (AlarmsManagedByManagerNameGetRequest) o;
        // The instanceof test rejects null and unrelated types. super.equals must agree, and then
        // each of the four fields must match under Objects.equals, where two nulls count as equal.
        return super.equals(o)
                && Objects.equals(this.managerName, other.managerName)
                && Objects.equals(this.managedComponent, other.managedComponent)
                && Objects.equals(this.limit, other.limit)
                && Objects.equals(this.page, other.page);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // Each field folds in as result*59 plus its hash, or 43 when null. With base hash h and
        // all four fields null, the value is (((h*59+43)*59+43)*59+43)*59+43, wrapping on int
        // overflow.
        result = result * PRIME + (this.managerName == null ? 43 : this.managerName.hashCode());
        result = result * PRIME + (this.managedComponent == null ? 43 : this.managedComponent.hashCode());
        result = result * PRIME + (this.limit == null ? 43 : this.limit.hashCode());
        result = result * PRIME + (this.page == null ? 43 : this.page.hashCode());
        return result;
    }
}
