/*
 * Describes a get request keyed by one alarm id that carries no body. It holds the history filters
 * status, from and to, plus a pageSize. Values are gathered in a Builder. build first makes the
 * request through buildWithoutInvocationCallback and then sets the invocation callback and the
 * retry configuration on the base request. The five fields have getters only, so a new request is
 * derived through toBuilder or Builder.copy. equals, hashCode and toString each cover the five
 * fields and the base request's state through super.
 */
package com.oracle.pic.telemetry.dianoga.requests;

import java.util.Objects;

@lombok.Getter
public class AlarmsAlarmIdHistoryPaginationTokensGetRequest extends com.oracle.bmc.requests.BmcRequest<Void> {

    /**
     * the id of the alarm
     */
    private String alarmId;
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
    /**
     * Maximum number of results per page.
     */
    private String pageSize;

    public static class Builder
            implements
            com.oracle.bmc.requests.BmcRequest.Builder<AlarmsAlarmIdHistoryPaginationTokensGetRequest, Void> {

        /**
         * Null by default and applied only in build, through the base-class setters, after the
         * five request fields have been copied across.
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

        /**
         * Maximum number of results per page.
         */
        private String pageSize = null;

        /**
         * pageSize is stored as text exactly as given; nothing here parses it or checks its range.
         */
        public Builder pageSize(String pageSize) {
            this.pageSize = pageSize;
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
        public Builder copy(AlarmsAlarmIdHistoryPaginationTokensGetRequest o) {
            // Carries all seven values, the callback and retry settings included, from an existing
            // request into this builder. Building again therefore repeats those settings, which
            // toBuilder does not do.
            alarmId(o.getAlarmId());
            status(o.getStatus());
            from(o.getFrom());
            to(o.getTo());
            pageSize(o.getPageSize());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        @Override
        public AlarmsAlarmIdHistoryPaginationTokensGetRequest build() {
            // The order is required: the instance must exist before setInvocationCallback and
            // setRetryConfiguration can be called on it.
            AlarmsAlarmIdHistoryPaginationTokensGetRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }

        /**
         * Fills only the five request fields by direct assignment. Any field never set on the
         * builder stays null in the request.
         */
        public AlarmsAlarmIdHistoryPaginationTokensGetRequest buildWithoutInvocationCallback() {
            AlarmsAlarmIdHistoryPaginationTokensGetRequest request = new AlarmsAlarmIdHistoryPaginationTokensGetRequest();
            request.alarmId = alarmId;
            request.status = status;
            request.from = from;
            request.to = to;
            request.pageSize = pageSize;

            return request;
        }
    }

    /**
     * Create a new builder with values from this instance.
     * @return a new builder
     */
    public Builder toBuilder() {
        // Only the five request fields pass into the new builder. The callback and retry
        // configuration come out null from build unless they are set again.
        return new Builder().alarmId(alarmId).status(status).from(from).to(to).pageSize(pageSize);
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
        sb.append(",status=").append(String.valueOf(status));
        sb.append(",from=").append(String.valueOf(from));
        sb.append(",to=").append(String.valueOf(to));
        sb.append(",pageSize=").append(String.valueOf(pageSize));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlarmsAlarmIdHistoryPaginationTokensGetRequest)) {
            return false;
        }
        AlarmsAlarmIdHistoryPaginationTokensGetRequest other = (AlarmsAlarmIdHistoryPaginationTokensGetRequest) o;
        // Every field is compared with Objects.equals, so null equals null but null never equals a
        // value. For example, pageSize "50" against a null pageSize makes the requests unequal.
        return super.equals(o) && Objects.equals(alarmId, other.alarmId) && Objects.equals(status, other.status)
                && Objects.equals(from, other.from) && Objects.equals(to, other.to)
                && Objects.equals(pageSize, other.pageSize);
    }

    @Override
    public int hashCode() {
        // Follows the same fold as the sibling requests: result*59 plus the field's hash, or plus
        // 43 when null, applied for each field in order.
        int PRIME = 59;
        int result = super.hashCode();
        result = result * 59 + (alarmId == null ? 43 : alarmId.hashCode());
        result = result * 59 + (status == null ? 43 : status.hashCode());
        result = result * 59 + (from == null ? 43 : from.hashCode());
        result = result * 59 + (to == null ? 43 : to.hashCode());
        result = result * 59 + (pageSize == null ? 43 : pageSize.hashCode());
        return result;
    }
}
