/*
 * Pairs the status code and headers held by BmcResponse with an AlarmExpansion. Values enter only
 * through the nested Builder, since the constructor is private and there are no setters, and
 * copy() lets a response be rebuilt with changes. equals and hashCode include the base state and
 * the expansion.
 */
package com.oracle.pic.telemetry.dianoga.responses;

import com.oracle.bmc.responses.BmcResponse;
import com.oracle.pic.telemetry.dianoga.model.AlarmExpansion;

import java.beans.ConstructorProperties;
import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This class contains the response information for the alarmsAlarmIdExpansionGet call.
 */
public class AlarmsAlarmIdExpansionGetResponse extends BmcResponse {
    private AlarmExpansion alarmExpansion;

    public AlarmExpansion getAlarmExpansion() {
        return alarmExpansion;
    }

    /**
     * ConstructorProperties gives java.beans tools the parameter names, in parameter order;
     * renaming a parameter means updating this list.
     */
    @ConstructorProperties({"__httpStatusCode__", "headers", "alarmExpansion"})
    private AlarmsAlarmIdExpansionGetResponse(int __httpStatusCode__, MultivaluedMap<String, String> headers, AlarmExpansion alarmExpansion) {
        super(__httpStatusCode__, headers);
        this.alarmExpansion = alarmExpansion;
    }

    /**
     * A builder class for the {@link AlarmsAlarmIdExpansionGetResponse} object.
     */
    public static class Builder {
        /**
         * Unset, the status code is 0 and headers and alarmExpansion are null when build() runs;
         * nothing here rejects those values.
         */
        private int __httpStatusCode__;
        private MultivaluedMap<String, String> headers;
        private AlarmExpansion alarmExpansion;

        public Builder __httpStatusCode__(int __httpStatusCode__) {
            this.__httpStatusCode__ = __httpStatusCode__;
            return this;
        }

        public Builder headers(MultivaluedMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder alarmExpansion(AlarmExpansion alarmExpansion) {
            this.alarmExpansion = alarmExpansion;
            return this;
        }

        /**
         * Uses BmcResponse's getters for the status and headers, so building after copy() gives a
         * response equal to o.
         */
        public Builder copy(AlarmsAlarmIdExpansionGetResponse o) {
            __httpStatusCode__(o.get__httpStatusCode__());
            headers(o.getHeaders());
            alarmExpansion(o.getAlarmExpansion());
            return this;
        }

        public AlarmsAlarmIdExpansionGetResponse build() {
            return new AlarmsAlarmIdExpansionGetResponse(__httpStatusCode__, headers, alarmExpansion);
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
        sb.append(",alarmExpansion=").append(String.valueOf(this.alarmExpansion));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlarmsAlarmIdExpansionGetResponse)) {
            return false;
        }
        AlarmsAlarmIdExpansionGetResponse other = (AlarmsAlarmIdExpansionGetResponse) o;
        // super.equals must agree before the expansions are compared with Objects.equals, which
        // treats two nulls as equal.
        return super.equals(o)
                && Objects.equals(this.alarmExpansion, other.alarmExpansion);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // With base hash h this yields h*59 plus the expansion's hash, or h*59+43 when there is no
        // expansion.
        result = (result * PRIME) + (this.alarmExpansion == null ? 43 : this.alarmExpansion.hashCode());
        return result;
    }
}
