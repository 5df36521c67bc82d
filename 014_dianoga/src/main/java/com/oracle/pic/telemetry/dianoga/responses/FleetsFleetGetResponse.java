/*
 * Carries the result of a fleetsFleetGet call: one Fleet alongside the status code and headers
 * held by BmcResponse. It is built only via Builder, which collects values or copies them from
 * another response before build calls the private constructor. equals and hashCode extend the
 * inherited ones with the fleet field.
 */
package com.oracle.pic.telemetry.dianoga.responses;

import com.oracle.bmc.responses.BmcResponse;
import com.oracle.pic.telemetry.dianoga.model.Fleet;

import java.beans.ConstructorProperties;
import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This class contains the response information for the fleetsFleetGet call.
 */
public class FleetsFleetGetResponse extends BmcResponse {
    /**
     * Null when the builder never got a fleet; it is assigned only in the constructor.
     */
    private Fleet fleet;

    public Fleet getFleet() {
        return fleet;
    }

    /**
     * Parameter names for java.beans tools, which must follow the constructor's parameter order.
     */
    @ConstructorProperties({"__httpStatusCode__", "headers", "fleet"})
    private FleetsFleetGetResponse(int __httpStatusCode__, MultivaluedMap<String, String> headers, Fleet fleet) {
        super(__httpStatusCode__, headers);
        this.fleet = fleet;
    }

    /**
     * A builder class for the {@link FleetsFleetGetResponse} object.
     */
    public static class Builder {
        /**
         * An unset status stays 0 and unset references stay null; build does no checking.
         */
        private int __httpStatusCode__;
        private MultivaluedMap<String, String> headers;
        private Fleet fleet;

        public Builder __httpStatusCode__(int __httpStatusCode__) {
            this.__httpStatusCode__ = __httpStatusCode__;
            return this;
        }

        public Builder headers(MultivaluedMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder fleet(Fleet fleet) {
            this.fleet = fleet;
            return this;
        }

        /**
         * Copies status and headers from o too, so only fields set after copy differ; the Fleet
         * object is shared.
         */
        public Builder copy(FleetsFleetGetResponse o) {
            __httpStatusCode__(o.get__httpStatusCode__());
            headers(o.getHeaders());
            fleet(o.getFleet());
            return this;
        }

        public FleetsFleetGetResponse build() {
            return new FleetsFleetGetResponse(__httpStatusCode__, headers, fleet);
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
        // A missing fleet prints as null.
        sb.append(",fleet=").append(String.valueOf(this.fleet));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FleetsFleetGetResponse)) {
            return false;
        }
        FleetsFleetGetResponse other = (FleetsFleetGetResponse) o;
        // Two responses with null fleets and equal inherited state are equal, since Objects.equals
        // treats both nulls as a match.
        return super.equals(o)
                && Objects.equals(this.fleet, other.fleet);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // With an inherited hash of 2 and no fleet: 2*59+43 = 161.
        result = (result * PRIME) + (this.fleet == null ? 43 : this.fleet.hashCode());
        return result;
    }
}
