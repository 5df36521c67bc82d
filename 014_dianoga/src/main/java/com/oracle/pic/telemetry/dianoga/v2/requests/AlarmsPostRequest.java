package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.oracle.bmc.InternalSdk;
import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.pic.telemetry.dianoga.v2.model.CreateAlarmDetails;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

/**
 * Request for creating an alarm; the CreateAlarmDetails instance is sent as the request body, and
 * the retry token travels alongside it.
 */
public class AlarmsPostRequest extends BmcRequest<CreateAlarmDetails> {
    /**
     * Create alarm parameters.
     *
     */
    private CreateAlarmDetails createAlarmDetails;
    
    public CreateAlarmDetails getCreateAlarmDetails() {
        return createAlarmDetails;
    }
    
    /**
     * Retry token for deduplicating CreateAlarm calls.
     *
     */
    private String opcRetryToken;
    
    public String getOpcRetryToken() {
        return opcRetryToken;
    }
    
    /**
     * Returns the same object as getCreateAlarmDetails, so the body and the named field can never
     * disagree.
     */
    @Override
    @InternalSdk
    public CreateAlarmDetails getBody$() {
        return createAlarmDetails;
    }
    
    /**
     * Builder class for {@link AlarmsPostRequest}.
     */
    public static class Builder implements BmcRequest.Builder<AlarmsPostRequest, CreateAlarmDetails> {
        private Consumer<Invocation.Builder> invocationCallback = null;
        private RetryConfiguration retryConfiguration = null;
        
        private CreateAlarmDetails createAlarmDetails = null;
        public AlarmsPostRequest.Builder createAlarmDetails(CreateAlarmDetails createAlarmDetails) {
            this.createAlarmDetails = createAlarmDetails;
            return this;
        }
        
        private String opcRetryToken = null;
        public AlarmsPostRequest.Builder opcRetryToken(String opcRetryToken) {
            this.opcRetryToken = opcRetryToken;
            return this;
        }
        
        
        /**
         * Set the invocation callback for the request to be built.
         * @param invocationCallback the invocation callback to be set for the request
         * @return this builder instance
         */
        public AlarmsPostRequest.Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }
        
        /**
         * Set the retry configuration for the request to be built.
         * @param retryConfiguration the retry configuration to be used for the request
         * @return this builder instance
         */
        public AlarmsPostRequest.Builder retryConfiguration(RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }
        
        @Override
        public AlarmsPostRequest.Builder copy(AlarmsPostRequest o) {
            // Copies every field including callback and retry configuration, unlike toBuilder,
            // which carries over only the request fields.
            createAlarmDetails(o.getCreateAlarmDetails());
            opcRetryToken(o.getOpcRetryToken());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }
        
        /**
         * Build the instance of {@link AlarmsPostRequest} as configured by this builder
         *
         * Note that this method takes calls to {@link AlarmsPostRequest.Builder#invocationCallback(Consumer)} into account,
         * while the method {@link AlarmsPostRequest.Builder#buildWithoutInvocationCallback} does not.
         *
         * @return instance of {@link AlarmsPostRequest}
         */
        @Override
        public AlarmsPostRequest build() {
            // The request fields are filled first, then callback and retry configuration are set
            // through the base class setters; both may be null.
            AlarmsPostRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }
        
        /**
         * Body setter used by generic SDK code; it routes to createAlarmDetails so both paths set
         * the one field.
         */
        @Override
        @InternalSdk
        public AlarmsPostRequest.Builder body$(CreateAlarmDetails body) {
            createAlarmDetails(body);
            return this;
        }
        
        /**
         * Alternative build method that provides access to the internal request object without having
         * to explicitly pass in or set an invocation callback.
         *
         * @return instance of {@link AlarmsPostRequest}
         */
        public AlarmsPostRequest buildWithoutInvocationCallback() {
            // The details object is shared by reference, so later changes to it show up in the
            // built request.
            AlarmsPostRequest request = new AlarmsPostRequest();
            request.createAlarmDetails = createAlarmDetails;
            request.opcRetryToken = opcRetryToken;
            return request;
        }
    }
    
    /**
     * Return a new builder for the request, pre-populated from the current request.
     * @return a new builder
     */
    public AlarmsPostRequest.Builder toBuilder() {
        // The invocation callback and retry configuration are not carried over; set them again on
        // the returned builder if needed.
        return new AlarmsPostRequest.Builder().createAlarmDetails(createAlarmDetails).opcRetryToken(opcRetryToken);
    }
    
    /**
     * Return a new builder for the request
     * @return a new builder
     */
    public static AlarmsPostRequest.Builder builder() {
        return new AlarmsPostRequest.Builder();
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
            sb.append("super=").append(super.toString());
        sb.append(",createAlarmDetails=").append(String.valueOf(this.createAlarmDetails));
        sb.append(",opcRetryToken=").append(String.valueOf(this.opcRetryToken));
        sb.append(")");
        return sb.toString();
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AlarmsPostRequest)) {
            return false;
        }
        AlarmsPostRequest other = (AlarmsPostRequest) o;
        // Base class state takes part in equality, so two requests with equal fields but different
        // base state are not equal.
        return super.equals(o)
            && Objects.equals(this.createAlarmDetails, other.createAlarmDetails)
            && Objects.equals(this.opcRetryToken, other.opcRetryToken);
    }
    
    @Override
    public int hashCode() {
        // Each field folds in as result * 59 plus its hash, with 43 for null; e.g. from a base of
        // 1 with both fields null, 1*59+43 = 102, then 102*59+43 = 6061.
        final int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + (this.createAlarmDetails == null ? 43 : this.createAlarmDetails.hashCode());
        result = result * PRIME + (this.opcRetryToken == null ? 43 : this.opcRetryToken.hashCode());
        return result;
    }
}
