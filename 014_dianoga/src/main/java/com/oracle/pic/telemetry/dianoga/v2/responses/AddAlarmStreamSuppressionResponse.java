/*
 * Wraps the outcome of an addAlarmStreamSuppression call: the HTTP status code and headers, held
 * by BmcResponse, plus the returned AlarmStreamSuppressionRecord. Instances come only from the
 * nested Builder, whose build passes its three values to the private constructor. copy seeds a
 * builder from an existing response. equals and hashCode add the record to the base class
 * comparison.
 */
package com.oracle.pic.telemetry.dianoga.v2.responses;

import com.oracle.bmc.responses.BmcResponse;
import com.oracle.pic.telemetry.dianoga.v2.model.AlarmStreamSuppressionRecord;

import java.beans.ConstructorProperties;
import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This class contains the response information for the addAlarmStreamSuppression call.
 */
public class AddAlarmStreamSuppressionResponse extends BmcResponse {
    /**
     * Assigned once in the constructor and only read afterwards. It is null when the builder never
     * received a record.
     */
    private AlarmStreamSuppressionRecord alarmStreamSuppressionRecord;

    public AlarmStreamSuppressionRecord getAlarmStreamSuppressionRecord() {
        return alarmStreamSuppressionRecord;
    }

    @ConstructorProperties({"__httpStatusCode__", "headers", "alarmStreamSuppressionRecord"})
    private AddAlarmStreamSuppressionResponse(int __httpStatusCode__, MultivaluedMap<String, String> headers, AlarmStreamSuppressionRecord alarmStreamSuppressionRecord) {
        super(__httpStatusCode__, headers);
        this.alarmStreamSuppressionRecord = alarmStreamSuppressionRecord;
    }

    /**
     * A builder class for the {@link AddAlarmStreamSuppressionResponse} object.
     */
    public static class Builder {
        /**
         * A primitive int, so a builder whose status setter is never called produces a response
         * with status code 0 instead of failing.
         */
        private int __httpStatusCode__;
        private MultivaluedMap<String, String> headers;
        private AlarmStreamSuppressionRecord alarmStreamSuppressionRecord;

        public Builder __httpStatusCode__(int __httpStatusCode__) {
            this.__httpStatusCode__ = __httpStatusCode__;
            return this;
        }

        public Builder headers(MultivaluedMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder alarmStreamSuppressionRecord(AlarmStreamSuppressionRecord alarmStreamSuppressionRecord) {
            this.alarmStreamSuppressionRecord = alarmStreamSuppressionRecord;
            return this;
        }

        public Builder copy(AddAlarmStreamSuppressionResponse o) {
            // Reads the status code and headers through accessors inherited from BmcResponse. The
            // headers map is passed by reference, not rebuilt.
            __httpStatusCode__(o.get__httpStatusCode__());
            headers(o.getHeaders());
            alarmStreamSuppressionRecord(o.getAlarmStreamSuppressionRecord());
            return this;
        }

        public AddAlarmStreamSuppressionResponse build() {
            // Performs no checks: null headers and a null record are passed straight to the
            // constructor.
            return new AddAlarmStreamSuppressionResponse(__httpStatusCode__, headers, alarmStreamSuppressionRecord);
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
        sb.append(",alarmStreamSuppressionRecord=").append(String.valueOf(this.alarmStreamSuppressionRecord));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AddAlarmStreamSuppressionResponse)) {
            return false;
        }
        AddAlarmStreamSuppressionResponse other = (AddAlarmStreamSuppressionResponse) o;
        return super.equals(o)
                && Objects.equals(this.alarmStreamSuppressionRecord, other.alarmStreamSuppressionRecord);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // Adds the record to the base hash as result*59 plus its hash, or 43 when null. A base
        // hash of 1 with no record gives 1*59+43 = 102.
        result = (result * PRIME) + (this.alarmStreamSuppressionRecord == null ? 43 : this.alarmStreamSuppressionRecord.hashCode());
        return result;
    }
}
