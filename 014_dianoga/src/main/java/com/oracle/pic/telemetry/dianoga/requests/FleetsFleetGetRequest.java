package com.oracle.pic.telemetry.dianoga.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

/**
 * Request naming a single fleet. The field may still be null, since the builder does not require
 * it.
 */
@lombok.Getter
public class FleetsFleetGetRequest extends BmcRequest<Void> {
    /**
     * The fleet name to filter.
     *
     */
    private String fleet;

    public static class Builder implements com.oracle.bmc.requests.BmcRequest.Builder<
            com.oracle.pic.telemetry.dianoga.requests.FleetsFleetGetRequest,
            java.lang.Void> {
        private Consumer<Invocation.Builder> invocationCallback = null;
        private RetryConfiguration retryConfiguration = null;
        private String fleet = null;

        /**
         * Copies the fleet name together with the callback and retry configuration from another
         * request.
         */
        @Override
        @SuppressWarnings({"unchecked"})
        public com.oracle.pic.telemetry.dianoga.requests.FleetsFleetGetRequest.Builder copy(
                com.oracle.pic.telemetry.dianoga.requests.FleetsFleetGetRequest o) {
            this.fleet(o.getFleet());
            this.invocationCallback(o.getInvocationCallback());
            this.retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        /**
         * Build the instance of FleetsFleetGetRequest as configured by this builder
         *
         * Note that this method takes calls to {@link
         * FleetsFleetGetRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)}
         * into account, while the method {@link
         * FleetsFleetGetRequest.Builder#buildWithoutInvocationCallback()} does
         * not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of FleetsFleetGetRequest
         */
        @Override
        public com.oracle.pic.telemetry.dianoga.requests.FleetsFleetGetRequest build() {
            // Prefer this over buildWithoutInvocationCallback, which leaves the callback and retry
            // configuration unset.
            com.oracle.pic.telemetry.dianoga.requests.FleetsFleetGetRequest request =
                    buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }

        /**
         * Build the instance of FleetsFleetGetRequest as configured by this builder
         *
         * Note that this method does not take calls to {@link
         * FleetsFleetGetRequest.Builder#invocationCallback(com.oracle.bmc.util.internal.Consumer)}
         * into account, while the method {@link
         * FleetsFleetGetRequest.Builder#build()} does.
         *
         * It is recommended to use {@link FleetsFleetGetRequest.Builder#build()} instead.
         *
         * @return instance of FleetsFleetGetRequest
         */
        public com.oracle.pic.telemetry.dianoga.requests.FleetsFleetGetRequest buildWithoutInvocationCallback() {
            com.oracle.pic.telemetry.dianoga.requests.FleetsFleetGetRequest request =
                    new com.oracle.pic.telemetry.dianoga.requests.FleetsFleetGetRequest();
            // No check is made that the fleet name is present or non-empty.
            request.fleet = fleet;
            return request;
        }

        public Builder fleet(String fleet) {
            this.fleet = fleet;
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
     * Only the fleet name is carried over; callback and retry settings are not.
     */
    public FleetsFleetGetRequest.Builder toBuilder() {
        return new FleetsFleetGetRequest.Builder().fleet(fleet);
    }

    public static FleetsFleetGetRequest.Builder builder() {
        return new FleetsFleetGetRequest.Builder();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",fleet=").append(String.valueOf(fleet));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FleetsFleetGetRequest)) {
            return false;
        }
        FleetsFleetGetRequest other = (FleetsFleetGetRequest) o;
        // Equal only when the superclass state matches and both fleet names are equal or both
        // null.
        return super.equals(o) && Objects.equals(fleet, other.fleet);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // A null fleet contributes the constant 43, matching how equals treats two null names as
        // equal.
        result = result * PRIME + (fleet == null ? 43 : fleet.hashCode());
        return result;
    }
}
