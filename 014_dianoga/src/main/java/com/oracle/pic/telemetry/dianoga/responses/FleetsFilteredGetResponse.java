/*
 * Holds the outcome of a fleetsFilteredGet call: a list of Fleet items and the opcNextPage and
 * opcPreviousPage strings, on top of the status code and headers that BmcResponse stores. The
 * private constructor can only be reached through Builder. Values flow from the builder setters,
 * or from copy on an existing response, into build, which hands them to the constructor unchanged.
 * After that the object has no mutators, and equals, hashCode and toString cover both inherited
 * and local state.
 */
package com.oracle.pic.telemetry.dianoga.responses;

import com.oracle.bmc.responses.BmcResponse;
import com.oracle.pic.telemetry.dianoga.model.Fleet;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This class contains the response information for the fleetsFilteredGet call.
 */
public class FleetsFilteredGetResponse extends BmcResponse {
    /**
     * The list passed in is stored, not copied, so whoever holds that list can still change what
     * getItems returns.
     */
    private List<Fleet> items;
    private String opcNextPage;
    private String opcPreviousPage;

    public List<Fleet> getItems() {
        return items;
    }

    public String getOpcNextPage() {
        return opcNextPage;
    }

    public String getOpcPreviousPage() {
        return opcPreviousPage;
    }

    /**
     * java.beans metadata naming each constructor parameter; keep it in the same order as the
     * parameters if either one changes.
     */
    @ConstructorProperties({"__httpStatusCode__", "headers", "items", "opcNextPage", "opcPreviousPage"})
    private FleetsFilteredGetResponse(int __httpStatusCode__, MultivaluedMap<String, String> headers, List<Fleet> items, String opcNextPage, String opcPreviousPage) {
        // The super call must come first in a Java constructor, so the status and headers are
        // stored in BmcResponse before the local fields.
        super(__httpStatusCode__, headers);
        this.items = items;
        this.opcNextPage = opcNextPage;
        this.opcPreviousPage = opcPreviousPage;
    }

    /**
     * A builder class for the {@link FleetsFilteredGetResponse} object.
     */
    public static class Builder {
        /**
         * Unset values default to 0 for the status and null for everything else, and build passes
         * these defaults through without complaint.
         */
        private int __httpStatusCode__;
        private MultivaluedMap<String, String> headers;
        private List<Fleet> items;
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

        public Builder items(List<Fleet> items) {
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
         * Copies the inherited status and headers as well as the three local fields, so building
         * right after copy gives a response equal to o that shares its list and headers.
         */
        public Builder copy(FleetsFilteredGetResponse o) {
            __httpStatusCode__(o.get__httpStatusCode__());
            headers(o.getHeaders());
            items(o.getItems());
            opcNextPage(o.getOpcNextPage());
            opcPreviousPage(o.getOpcPreviousPage());
            return this;
        }

        /**
         * Repeated calls each return a new response built from the same stored references.
         */
        public FleetsFilteredGetResponse build() {
            return new FleetsFilteredGetResponse(__httpStatusCode__, headers, items, opcNextPage, opcPreviousPage);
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
        // A null list or page string is written as null by String.valueOf, so the format stays the
        // same whether or not each field was set.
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
        // Returns false for null or for any object that is not this class or a subclass of it.
        if (!(o instanceof FleetsFilteredGetResponse)) {
            return false;
        }
        FleetsFilteredGetResponse other = (FleetsFilteredGetResponse) o;
        // Equality needs the inherited state to match as decided by BmcResponse.equals, then all
        // three fields to match, with null equal to null.
        return super.equals(o)
                && Objects.equals(this.items, other.items)
                && Objects.equals(this.opcNextPage, other.opcNextPage)
                && Objects.equals(this.opcPreviousPage, other.opcPreviousPage);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // The running value is multiplied by 59 before each field's hash, or 43 for null, is
        // added. Starting from an inherited hash of 0 with all fields null gives 43, then 2580,
        // then 152263.
        result = (result * PRIME) + (this.items == null ? 43 : this.items.hashCode());
        result = (result * PRIME) + (this.opcNextPage == null ? 43 : this.opcNextPage.hashCode());
        result = (result * PRIME) + (this.opcPreviousPage == null ? 43 : this.opcPreviousPage.hashCode());
        return result;
    }
}
