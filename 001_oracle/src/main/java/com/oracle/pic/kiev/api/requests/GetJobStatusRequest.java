/*
 * Carries the compartment, store name and job id for a job-status lookup. Values enter only
 * through the nested Builder. builder() starts it empty, setters chain, and build() calls the
 * package-private constructor and then passes the stored invocation callback to the inherited
 * BmcRequest setter. copy() loads a builder from an existing request so it can be altered and
 * rebuilt.
 */
package com.oracle.pic.kiev.api.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import java.beans.ConstructorProperties;

import javax.ws.rs.client.Invocation;

public class GetJobStatusRequest extends BmcRequest {

    /**
     * java.beans reads these names in parameter order, so both lists must stay aligned.
     */
    @ConstructorProperties({"compartmentId", "storeName", "jobId"})
    GetJobStatusRequest(String compartmentId, String storeName, String jobId) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.jobId = jobId;
    }

    public static GetJobStatusRequest.Builder builder() {
        return new GetJobStatusRequest.Builder();
    }

    private String compartmentId;

    public String getCompartmentId() {
        return compartmentId;
    }

    private String storeName;

    public String getStoreName() {
        return storeName;
    }

    /**
     * Stored verbatim; this code neither parses nor checks the id.
     */
    private String jobId;

    public String getJobId() {
        return jobId;
    }

    /**
     * A reusable, unsynchronized builder. Changing it after build() does not affect requests
     * already built.
     */
    public static class Builder {

        public GetJobStatusRequest.Builder invocationCallback(Consumer<Invocation.Builder> _invocationCallback) {
            this._invocationCallback = _invocationCallback;
            return this;
        }

        private Consumer<Invocation.Builder> _invocationCallback = null;

        /**
         * Takes all three fields and the callback from o; a null there clears the builder's value.
         */
        public GetJobStatusRequest.Builder copy(GetJobStatusRequest o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            jobId(o.getJobId());
            invocationCallback(o.getInvocationCallback());

            return this;
        }

        /**
         * Construction happens first; the callback, null by default, is attached afterwards.
         */
        public GetJobStatusRequest build() {
            GetJobStatusRequest _result = buildWithoutInvocationCallback();
            _result.setInvocationCallback(_invocationCallback);

            return _result;
        }

        Builder() {
        }

        private String compartmentId;

        public GetJobStatusRequest.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;

            return this;
        }

        private String storeName;

        public GetJobStatusRequest.Builder storeName(String storeName) {
            this.storeName = storeName;

            return this;
        }

        private String jobId;

        public GetJobStatusRequest.Builder jobId(String jobId) {
            this.jobId = jobId;

            return this;
        }


        /**
         * No checks are made, so a missing jobId yields a request whose getJobId() returns null.
         */
        public GetJobStatusRequest buildWithoutInvocationCallback() {
            GetJobStatusRequest _result = new GetJobStatusRequest(compartmentId, storeName, jobId);

            return _result;
        }

        /**
         * Prints the three data fields but not the callback, e.g. "jobId=null" before jobId() is
         * called.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("GetJobStatusRequest.Builder(");

            sb.append("compartmentId=").append(compartmentId).append(", storeName=").append(storeName).append(", jobId=").append(jobId).append(")");

            return sb.toString();
        }

    }


}
