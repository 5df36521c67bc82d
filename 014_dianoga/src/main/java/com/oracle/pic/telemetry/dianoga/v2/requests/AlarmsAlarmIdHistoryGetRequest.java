/*
 * Request with no body that names an alarm, a history type, a time window, a page token and a
 * limit. Callers fill a Builder and call build, which copies the six values into a new request and
 * then applies the invocation callback and retry configuration through the base class setters. The
 * nested enum maps its constants to and from their wire strings for Jackson. toString, equals and
 * hashCode are written out over the six values plus what the base class contributes.
 */
package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.oracle.bmc.requests.BmcRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Request for a page of the history of a v2 alarm within a time window.
 */
@lombok.Getter
public class AlarmsAlarmIdHistoryGetRequest extends BmcRequest<Void> {
    private String alarmId;
    private AlarmHistoryType alarmHistoryType;
    private Date timestampGreaterThanOrEqualTo;
    private Date timestampLessThan;
    private String page;
    private Integer limit;

    /**
     * Wire strings differ from constant names, so JSON and lookups must use getValue and create
     * rather than name and valueOf. StateHistory serializes as STATE_HISTORY, and
     * valueOf("STATE_HISTORY") would throw.
     */
    public enum AlarmHistoryType {
        StateHistory("STATE_HISTORY"),
        StateTransitionHistory("STATE_TRANSITION_HISTORY"),
        RuleHistory("RULE_HISTORY");

        private final String value;
        /**
         * Filled in the static block rather than in the constructor, because the constants are
         * constructed before this field is initialized.
         */
        private static final Map<String, AlarmHistoryType> map = new HashMap<>();

        static {
            for (AlarmHistoryType v : AlarmHistoryType.values()) {
                map.put(v.getValue(), v);
            }
        }

        AlarmHistoryType(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        @JsonCreator
        public static AlarmHistoryType create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new IllegalArgumentException("Invalid AlarmHistoryType: " + key);
        }
    }

    public static class Builder implements BmcRequest.Builder<AlarmsAlarmIdHistoryGetRequest, Void> {
        /**
         * Kept apart from the request values and applied only by build, through the base class
         * setters.
         */
        private com.oracle.bmc.util.internal.Consumer<javax.ws.rs.client.Invocation.Builder> invocationCallback = null;
        private com.oracle.bmc.retrier.RetryConfiguration retryConfiguration = null;
        /**
         * Request values start null and pass through unchecked; nothing here requires alarmId or
         * compares the two timestamps.
         */
        private String alarmId = null;
        private AlarmHistoryType alarmHistoryType = null;
        private Date timestampGreaterThanOrEqualTo = null;
        private Date timestampLessThan = null;
        private String page = null;
        private Integer limit = null;

        public Builder alarmId(String alarmId) {
            this.alarmId = alarmId;
            return this;
        }

        public Builder alarmHistoryType(AlarmHistoryType alarmHistoryType) {
            this.alarmHistoryType = alarmHistoryType;
            return this;
        }

        public Builder timestampGreaterThanOrEqualTo(Date timestampGreaterThanOrEqualTo) {
            this.timestampGreaterThanOrEqualTo = timestampGreaterThanOrEqualTo;
            return this;
        }

        public Builder timestampLessThan(Date timestampLessThan) {
            this.timestampLessThan = timestampLessThan;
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
         * Copies all eight values, including the invocation callback and retry configuration,
         * unlike toBuilder, which carries only the six request values.
         */
        @Override
        public Builder copy(AlarmsAlarmIdHistoryGetRequest o) {
            alarmId(o.getAlarmId());
            alarmHistoryType(o.getAlarmHistoryType());
            timestampGreaterThanOrEqualTo(o.getTimestampGreaterThanOrEqualTo());
            timestampLessThan(o.getTimestampLessThan());
            page(o.getPage());
            limit(o.getLimit());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        @Override
        public AlarmsAlarmIdHistoryGetRequest build() {
            AlarmsAlarmIdHistoryGetRequest __instance__ = buildWithoutInvocationCallback();
            __instance__.setInvocationCallback(this.invocationCallback);
            __instance__.setRetryConfiguration(this.retryConfiguration);
            return __instance__;
        }

        /**
         * Sets only the six request values. The invocation callback and the retry configuration
         * stay unset on the result, whatever the builder holds.
         */
        public AlarmsAlarmIdHistoryGetRequest buildWithoutInvocationCallback() {
            AlarmsAlarmIdHistoryGetRequest __instance__ = new AlarmsAlarmIdHistoryGetRequest();
            __instance__.alarmId = alarmId;
            __instance__.alarmHistoryType = alarmHistoryType;
            __instance__.timestampGreaterThanOrEqualTo = timestampGreaterThanOrEqualTo;
            __instance__.timestampLessThan = timestampLessThan;
            __instance__.page = page;
            __instance__.limit = limit;
            return __instance__;
        }
    }

    /**
     * Leaves out the invocation callback and retry configuration. A request built with a retry
     * configuration gives, through toBuilder().build(), one whose retry configuration is null;
     * builder().copy(request) keeps both.
     */
    public Builder toBuilder() {
        return new Builder()
                .alarmId(alarmId)
                .alarmHistoryType(alarmHistoryType)
                .timestampGreaterThanOrEqualTo(timestampGreaterThanOrEqualTo)
                .timestampLessThan(timestampLessThan)
                .page(page)
                .limit(limit);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        // String.valueOf prints absent values as null rather than throwing.
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",alarmId=").append(String.valueOf(this.alarmId));
        sb.append(",alarmHistoryType=").append(String.valueOf(this.alarmHistoryType));
        sb.append(",timestampGreaterThanOrEqualTo=").append(String.valueOf(this.timestampGreaterThanOrEqualTo));
        sb.append(",timestampLessThan=").append(String.valueOf(this.timestampLessThan));
        sb.append(",page=").append(String.valueOf(this.page));
        sb.append(",limit=").append(String.valueOf(this.limit));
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
        // Compares base class state first, then each value with Objects.equals, so two nulls
        // match. Date values match when they hold the same millisecond instant.
        return super.equals(o)
                && Objects.equals(this.alarmId, other.alarmId)
                && Objects.equals(this.alarmHistoryType, other.alarmHistoryType)
                && Objects.equals(this.timestampGreaterThanOrEqualTo, other.timestampGreaterThanOrEqualTo)
                && Objects.equals(this.timestampLessThan, other.timestampLessThan)
                && Objects.equals(this.page, other.page)
                && Objects.equals(this.limit, other.limit);
    }

    @Override
    public int hashCode() {
        // Uses the same values as equals, so equal requests hash alike, and a null adds 43 at its
        // step. Example: with base hash 0 and only limit set to 5, the steps give 43, 2580,
        // 152263, 8983560 and 530030083. The last step is 530030083*59+5, which wraps in int
        // arithmetic to 1207003830.
        final int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + (this.alarmId == null ? 43 : this.alarmId.hashCode());
        result = result * PRIME + (this.alarmHistoryType == null ? 43 : this.alarmHistoryType.hashCode());
        result = result * PRIME + (this.timestampGreaterThanOrEqualTo == null ? 43 : this.timestampGreaterThanOrEqualTo.hashCode());
        result = result * PRIME + (this.timestampLessThan == null ? 43 : this.timestampLessThan.hashCode());
        result = result * PRIME + (this.page == null ? 43 : this.page.hashCode());
        result = result * PRIME + (this.limit == null ? 43 : this.limit.hashCode());
        return result;
    }
}
