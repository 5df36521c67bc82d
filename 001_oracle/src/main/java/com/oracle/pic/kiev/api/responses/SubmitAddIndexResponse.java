/*
 * Carries the result of submitting an add-index request: a request id and a job status, readable
 * only through getters. Callers get a Builder from builder(), set values with its chained setters
 * and call build().
 */
package com.oracle.pic.kiev.api.responses;

import com.oracle.pic.kiev.api.model.KievJobStatus;

import java.beans.ConstructorProperties;

public class SubmitAddIndexResponse {
    private String opcRequestId;
    private KievJobStatus kievJobStatus;

    /**
     * The annotation lists the constructor parameters in order so bean-aware tools can match
     * properties to arguments; the constructor is package-private, so code outside the package
     * must go through the Builder.
     */
    @ConstructorProperties({"opcRequestId", "kievJobStatus"})
    SubmitAddIndexResponse(final String opcRequestId, final KievJobStatus kievJobStatus) {
        this.opcRequestId = opcRequestId;
        this.kievJobStatus = kievJobStatus;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getOpcRequestId() {
        return opcRequestId;
    }

    public KievJobStatus getKievJobStatus() {
        return kievJobStatus;
    }

    public static class Builder {
        private String opcRequestId;
        private KievJobStatus kievJobStatus;

        /**
         * Overwrites both pending values from o, nulls included, and returns this so single fields
         * can then be changed before build().
         */
        public Builder copy(SubmitAddIndexResponse o) {
            opcRequestId(o.getOpcRequestId());
            kievJobStatus(o.getKievJobStatus());
            return this;
        }

        Builder() {}

        public Builder opcRequestId(String opcRequestId) {
            this.opcRequestId = opcRequestId;
            return this;
        }

        public Builder kievJobStatus(KievJobStatus kievJobStatus) {
            this.kievJobStatus = kievJobStatus;
            return this;
        }

        /**
         * Unset fields reach the response as null; nothing is validated.
         */
        public SubmitAddIndexResponse build() {
            return new SubmitAddIndexResponse(opcRequestId, kievJobStatus);
        }

        @Override
        public String toString() {
            // Describes the builder's pending values, not a built response.
            return "SubmitAddIndexResponse.Builder(opcRequestId=" + opcRequestId + ", kievJobStatus=" + kievJobStatus
                    + ")";
        }
    }
}
