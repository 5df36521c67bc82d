/*
 * Holds one page of alarms from the alarm listing, together with the opcNextPage and
 * opcPreviousPage strings. The status code and headers are passed up to the superclass. The
 * private constructor is reached only through Builder.build(), after the setters have been called
 * in any order; a later call for the same field overwrites an earlier one. copy loads an existing
 * response into a builder for modification. equals, hashCode and toString all combine the
 * superclass state with the three local fields.
 */
package com.oracle.pic.telemetry.dianoga.responses;

import com.oracle.bmc.responses.BmcResponse;
import com.oracle.pic.telemetry.dianoga.model.Alarm;

import java.beans.ConstructorProperties;
import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This class contains the response information for the alarmsGet call.
 */
public class AlarmsGetResponse extends BmcResponse {
    /**
     * Kept exactly as given; getItems returns this same list, so callers changing it also change
     * what this response reports.
     */
    private java.util.List<Alarm> items;
    private String opcNextPage;
    private String opcPreviousPage;

    public java.util.List<Alarm> getItems() {
        return items;
    }

    public String getOpcNextPage() {
        return opcNextPage;
    }

    public String getOpcPreviousPage() {
        return opcPreviousPage;
    }

    /**
     * The names follow the constructor's parameter order so bean-aware tools can bind each
     * property to the right argument.
     */
    @ConstructorProperties({"__httpStatusCode__", "headers", "items", "opcNextPage", "opcPreviousPage"})
    private AlarmsGetResponse(int __httpStatusCode__, MultivaluedMap<String, String> headers, java.util.List<Alarm> items, String opcNextPage, String opcPreviousPage) {
        super(__httpStatusCode__, headers);
        this.items = items;
        this.opcNextPage = opcNextPage;
        this.opcPreviousPage = opcPreviousPage;
    }

    /**
     * A builder class for the {@link AlarmsGetResponse} object.
     */
    public static class Builder {
        private int __httpStatusCode__;
        private MultivaluedMap<String, String> headers;
        private java.util.List<Alarm> items;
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

        public Builder items(java.util.List<Alarm> items) {
            this.items = items;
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
         * The status code and headers are read through inherited getters, and the three local
         * values through this class's getters. Every object reference is carried over as is.
         */
        public Builder copy(AlarmsGetResponse o) {
            __httpStatusCode__(o.get__httpStatusCode__());
            headers(o.getHeaders());
            items(o.getItems());
            opcNextPage(o.getOpcNextPage());
            opcPreviousPage(o.getOpcPreviousPage());
            return this;
        }

        /**
         * Without any setter calls this yields status 0 and null for every other field; no value
         * is checked.
         */
        public AlarmsGetResponse build() {
            return new AlarmsGetResponse(__httpStatusCode__, headers, items, opcNextPage, opcPreviousPage);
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
        sb.append(",items=").append(String.valueOf(this.items));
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
        if (!(o instanceof AlarmsGetResponse)) {
            return false;
        }
        AlarmsGetResponse other = (AlarmsGetResponse) o;
        // Every field must match. For the page strings, two nulls count as equal, but null and an
        // empty string do not.
        return super.equals(o)
                && Objects.equals(this.items, other.items)
                && Objects.equals(this.opcNextPage, other.opcNextPage)
                && Objects.equals(this.opcPreviousPage, other.opcPreviousPage);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // Each step multiplies the running value by 59 and adds the field's hash, or 43 when it is
        // null, so the same fields in a different order would give a different hash.
        result = (result * PRIME) + (this.items == null ? 43 : this.items.hashCode());
        result = (result * PRIME) + (this.opcNextPage == null ? 43 : this.opcNextPage.hashCode());
        result = (result * PRIME) + (this.opcPreviousPage == null ? 43 : this.opcPreviousPage.hashCode());
        return result;
    }
}
