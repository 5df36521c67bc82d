package com.oracle.pic.telemetry.dianoga.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

/**
 * Request for listing fleets page by page.
 *
 */
@lombok.Getter
public class FleetsGetRequest extends BmcRequest<Void> {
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
     * The limit and page fields are the only inputs; both are optional and pass through as given.
     */
    public static class Builder implements com.oracle.bmc.requests.BmcRequest.Builder<
            com.oracle.pic.telemetry.dianoga.requests.FleetsGetRequest,
            java.lang.Void> {
        private Consumer<Invocation.Builder> invocationCallback = null;
        private RetryConfiguration retryConfiguration = null;
        private Integer limit = null;
        private String page = null;

        /**
         * Overwrites limit, page, callback and retry configuration with the values of the given
         * request.
         */
        @Override
        @SuppressWarnings({"unchecked"})
        public com.oracle.pic.telemetry.dianoga.requests.FleetsGetRequest.Builder copy(
                com.oracle.pic.telemetry.dianoga.requests.FleetsGetRequest o) {
            this.limit(o.getLimit());
            this.page(o.getPage());
            this.invocationCallback(o.getInvocationCallback());
            this.retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        /**
         * Build the instance of FleetsGetRequest as configured by this builder
         *
         * Note that this method takes calls to {@link
         * FleetsGetRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)}
         * into account, while the method {@link
         * FleetsGetRequest.Builder#buildWithoutInvocationCallback()} does
         * not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of FleetsGetRequest
         */
        @Override
        public com.oracle.pic.telemetry.dianoga.requests.FleetsGetRequest build() {
            // Callback and retry configuration are attached after the paging fields are set.
            com.oracle.pic.telemetry.dianoga.requests.FleetsGetRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }

        /**
         * Build the instance of FleetsGetRequest as configured by this builder
         *
         * Note that this method does not take calls to {@link
         * FleetsGetRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)}
         * into account, while the method {@link
         * FleetsGetRequest.Builder#build()} does.
         *
         * It is recommended to use {@link FleetsGetRequest.Builder#build()} instead.
         *
         * @return instance of FleetsGetRequest
         */
        public com.oracle.pic.telemetry.dianoga.requests.FleetsGetRequest buildWithoutInvocationCallback() {
            // A null limit or page is stored as null; no default page size is applied here.
            com.oracle.pic.telemetry.dianoga.requests.FleetsGetRequest request =
                    new com.oracle.pic.telemetry.dianoga.requests.FleetsGetRequest();
            request.limit = limit;
            request.page = page;
            return request;
        }

        public Builder limit(Integer limit) {
            this.limit = limit;
            return this;
        }

        public Builder page(String page) {
            this.page = page;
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
     * Drops the callback and retry configuration; set them again on the returned builder if they
     * are needed.
     */
    public FleetsGetRequest.Builder toBuilder() {
        return new FleetsGetRequest.Builder().limit(limit).page(page);
    }

    public static FleetsGetRequest.Builder builder() {
        return new FleetsGetRequest.Builder();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",limit=").append(String.valueOf(limit));
        sb.append(",page=").append(String.valueOf(page));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FleetsGetRequest)) {
            return false;
        }
        FleetsGetRequest other = (FleetsGetRequest) o;
        // Two requests for the same page and limit are equal only if their superclass state also
        // matches.
        return super.equals(o) && Objects.equals(limit, other.limit) && Objects.equals(page, other.page);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // Limit is mixed in before page, and the order must match equals only in using the same
        // fields, not in sequence.
        result = result * PRIME + (limit == null ? 43 : limit.hashCode());
        result = result * PRIME + (page == null ? 43 : page.hashCode());
        return result;
    }
}
