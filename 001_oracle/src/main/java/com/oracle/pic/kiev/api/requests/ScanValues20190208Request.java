package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.kiev.api.model.ScanRequest;

import javax.ws.rs.client.Invocation;

/**
 * Lombok's own build method is renamed so that build() below can wrap it. The generated method
 * never sets the invocation callback.
 */
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildWithoutInvocationCallback")
@lombok.Getter
public class ScanValues20190208Request extends BmcRequest {
    /**
     * compartmentId
     */
    private String compartmentId;

    /**
     * store name
     */
    private String storeName;

    /**
     * bucket name
     */
    private String bucket;

    /**
     * ScanRequest object wrapping input to scan values
     */
    private ScanRequest scanRequest;

    /**
     * Lombok's builder calls this constructor with the fields in declaration order. Three of the
     * four are Strings, so reordering fields or parameters would still compile but would swap
     * values.
     */
    @java.beans.ConstructorProperties({ "compartmentId", "storeName", "bucket", "scanRequest" })
    ScanValues20190208Request(String compartmentId, String storeName, String bucket, ScanRequest scanRequest) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.bucket = bucket;
        this.scanRequest = scanRequest;
    }

    public static class Builder {
        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        /**
         * Copy method to populate the builder with values from the given instance.
         * @return this builder instance
         */
        public Builder copy(ScanValues20190208Request o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            bucket(o.getBucket());
            scanRequest(o.getScanRequest());
            // The callback is carried over as well. copy(o).build() keeps it, while
            // copy(o).buildWithoutInvocationCallback() drops it.
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * Build the instance of ScanValues20190208Request as configured by this builder
         *
         * Note that this method takes calls to {@link Builder#invocationCallback(Consumer)}
         * into account, while the method {@link Builder#buildWithoutInvocationCallback()} does not.
         *
         * This is the preferred method to build an instance.
         *
         * @return instance of ScanValues20190208Request
         */
        public ScanValues20190208Request build() {
            ScanValues20190208Request request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        /**
         * This stays null unless invocationCallback is called. In that case build() sets null on
         * the request.
         */
        private Consumer<Invocation.Builder> invocationCallback = null;

    }
}
