package com.oracle.pic.rhino.client.xacp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.rhino.client.xacp.model.NfsDatasetSpec;

import javax.ws.rs.client.Invocation;

/**
 * Lombok generates the per-field setters into this Builder and a constructor taking dataset name,
 * body, serial ID and auth in field order.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
public class UpdateNfsDatasetRequest extends BmcRequest {
    /**
     * The name of the NFS dataset
     *
     */
    private String datasetName;
    private NfsDatasetSpec body;
    /**
     * A string containing the appliance serial ID
     *
     */
    private String xaSerialId;
    private String xaAuth;
    public static class Builder {
        /**
         * Not a request field; it lives on the builder and reaches the request only through
         * build().
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         */
        public Builder invocationCallback(
                Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public Builder copy(UpdateNfsDatasetRequest o) {
            // Shallow copy of every field plus the callback; the body spec object ends up shared
            // by both requests.
            datasetName(o.getDatasetName());
            body(o.getBody());
            xaSerialId(o.getXaSerialId());
            xaAuth(o.getXaAuth());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of UpdateNfsDatasetRequest as configured by this builder
         *
         * Note that this method takes calls to {@link Builder#invocationCallback(Consumer)} into account,
         * while the method {@link Builder#buildWithoutInvocationCallback()} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of UpdateNfsDatasetRequest
         */
        public UpdateNfsDatasetRequest build() {
            UpdateNfsDatasetRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        /**
         * Build the instance of UpdateNfsDatasetRequest as configured by this builder
         *
         * Note that this method does not take calls to {@link Builder#invocationCallback(Consumer)} into account,
         * while the method {@link Builder#build()} does.
         *
         * @return instance of UpdateNfsDatasetRequest
         */
        public UpdateNfsDatasetRequest buildWithoutInvocationCallback() {
            // Argument order must follow the field order; three of the four are Strings, so a
            // mismatch would still compile.
            return new UpdateNfsDatasetRequest(datasetName, body, xaSerialId, xaAuth);
        }
    }

    /**
     * Create a new builder.
     */
    public static Builder builder() {
        return new Builder();

    }

}
