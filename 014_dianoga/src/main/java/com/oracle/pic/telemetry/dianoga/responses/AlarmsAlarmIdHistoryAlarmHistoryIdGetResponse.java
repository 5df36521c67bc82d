/*
 * Holds the outcome of fetching one alarm-history entry. The status code and headers go to the
 * superclass, and the parsed AlarmHistory body is kept here. The constructor is private, so the
 * only way in is Builder, which gathers the three values in any order and hands them over in
 * build(). Builder.copy seeds a builder from an existing response so one value can be changed
 * before rebuilding. equals, hashCode and toString each combine the superclass state with
 * alarmHistory.
 */
package com.oracle.pic.telemetry.dianoga.responses;

import com.oracle.bmc.responses.BmcResponse;
import com.oracle.pic.telemetry.dianoga.model.AlarmHistory;

import java.beans.ConstructorProperties;
import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This class contains the response information for the alarmsAlarmIdHistoryAlarmHistoryIdGet call.
 */
public class AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse extends BmcResponse {
    private AlarmHistory alarmHistory;

    public AlarmHistory getAlarmHistory() {
        return alarmHistory;
    }

    /**
     * These names must stay in the same order as the constructor parameters so bean-aware tools
     * can match properties to arguments; update them if a parameter is added or moved.
     */
    @ConstructorProperties({"__httpStatusCode__", "headers", "alarmHistory"})
    private AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse(int __httpStatusCode__, MultivaluedMap<String, String> headers, AlarmHistory alarmHistory) {
        super(__httpStatusCode__, headers);
        this.alarmHistory = alarmHistory;
    }

    /**
     * A builder class for the {@link AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse} object.
     */
    public static class Builder {
        private int __httpStatusCode__;
        private MultivaluedMap<String, String> headers;
        private AlarmHistory alarmHistory;

        public Builder __httpStatusCode__(int __httpStatusCode__) {
            this.__httpStatusCode__ = __httpStatusCode__;
            return this;
        }

        public Builder headers(MultivaluedMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder alarmHistory(AlarmHistory alarmHistory) {
            this.alarmHistory = alarmHistory;
            return this;
        }

        /**
         * The value is read back through the getter and passed to the setter, so the new builder
         * points at the same AlarmHistory object rather than a copy.
         */
        public Builder copy(AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse o) {
            __httpStatusCode__(o.get__httpStatusCode__());
            headers(o.getHeaders());
            alarmHistory(o.getAlarmHistory());
            return this;
        }

        /**
         * Nothing is validated, and unset fields keep Java defaults: a fresh builder yields status
         * 0, null headers and a null body.
         */
        public AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse build() {
            return new AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse(__httpStatusCode__, headers, alarmHistory);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",alarmHistory=").append(String.valueOf(this.alarmHistory));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse)) {
            return false;
        }
        AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse other = (AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse) o;
        return super.equals(o)
                && Objects.equals(this.alarmHistory, other.alarmHistory);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // A null body contributes the constant 43; with a superclass hash of 1 and no body the
        // result is 1 * 59 + 43 = 102.
        result = (result * PRIME) + (this.alarmHistory == null ? 43 : this.alarmHistory.hashCode());
        return result;
    }
}
