/*
 * Wraps the outcome of an alarmsAlarmIdGet call: the HTTP status code and headers kept by
 * BmcResponse, plus the returned AlarmV2. The nested Builder gathers the three values, and build
 * passes them to the private constructor, which is the only way to create an instance. copy seeds
 * a builder from an existing response. equals, hashCode and toString extend the base class with
 * the alarm.
 */
package com.oracle.pic.telemetry.dianoga.v2.responses;

import com.oracle.bmc.responses.BmcResponse;
import com.oracle.pic.telemetry.dianoga.model.AlarmV2;

import java.beans.ConstructorProperties;
import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This class contains the response information for the alarmsAlarmIdGet call.
 */
public class AlarmsAlarmIdGetResponse extends BmcResponse {
    /**
     * Set once in the constructor and never reassigned. It is null when the builder was given no
     * alarm.
     */
    private AlarmV2 alarmV2;

    public AlarmV2 getAlarmV2() {
        return alarmV2;
    }

    @ConstructorProperties({"__httpStatusCode__", "headers", "alarmV2"})
    private AlarmsAlarmIdGetResponse(int __httpStatusCode__, MultivaluedMap<String, String> headers, AlarmV2 alarmV2) {
        super(__httpStatusCode__, headers);
        this.alarmV2 = alarmV2;
    }

    /**
     * A builder class for the {@link AlarmsAlarmIdGetResponse} object.
     */
    public static class Builder {
        /**
         * An int default of 0, so an unset status code appears as 0 on the built response.
         */
        private int __httpStatusCode__;
        private MultivaluedMap<String, String> headers;
        private AlarmV2 alarmV2;

        public Builder __httpStatusCode__(int __httpStatusCode__) {
            this.__httpStatusCode__ = __httpStatusCode__;
            return this;
        }

        public Builder headers(MultivaluedMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder alarmV2(AlarmV2 alarmV2) {
            this.alarmV2 = alarmV2;
            return this;
        }

        public Builder copy(AlarmsAlarmIdGetResponse o) {
            // Copies the base status and headers through inherited getters and reuses the same
            // AlarmV2 reference.
            __httpStatusCode__(o.get__httpStatusCode__());
            headers(o.getHeaders());
            alarmV2(o.getAlarmV2());
            return this;
        }

        public AlarmsAlarmIdGetResponse build() {
            // No value is checked, so a response with status 0, null headers and a null alarm can
            // be built.
            return new AlarmsAlarmIdGetResponse(__httpStatusCode__, headers, alarmV2);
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
        sb.append(",alarmV2=").append(String.valueOf(this.alarmV2));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlarmsAlarmIdGetResponse)) {
            return false;
        }
        AlarmsAlarmIdGetResponse other = (AlarmsAlarmIdGetResponse) o;
        return super.equals(o)
                && Objects.equals(this.alarmV2, other.alarmV2);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // Folds the alarm in as result*59 plus its hash, or 43 for null. A base hash of 2 with no
        // alarm gives 2*59+43 = 161.
        result = (result * PRIME) + (this.alarmV2 == null ? 43 : this.alarmV2.hashCode());
        return result;
    }
}
