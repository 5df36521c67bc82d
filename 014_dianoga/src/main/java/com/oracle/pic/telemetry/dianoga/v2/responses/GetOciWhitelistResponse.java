/*
 * Carries the result of the getOciWhitelist call: the HTTP status code and headers given to
 * BmcResponse, plus one OciWhitelist. The private constructor leaves builder(), the chained
 * setters and build() as the only path to an instance. equals, hashCode and toString combine the
 * base class result with ociWhitelist.
 */
package com.oracle.pic.telemetry.dianoga.v2.responses;

import com.oracle.bmc.responses.BmcResponse;
import com.oracle.pic.telemetry.dianoga.v2.model.OciWhitelist;

import java.beans.ConstructorProperties;
import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This class contains the response information for the getOciWhitelist call.
 */
public class GetOciWhitelistResponse extends BmcResponse {
    /**
     * Null when the builder never set it, and the getter returns the stored reference unchanged.
     */
    private OciWhitelist ociWhitelist;

    public OciWhitelist getOciWhitelist() {
        return ociWhitelist;
    }

    @ConstructorProperties({"__httpStatusCode__", "headers", "ociWhitelist"})
    private GetOciWhitelistResponse(int __httpStatusCode__, MultivaluedMap<String, String> headers, OciWhitelist ociWhitelist) {
        super(__httpStatusCode__, headers);
        this.ociWhitelist = ociWhitelist;
    }

    /**
     * A builder class for the {@link GetOciWhitelistResponse} object.
     */
    public static class Builder {
        /**
         * build() checks nothing, so an unset status code becomes 0 and unset headers or
         * ociWhitelist become null.
         */
        private int __httpStatusCode__;
        private MultivaluedMap<String, String> headers;
        private OciWhitelist ociWhitelist;

        public Builder __httpStatusCode__(int __httpStatusCode__) {
            this.__httpStatusCode__ = __httpStatusCode__;
            return this;
        }

        public Builder headers(MultivaluedMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder ociWhitelist(OciWhitelist ociWhitelist) {
            this.ociWhitelist = ociWhitelist;
            return this;
        }

        /**
         * Overwrites all three values with those of o and shares its references. Passing null
         * throws NullPointerException.
         */
        public Builder copy(GetOciWhitelistResponse o) {
            __httpStatusCode__(o.get__httpStatusCode__());
            headers(o.getHeaders());
            ociWhitelist(o.getOciWhitelist());
            return this;
        }

        public GetOciWhitelistResponse build() {
            return new GetOciWhitelistResponse(__httpStatusCode__, headers, ociWhitelist);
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
        sb.append(",ociWhitelist=").append(String.valueOf(this.ociWhitelist));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GetOciWhitelistResponse)) {
            return false;
        }
        GetOciWhitelistResponse other = (GetOciWhitelistResponse) o;
        // The base class must match first. Then ociWhitelist is compared with Objects.equals, so
        // two nulls are equal.
        return super.equals(o)
                && Objects.equals(this.ociWhitelist, other.ociWhitelist);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // A null ociWhitelist adds 43, so a base hash of 2 yields 2 × 59 + 43 = 161.
        result = (result * PRIME) + (this.ociWhitelist == null ? 43 : this.ociWhitelist.hashCode());
        return result;
    }
}
