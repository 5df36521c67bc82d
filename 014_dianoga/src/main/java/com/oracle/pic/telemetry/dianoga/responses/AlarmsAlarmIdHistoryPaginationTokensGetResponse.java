/*
 * Wraps the result of the pagination-token lookup for alarm history: the status code and headers
 * go to the superclass, and one PaginationTokenResponse body is kept here. Builder is the only way
 * to create an instance because the constructor is private. Builder.copy reads a finished response
 * back into a builder so it can be adjusted and rebuilt. equals requires both the superclass state
 * and the body to match, and hashCode mixes the same two parts.
 */
package com.oracle.pic.telemetry.dianoga.responses;

import com.oracle.bmc.responses.BmcResponse;
import com.oracle.pic.telemetry.dianoga.model.PaginationTokenResponse;

import java.beans.ConstructorProperties;
import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This class contains the response information for the alarmsAlarmIdHistoryPaginationTokensGet call.
 */
public class AlarmsAlarmIdHistoryPaginationTokensGetResponse extends BmcResponse {
    private PaginationTokenResponse paginationTokenResponse;

    public PaginationTokenResponse getPaginationTokenResponse() {
        return paginationTokenResponse;
    }

    /**
     * Lists the constructor's parameters by property name so bean-aware tools can bind them. Keep
     * the list aligned with the constructor's signature.
     */
    @ConstructorProperties({"__httpStatusCode__", "headers", "paginationTokenResponse"})
    private AlarmsAlarmIdHistoryPaginationTokensGetResponse(int __httpStatusCode__, MultivaluedMap<String, String> headers, PaginationTokenResponse paginationTokenResponse) {
        super(__httpStatusCode__, headers);
        this.paginationTokenResponse = paginationTokenResponse;
    }

    /**
     * A builder class for the {@link AlarmsAlarmIdHistoryPaginationTokensGetResponse} object.
     */
    public static class Builder {
        private int __httpStatusCode__;
        private MultivaluedMap<String, String> headers;
        private PaginationTokenResponse paginationTokenResponse;

        public Builder __httpStatusCode__(int __httpStatusCode__) {
            this.__httpStatusCode__ = __httpStatusCode__;
            return this;
        }

        public Builder headers(MultivaluedMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder paginationTokenResponse(PaginationTokenResponse paginationTokenResponse) {
            this.paginationTokenResponse = paginationTokenResponse;
            return this;
        }

        /**
         * Copies by reference: the rebuilt response holds the very same PaginationTokenResponse
         * instance as the source.
         */
        public Builder copy(AlarmsAlarmIdHistoryPaginationTokensGetResponse o) {
            __httpStatusCode__(o.get__httpStatusCode__());
            headers(o.getHeaders());
            paginationTokenResponse(o.getPaginationTokenResponse());
            return this;
        }

        /**
         * No checks are made before construction, so a builder with only headers set produces a
         * response with status 0 and a null body.
         */
        public AlarmsAlarmIdHistoryPaginationTokensGetResponse build() {
            return new AlarmsAlarmIdHistoryPaginationTokensGetResponse(__httpStatusCode__, headers, paginationTokenResponse);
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
        // String.valueOf renders a missing body as the text null rather than throwing.
        sb.append(",paginationTokenResponse=").append(String.valueOf(this.paginationTokenResponse));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlarmsAlarmIdHistoryPaginationTokensGetResponse)) {
            return false;
        }
        AlarmsAlarmIdHistoryPaginationTokensGetResponse other = (AlarmsAlarmIdHistoryPaginationTokensGetResponse) o;
        return super.equals(o)
                && Objects.equals(this.paginationTokenResponse, other.paginationTokenResponse);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // A missing body adds 43 in place of a hash, so responses without one still hash
        // consistently; int overflow simply wraps.
        result = (result * PRIME) + (this.paginationTokenResponse == null ? 43 : this.paginationTokenResponse.hashCode());
        return result;
    }
}
