/*
 * Holds the outcome of the alarmsAlarmIdHistoryGet call: the HTTP status code and headers handed
 * to BmcResponse, plus an AlarmHistoryCollection and the opcNextPage and opcPreviousPage strings.
 * The constructor is private, so instances come only from the nested Builder: call builder(),
 * chain the setters, then call build(). The response has no setters. equals, hashCode and toString
 * each start from the base class result and then add the three extra fields in a fixed order.
 */
package com.oracle.pic.telemetry.dianoga.v2.responses;

import com.oracle.bmc.responses.BmcResponse;
import com.oracle.pic.telemetry.dianoga.model.AlarmHistoryCollection;

import java.beans.ConstructorProperties;
import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This class contains the response information for the alarmsAlarmIdHistoryGet call.
 */
public class AlarmsAlarmIdHistoryGetResponse extends BmcResponse {
    /**
     * Stays null when the builder never set it, and the getter returns the same reference it was
     * given.
     */
    private AlarmHistoryCollection alarmHistoryCollection;
    private String opcNextPage;
    private String opcPreviousPage;

    public AlarmHistoryCollection getAlarmHistoryCollection() {
        return alarmHistoryCollection;
    }

    public String getOpcNextPage() {
        return opcNextPage;
    }

    public String getOpcPreviousPage() {
        return opcPreviousPage;
    }

    /**
     * The annotation lists the constructor parameter names in order so bean-aware tools can map
     * properties onto arguments, and it must change whenever the parameter list does.
     */
    @ConstructorProperties({"__httpStatusCode__", "headers", "alarmHistoryCollection", "opcNextPage", "opcPreviousPage"})
    private AlarmsAlarmIdHistoryGetResponse(int __httpStatusCode__, MultivaluedMap<String, String> headers, AlarmHistoryCollection alarmHistoryCollection, String opcNextPage, String opcPreviousPage) {
        super(__httpStatusCode__, headers);
        this.alarmHistoryCollection = alarmHistoryCollection;
        this.opcNextPage = opcNextPage;
        this.opcPreviousPage = opcPreviousPage;
    }

    /**
     * A builder class for the {@link AlarmsAlarmIdHistoryGetResponse} object.
     */
    public static class Builder {
        /**
         * Builder fields start at Java defaults, so an unset status code builds as 0 and every
         * unset reference as null; build() does no checks.
         */
        private int __httpStatusCode__;
        private MultivaluedMap<String, String> headers;
        private AlarmHistoryCollection alarmHistoryCollection;
        private String opcNextPage;
        private String opcPreviousPage;

        public Builder __httpStatusCode__(int __httpStatusCode__) {
            this.__httpStatusCode__ = __httpStatusCode__;
            return this;
        }

        public Builder headers(MultivaluedMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder alarmHistoryCollection(AlarmHistoryCollection alarmHistoryCollection) {
            this.alarmHistoryCollection = alarmHistoryCollection;
            return this;
        }

        public Builder opcNextPage(String opcNextPage) {
            this.opcNextPage = opcNextPage;
            return this;
        }

        public Builder opcPreviousPage(String opcPreviousPage) {
            this.opcPreviousPage = opcPreviousPage;
            return this;
        }

        /**
         * Overwrites every builder field with the values of o, replacing anything set before, and
         * shares o's headers and collection references. A null o throws NullPointerException at
         * the first getter.
         */
        public Builder copy(AlarmsAlarmIdHistoryGetResponse o) {
            __httpStatusCode__(o.get__httpStatusCode__());
            headers(o.getHeaders());
            alarmHistoryCollection(o.getAlarmHistoryCollection());
            opcNextPage(o.getOpcNextPage());
            opcPreviousPage(o.getOpcPreviousPage());
            return this;
        }

        public AlarmsAlarmIdHistoryGetResponse build() {
            return new AlarmsAlarmIdHistoryGetResponse(__httpStatusCode__, headers, alarmHistoryCollection, opcNextPage, opcPreviousPage);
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
        sb.append(",alarmHistoryCollection=").append(String.valueOf(this.alarmHistoryCollection));
        sb.append(",opcNextPage=").append(String.valueOf(this.opcNextPage));
        sb.append(",opcPreviousPage=").append(String.valueOf(this.opcPreviousPage));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test turns away null and any other type before the cast below.
        if (!(o instanceof AlarmsAlarmIdHistoryGetResponse)) {
            return false;
        }
        AlarmsAlarmIdHistoryGetResponse other = (AlarmsAlarmIdHistoryGetResponse) o;
        return super.equals(o)
                && Objects.equals(this.alarmHistoryCollection, other.alarmHistoryCollection)
                && Objects.equals(this.opcNextPage, other.opcNextPage)
                && Objects.equals(this.opcPreviousPage, other.opcPreviousPage);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // After the running total is multiplied by 59, each null field adds 43, and int overflow
        // wraps silently. With a base hash of 0 and all three fields null, the result is ((43 × 59
        // + 43) × 59) + 43 = 152263.
        result = (result * PRIME) + (this.alarmHistoryCollection == null ? 43 : this.alarmHistoryCollection.hashCode());
        result = (result * PRIME) + (this.opcNextPage == null ? 43 : this.opcNextPage.hashCode());
        result = (result * PRIME) + (this.opcPreviousPage == null ? 43 : this.opcPreviousPage.hashCode());
        return result;
    }
}
