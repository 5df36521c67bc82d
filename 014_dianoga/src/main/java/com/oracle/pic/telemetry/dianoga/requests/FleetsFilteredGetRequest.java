/*
 * Holds the paging values and a name filter for a fleet listing call that sends no body, and
 * builds them through a fluent Builder. Values set on the builder pass through
 * buildWithoutInvocationCallback() into the request's private fields unchanged, and build() then
 * attaches the invocation callback and retry configuration kept on the builder. toBuilder() copies
 * back only limit, page and name, while copy also takes the two base-class settings. equals,
 * hashCode and toString cover the three values plus the base class state.
 */
package com.oracle.pic.telemetry.dianoga.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

/**
 * Lombok adds getLimit(), getPage() and getName(), which Builder.copy reads; Void as the body type
 * means no body is sent.
 */
@lombok.Getter
public class FleetsFilteredGetRequest extends BmcRequest<Void> {
    /**
     * The maximum number of fleets to return.
     *
     */
    private Integer limit;

    /**
     * The page to fetch.
     *
     */
    private String page;

    /**
     * The name of the fleet to filter.
     *
     */
    private String name;

    /**
     * Each setter overwrites one field and returns this; a builder can build several requests,
     * each taking the values current at build time.
     */
    public static class Builder implements com.oracle.bmc.requests.BmcRequest.Builder<
            com.oracle.pic.telemetry.dianoga.requests.FleetsFilteredGetRequest,
            java.lang.Void> {
        /**
         * Lives only on the builder; the request receives it in build() alone.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;
        private RetryConfiguration retryConfiguration = null;
        /**
         * Null means unset here and stays null on the built request; no default limit or page is
         * supplied.
         */
        private Integer limit = null;
        private String page = null;
        private String name = null;

        /**
         * Overwrites all five builder fields with o's values, nulls included; a null o throws
         * NullPointerException.
         */
        @Override
        @SuppressWarnings({"unchecked"})
        public com.oracle.pic.telemetry.dianoga.requests.FleetsFilteredGetRequest.Builder copy(
                com.oracle.pic.telemetry.dianoga.requests.FleetsFilteredGetRequest o) {
            this.limit(o.getLimit());
            this.page(o.getPage());
            this.name(o.getName());
            this.invocationCallback(o.getInvocationCallback());
            this.retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        /**
         * Build the instance of FleetsFilteredGetRequest as configured by this builder
         *
         * Note that this method takes calls to {@link
         * FleetsFilteredGetRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)}
         * into account, while the method {@link
         * FleetsFilteredGetRequest.Builder#buildWithoutInvocationCallback()} does
         * not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of FleetsFilteredGetRequest
         */
        @Override
        public com.oracle.pic.telemetry.dianoga.requests.FleetsFilteredGetRequest build() {
            // Order matters only in that build() starts from buildWithoutInvocationCallback() and
            // then sets the callback and retry configuration on the result.
            com.oracle.pic.telemetry.dianoga.requests.FleetsFilteredGetRequest request =
                    buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }

        /**
         * Build the instance of FleetsFilteredGetRequest as configured by this builder
         *
         * Note that this method does not take calls to {@link
         * FleetsFilteredGetRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)}
         * into account, while the method {@link
         * FleetsFilteredGetRequest.Builder#build()} does.
         *
         * It is recommended to use {@link FleetsFilteredGetRequest.Builder#build()} instead.
         *
         * @return instance of FleetsFilteredGetRequest
         */
        public com.oracle.pic.telemetry.dianoga.requests.FleetsFilteredGetRequest buildWithoutInvocationCallback() {
            // Copies the three data fields straight into the new request's private fields; retry
            // configuration is not set here either.
            com.oracle.pic.telemetry.dianoga.requests.FleetsFilteredGetRequest request =
                    new com.oracle.pic.telemetry.dianoga.requests.FleetsFilteredGetRequest();
            request.limit = limit;
            request.page = page;
            request.name = name;
            return request;
        }

        /**
         * Accepted as given, with no check for zero or negative values.
         */
        public Builder limit(Integer limit) {
            this.limit = limit;
            return this;
        }

        /**
         * Treated as an opaque string that this class never reads.
         */
        public Builder page(String page) {
            this.page = page;
            return this;
        }

        /**
         * Stored without trimming or validation; an empty string stays distinct from null.
         */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        public Builder retryConfiguration(RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }
    }

    /**
     * A builder from here has no invocation callback or retry configuration, so build() on it
     * leaves both unset unless they are set again.
     */
    public FleetsFilteredGetRequest.Builder toBuilder() {
        return new FleetsFilteredGetRequest.Builder().limit(limit).page(page).name(name);
    }

    /**
     * Returns a builder with all five fields null.
     */
    public static FleetsFilteredGetRequest.Builder builder() {
        return new FleetsFilteredGetRequest.Builder();
    }

    @Override
    public String toString() {
        // Output looks like (super=...,limit=10,page=null,name=blue); null fields print as the
        // text null.
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",limit=").append(String.valueOf(limit));
        sb.append(",page=").append(String.valueOf(page));
        sb.append(",name=").append(String.valueOf(name));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Returns false for null or for any object that is not this request type, before comparing
     * fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FleetsFilteredGetRequest)) {
            return false;
        }
        FleetsFilteredGetRequest other = (FleetsFilteredGetRequest) o;
        // Needs equal base class state and matching limit, page and name, where two nulls count as
        // a match.
        return super.equals(o)
                && Objects.equals(limit, other.limit)
                && Objects.equals(page, other.page)
                && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        // Starting from base hash h with limit 10 and page and name null, the steps are h * 59 +
        // 10, then that * 59 + 43, then that * 59 + 43, wrapping on int overflow.
        final int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + (limit == null ? 43 : limit.hashCode());
        result = result * PRIME + (page == null ? 43 : page.hashCode());
        result = result * PRIME + (name == null ? 43 : name.hashCode());
        return result;
    }
}
