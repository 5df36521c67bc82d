/*
 * Request with no body, typed on Void, that carries only an alarmId string. Its Builder holds that
 * id, an invocation callback and a retry configuration. build assembles the id first and then
 * applies the other two through the inherited setters. equals and hashCode extend the superclass
 * result with the id alone.
 */
package com.oracle.pic.telemetry.dianoga.v2.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Unlike the body-carrying requests, this class does not override getBody$, and its builder has no
 * body$ hook.
 */
public class RemoveAlarmManagedByRequest extends BmcRequest<java.lang.Void> {

    private String alarmId;

    public String getAlarmId() {
        return alarmId;
    }

    @Setter
    @Accessors(fluent = true, chain = true)
    public static class Builder implements BmcRequest.Builder<RemoveAlarmManagedByRequest, java.lang.Void> {
        private Consumer<Invocation.Builder> invocationCallback = null;

        private RetryConfiguration retryConfiguration = null;

        private String alarmId = null;

        /**
         * Takes the id, the callback and the retry configuration from an existing request,
         * replacing whatever this builder held.
         */
        @Override
        public RemoveAlarmManagedByRequest.Builder copy(RemoveAlarmManagedByRequest o) {
            alarmId(o.getAlarmId());
            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        /**
         * The id is set inside buildWithoutInvocationCallback, and the callback and retry
         * configuration are set afterwards on that same instance.
         */
        @Override
        public RemoveAlarmManagedByRequest build() {
            RemoveAlarmManagedByRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }

        public RemoveAlarmManagedByRequest buildWithoutInvocationCallback() {
            RemoveAlarmManagedByRequest request = new RemoveAlarmManagedByRequest();
            request.alarmId = alarmId;
            return request;
        }
    }

    /**
     * Return a builder for this class.
     *
     * @return builder instance
     */
    public RemoveAlarmManagedByRequest.Builder toBuilder() {
        // Only alarmId is copied into the new builder. Use copy when the callback and the retry
        // configuration must survive too.
        return new RemoveAlarmManagedByRequest.Builder()
            .alarmId(alarmId);
    }

    /**
     * Return a builder for this class.
     *
     * @return builder instance
     */
    public static RemoveAlarmManagedByRequest.Builder builder() {
        return new RemoveAlarmManagedByRequest.Builder();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",alarmId=").append(String.valueOf(alarmId));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RemoveAlarmManagedByRequest)) {
            return false;
        }
        RemoveAlarmManagedByRequest other = (RemoveAlarmManagedByRequest) o;
        // Objects.equals makes two requests with null ids equal, provided super.equals also holds.
        return super.equals(o) && Objects.equals(alarmId, other.alarmId);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // With a superclass hash of 7 and a null id, the result is 7 * 59 + 43 = 456.
        result = result * PRIME + (alarmId == null ? 43 : alarmId.hashCode());
        return result;
    }
}
