/*
 * Wraps the result of an alarmsTestEvaluationPost call: the status code and headers that
 * BmcResponse holds plus a single AlarmEvaluationResult. Objects are created only through the
 * Builder, because the constructor is private. The builder either gathers values from its setters
 * or copies them from another response, and build passes them to the constructor unchanged. equals
 * and hashCode add the one field to the inherited state.
 */
package com.oracle.pic.telemetry.dianoga.responses;

import com.oracle.bmc.responses.BmcResponse;
import com.oracle.pic.telemetry.dianoga.model.AlarmEvaluationResult;

import java.beans.ConstructorProperties;
import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This class contains the response information for the alarmsTestEvaluationPost call.
 */
public class AlarmsTestEvaluationPostResponse extends BmcResponse {
    /**
     * Stored as given and never replaced after construction; null if the builder never received a
     * value.
     */
    private AlarmEvaluationResult alarmEvaluationResult;

    public AlarmEvaluationResult getAlarmEvaluationResult() {
        return alarmEvaluationResult;
    }

    /**
     * The names here must match the constructor parameters position for position, or java.beans
     * tools will map properties to the wrong arguments.
     */
    @ConstructorProperties({"__httpStatusCode__", "headers", "alarmEvaluationResult"})
    private AlarmsTestEvaluationPostResponse(int __httpStatusCode__, MultivaluedMap<String, String> headers, AlarmEvaluationResult alarmEvaluationResult) {
        super(__httpStatusCode__, headers);
        this.alarmEvaluationResult = alarmEvaluationResult;
    }

    /**
     * A builder class for the {@link AlarmsTestEvaluationPostResponse} object.
     */
    public static class Builder {
        /**
         * A builder that has not been given a status keeps the int default 0, and build passes
         * that through unchecked.
         */
        private int __httpStatusCode__;
        private MultivaluedMap<String, String> headers;
        private AlarmEvaluationResult alarmEvaluationResult;

        public Builder __httpStatusCode__(int __httpStatusCode__) {
            this.__httpStatusCode__ = __httpStatusCode__;
            return this;
        }

        public Builder headers(MultivaluedMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder alarmEvaluationResult(AlarmEvaluationResult alarmEvaluationResult) {
            this.alarmEvaluationResult = alarmEvaluationResult;
            return this;
        }

        /**
         * Sets all three values from o, including the inherited status and headers, so the new
         * builder starts as an exact copy; the result object itself is shared, not cloned.
         */
        public Builder copy(AlarmsTestEvaluationPostResponse o) {
            __httpStatusCode__(o.get__httpStatusCode__());
            headers(o.getHeaders());
            alarmEvaluationResult(o.getAlarmEvaluationResult());
            return this;
        }

        /**
         * build never validates, so a response can be built with null headers and a null result.
         */
        public AlarmsTestEvaluationPostResponse build() {
            return new AlarmsTestEvaluationPostResponse(__httpStatusCode__, headers, alarmEvaluationResult);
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
        // A null result is printed as the word null by String.valueOf, not skipped.
        sb.append(",alarmEvaluationResult=").append(String.valueOf(this.alarmEvaluationResult));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlarmsTestEvaluationPostResponse)) {
            return false;
        }
        AlarmsTestEvaluationPostResponse other = (AlarmsTestEvaluationPostResponse) o;
        // Objects.equals treats two null results as equal, so two responses with equal inherited
        // state and no result compare equal.
        return super.equals(o)
                && Objects.equals(this.alarmEvaluationResult, other.alarmEvaluationResult);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // With an inherited hash of 1 and a null result this gives 1*59+43 = 102; a result whose
        // hash is 7 gives 1*59+7 = 66.
        result = (result * PRIME) + (this.alarmEvaluationResult == null ? 43 : this.alarmEvaluationResult.hashCode());
        return result;
    }
}
