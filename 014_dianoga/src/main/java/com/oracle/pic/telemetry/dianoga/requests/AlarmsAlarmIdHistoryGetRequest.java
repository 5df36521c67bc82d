/*
 * Describes a get request for the history of one alarm and carries no body. It holds optional
 * paging values (limit, page) and optional filters (status, from, to). A Builder collects the
 * values through chained setters. build gets a request from buildWithoutInvocationCallback and
 * then sets the invocation callback and the retry configuration on the base request. The six
 * fields have getters only, so a different request is made through toBuilder or Builder.copy.
 * equals, hashCode and toString cover all six fields plus the base request's state.
 */
package com.oracle.pic.telemetry.dianoga.requests;

import java.util.Objects;

@lombok.Getter
public class AlarmsAlarmIdHistoryGetRequest extends com.oracle.bmc.requests.BmcRequest<Void> {

    /**
     * the id of the alarm
     */
    private String alarmId;
    /**
     * The maximum number of items to return.
     */
    private Integer limit;
    /**
     * The page to return.
     */
    private String page;
    /**
     * Status to filter by.
     */
    private String status;
    /**
     * Start of the time range to filter by.
     */
    private String from;
    /**
     * End of the time range to filter by.
     */
    private String to;

    public static class Builder implements com.oracle.bmc.requests.BmcRequest.Builder<AlarmsAlarmIdHistoryGetRequest, Void> {

        /**
         * Both start as null and are not copied by buildWithoutInvocationCallback. Only build
         * passes them to the request, through the base-class setters.
         */
        private com.oracle.bmc.util.internal.Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;
        private com.oracle.bmc.retrier.RetryConfiguration retryConfiguration = null;

        /**
         * the id of the alarm
         */
        private String alarmId = null;

        public Builder alarmId(String alarmId) {
            this.alarmId = alarmId;
            return this;
        }

        /**
         * The maximum number of items to return.
         */
        private Integer limit = null;

        /**
         * limit is a boxed Integer, so null is allowed and is the default, which leaves the limit
         * unset rather than zero.
         */
        public Builder limit(Integer limit) {
            this.limit = limit;
            return this;
        }

        /**
         * The page to return.
         */
        private String page = null;

        public Builder page(String page) {
            this.page = page;
            return this;
        }

        /**
         * Status to filter by.
         */
        private String status = null;

        public Builder status(String status) {
            this.status = status;
            return this;
        }

        /**
         * Start of the time range to filter by.
         */
        private String from = null;

        public Builder from(String from) {
            this.from = from;
            return this;
        }

        /**
         * End of the time range to filter by.
         */
        private String to = null;

        public Builder to(String to) {
            this.to = to;
            return this;
        }

        public Builder invocationCallback(
                com.oracle.bmc.util.internal.Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        public Builder retryConfiguration(com.oracle.bmc.retrier.RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        @Override
        public Builder copy(AlarmsAlarmIdHistoryGetRequest o) {
            // Copies all eight values, the callback and retry settings included. A request built
            // after copy therefore matches the source in every field this class and the builder
            // hold.
            alarmId(o.getAlarmId());
            limit(o.getLimit());
            page(o.getPage());
            status(o.getStatus());
            from(o.getFrom());
            to(o.getTo());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        @Override
        public AlarmsAlarmIdHistoryGetRequest build() {
            // The request is created with its six fields first, because the base-class setters
            // need an existing instance to act on.
            AlarmsAlarmIdHistoryGetRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }

        /**
         * Assigns the private fields directly, which is possible because Builder is nested in the
         * request class. Any field never set stays null.
         */
        public AlarmsAlarmIdHistoryGetRequest buildWithoutInvocationCallback() {
            AlarmsAlarmIdHistoryGetRequest request = new AlarmsAlarmIdHistoryGetRequest();
            request.alarmId = alarmId;
            request.limit = limit;
            request.page = page;
            request.status = status;
            request.from = from;
            request.to = to;

            return request;
        }
    }

    /**
     * Create a new builder with values from this instance.
     * @return a new builder
     */
    public Builder toBuilder() {
        // Carries the six request fields but not the callback or retry configuration. A later
        // build sets those two to null unless they are supplied again.
        return new Builder().alarmId(alarmId).limit(limit).page(page).status(status).from(from).to(to);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",alarmId=").append(String.valueOf(alarmId));
        sb.append(",limit=").append(String.valueOf(limit));
        sb.append(",page=").append(String.valueOf(page));
        sb.append(",status=").append(String.valueOf(status));
        sb.append(",from=").append(String.valueOf(from));
        sb.append(",to=").append(String.valueOf(to));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlarmsAlarmIdHistoryGetRequest)) {
            return false;
        }
        AlarmsAlarmIdHistoryGetRequest other = (AlarmsAlarmIdHistoryGetRequest) o;
        // All six fields must match under Objects.equals, which counts two nulls as equal, and the
        // base comparison must also hold. For example, a limit of 10 against a null limit makes
        // two requests unequal.
        return super.equals(o) && Objects.equals(alarmId, other.alarmId) && Objects.equals(limit, other.limit)
                && Objects.equals(page, other.page) && Objects.equals(status, other.status)
                && Objects.equals(from, other.from) && Objects.equals(to, other.to);
    }

    @Override
    public int hashCode() {
        // Each of the six steps computes result*59 plus the field's hash, with 43 used for a null
        // field, so the order of the fields affects the result. The int arithmetic wraps on
        // overflow, and that is harmless for a hash.
        int PRIME = 59;
        int result = super.hashCode();
        result = result * 59 + (alarmId == null ? 43 : alarmId.hashCode());
        result = result * 59 + (limit == null ? 43 : limit.hashCode());
        result = result * 59 + (page == null ? 43 : page.hashCode());
        result = result * 59 + (status == null ? 43 : status.hashCode());
        result = result * 59 + (from == null ? 43 : from.hashCode());
        result = result * 59 + (to == null ? 43 : to.hashCode());
        return result;
    }
}
