/*
 * Pairs the status code and headers held by BmcResponse with an Alarm, built only through the
 * nested Builder because the constructor is private. copy() loads an existing response into a
 * Builder, and equals and hashCode combine the base state with the alarm.
 */
package com.oracle.pic.telemetry.dianoga.responses;

import com.oracle.bmc.responses.BmcResponse;
import com.oracle.pic.telemetry.dianoga.model.Alarm;

import java.beans.ConstructorProperties;
import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This class contains the response information for the alarmsAlarmIdGet call.
 */
public class AlarmsAlarmIdGetResponse extends BmcResponse {
    private Alarm alarm;

    public Alarm getAlarm() {
        return alarm;
    }

    /**
     * The names must line up with the constructor parameters in order, since java.beans tools map
     * properties by them.
     */
    @ConstructorProperties({"__httpStatusCode__", "headers", "alarm"})
    private AlarmsAlarmIdGetResponse(int __httpStatusCode__, MultivaluedMap<String, String> headers, Alarm alarm) {
        super(__httpStatusCode__, headers);
        this.alarm = alarm;
    }

    /**
     * A builder class for the {@link AlarmsAlarmIdGetResponse} object.
     */
    public static class Builder {
        /**
         * An unset status code stays at 0 and unset headers and alarm stay null; build() passes
         * them through as they are.
         */
        private int __httpStatusCode__;
        private MultivaluedMap<String, String> headers;
        private Alarm alarm;

        public Builder __httpStatusCode__(int __httpStatusCode__) {
            this.__httpStatusCode__ = __httpStatusCode__;
            return this;
        }

        public Builder headers(MultivaluedMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder alarm(Alarm alarm) {
            this.alarm = alarm;
            return this;
        }

        /**
         * Takes the status and headers through BmcResponse's getters, so a response built from the
         * result equals o.
         */
        public Builder copy(AlarmsAlarmIdGetResponse o) {
            __httpStatusCode__(o.get__httpStatusCode__());
            headers(o.getHeaders());
            alarm(o.getAlarm());
            return this;
        }

        public AlarmsAlarmIdGetResponse build() {
            return new AlarmsAlarmIdGetResponse(__httpStatusCode__, headers, alarm);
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
        sb.append(",alarm=").append(String.valueOf(this.alarm));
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
        // The alarm is compared only after super.equals agrees, using Objects.equals, so two
        // responses without an alarm can still match.
        return super.equals(o)
                && Objects.equals(this.alarm, other.alarm);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // With base hash h the result is h*59 plus the alarm's hash, or h*59+43 when the alarm is
        // null.
        result = (result * PRIME) + (this.alarm == null ? 43 : this.alarm.hashCode());
        return result;
    }
}
