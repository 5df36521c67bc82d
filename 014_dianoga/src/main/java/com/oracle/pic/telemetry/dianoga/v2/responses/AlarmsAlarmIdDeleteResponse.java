/*
 * Represents the result of an alarmsAlarmIdDelete call, which carries no payload, only the HTTP
 * status code and headers kept by BmcResponse. A Builder collects those two values, and build
 * calls the private constructor. equals, hashCode and toString add nothing beyond the base class.
 */
package com.oracle.pic.telemetry.dianoga.v2.responses;

import com.oracle.bmc.responses.BmcResponse;

import java.beans.ConstructorProperties;
import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This class contains the response information for the alarmsAlarmIdDelete call.
 */
public class AlarmsAlarmIdDeleteResponse extends BmcResponse {

    @ConstructorProperties({"__httpStatusCode__", "headers"})
    private AlarmsAlarmIdDeleteResponse(int __httpStatusCode__, MultivaluedMap<String, String> headers) {
        super(__httpStatusCode__, headers);
    }

    /**
     * A builder class for the {@link AlarmsAlarmIdDeleteResponse} object.
     */
    public static class Builder {
        /**
         * Defaults to 0 when never set, because the field is a primitive int.
         */
        private int __httpStatusCode__;
        private MultivaluedMap<String, String> headers;

        public Builder __httpStatusCode__(int __httpStatusCode__) {
            this.__httpStatusCode__ = __httpStatusCode__;
            return this;
        }

        public Builder headers(MultivaluedMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder copy(AlarmsAlarmIdDeleteResponse o) {
            // Takes the status and headers through getters inherited from BmcResponse.
            __httpStatusCode__(o.get__httpStatusCode__());
            headers(o.getHeaders());
            return this;
        }

        public AlarmsAlarmIdDeleteResponse build() {
            return new AlarmsAlarmIdDeleteResponse(__httpStatusCode__, headers);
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
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlarmsAlarmIdDeleteResponse)) {
            return false;
        }
        AlarmsAlarmIdDeleteResponse other = (AlarmsAlarmIdDeleteResponse) o;
        // With no fields of its own, equality depends entirely on the base class comparison.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        // Returns the base class hash unchanged, which keeps it consistent with equals.
        int result = super.hashCode();
        return result;
    }
}
