/*
 * Holds the result of the whitelistPost call: BmcResponse's status code and headers, plus the
 * OverlayWhitelist returned. The nested Builder gathers those values, by setters or by copying
 * another response, and build passes them to the private constructor. equals and hashCode combine
 * the superclass result with the whitelist; the type test in equals keeps this class apart from
 * other responses that carry the same payload type.
 */
package com.oracle.pic.telemetry.dianoga.v2.responses;

import com.oracle.bmc.responses.BmcResponse;
import com.oracle.pic.telemetry.dianoga.v2.model.OverlayWhitelist;

import java.beans.ConstructorProperties;
import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This class contains the response information for the whitelistPost call.
 */
public class WhitelistPostResponse extends BmcResponse {
    /**
     * Null unless the builder was given a whitelist; the getter returns the stored reference.
     */
    private OverlayWhitelist overlayWhitelist;

    public OverlayWhitelist getOverlayWhitelist() {
        return overlayWhitelist;
    }

    @ConstructorProperties({"__httpStatusCode__", "headers", "overlayWhitelist"})
    private WhitelistPostResponse(int __httpStatusCode__, MultivaluedMap<String, String> headers, OverlayWhitelist overlayWhitelist) {
        super(__httpStatusCode__, headers);
        this.overlayWhitelist = overlayWhitelist;
    }

    /**
     * A builder class for the {@link WhitelistPostResponse} object.
     */
    public static class Builder {
        private int __httpStatusCode__;
        private MultivaluedMap<String, String> headers;
        private OverlayWhitelist overlayWhitelist;

        public Builder __httpStatusCode__(int __httpStatusCode__) {
            this.__httpStatusCode__ = __httpStatusCode__;
            return this;
        }

        public Builder headers(MultivaluedMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder overlayWhitelist(OverlayWhitelist overlayWhitelist) {
            this.overlayWhitelist = overlayWhitelist;
            return this;
        }

        /**
         * Takes all three values from o through its getters, replacing whatever the builder held.
         */
        public Builder copy(WhitelistPostResponse o) {
            __httpStatusCode__(o.get__httpStatusCode__());
            headers(o.getHeaders());
            overlayWhitelist(o.getOverlayWhitelist());
            return this;
        }

        /**
         * Nothing is required: an empty builder gives status 0 and null fields.
         */
        public WhitelistPostResponse build() {
            return new WhitelistPostResponse(__httpStatusCode__, headers, overlayWhitelist);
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
        sb.append(",overlayWhitelist=").append(String.valueOf(this.overlayWhitelist));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An UpdateOverlayWhitelistResponse with the same content still fails here, since it is
        // not a WhitelistPostResponse.
        if (!(o instanceof WhitelistPostResponse)) {
            return false;
        }
        WhitelistPostResponse other = (WhitelistPostResponse) o;
        // Objects.equals lets two null whitelists match.
        return super.equals(o)
                && Objects.equals(this.overlayWhitelist, other.overlayWhitelist);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // A null whitelist adds 43; e.g. a super hash of 3 gives 3*59+43 = 220.
        result = (result * PRIME) + (this.overlayWhitelist == null ? 43 : this.overlayWhitelist.hashCode());
        return result;
    }
}
