/*
 * Carries the outcome of one call that yields a list of MetricName items and two paging strings,
 * alongside the status code and headers held by BmcResponse. The constructor is private, so
 * instances come only from Builder. You set fields on a Builder, or copy them from an existing
 * response with copy, and then call build. There are no setters after construction, but the list
 * is held by reference, so anyone holding the same list sees the same contents through getItems.
 * equals and hashCode combine the inherited state with all three fields.
 */
package com.oracle.pic.telemetry.dianoga.responses;

import com.oracle.bmc.responses.BmcResponse;
import com.oracle.pic.telemetry.dianoga.model.MetricName;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This class contains the response information for the metricnamesGet call.
 */
public class MetricnamesGetResponse extends BmcResponse {
    /**
     * Stored exactly as passed to the builder, with no copy and no null check; it stays null when
     * items was never set.
     */
    private List<MetricName> items;
    /**
     * Both paging strings are kept verbatim; nothing in this class reads or parses them.
     */
    private String opcNextPage;
    private String opcPreviousPage;

    public List<MetricName> getItems() {
        return items;
    }

    public String getOpcNextPage() {
        return opcNextPage;
    }

    public String getOpcPreviousPage() {
        return opcPreviousPage;
    }

    /**
     * Names the parameters in order so tools that read java.beans.ConstructorProperties can map
     * named properties onto this private constructor.
     */
    @ConstructorProperties({"__httpStatusCode__", "headers", "items", "opcNextPage", "opcPreviousPage"})
    private MetricnamesGetResponse(int __httpStatusCode__, MultivaluedMap<String, String> headers, List<MetricName> items, String opcNextPage, String opcPreviousPage) {
        super(__httpStatusCode__, headers);
        this.items = items;
        this.opcNextPage = opcNextPage;
        this.opcPreviousPage = opcPreviousPage;
    }

    /**
     * A builder class for the {@link MetricnamesGetResponse} object.
     */
    public static class Builder {
        /**
         * Unset fields keep Java defaults, so a build with no __httpStatusCode__ call yields
         * status 0, and missing setters yield nulls.
         */
        private int __httpStatusCode__;
        private MultivaluedMap<String, String> headers;
        private List<MetricName> items;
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

        public Builder items(List<MetricName> items) {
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
         * Copies references, not contents: the builder then shares o's headers map and item list.
         * Calling a setter afterwards replaces the builder's reference and leaves o untouched.
         */
        public Builder copy(MetricnamesGetResponse o) {
            __httpStatusCode__(o.get__httpStatusCode__());
            headers(o.getHeaders());
            items(o.getItems());
            opcNextPage(o.getOpcNextPage());
            opcPreviousPage(o.getOpcPreviousPage());
            return this;
        }

        /**
         * Hands every field through unchecked; two build calls give two distinct responses that
         * share the same list and map.
         */
        public MetricnamesGetResponse build() {
            return new MetricnamesGetResponse(__httpStatusCode__, headers, items, opcNextPage, opcPreviousPage);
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
        // String.valueOf prints a null list or string as the text null instead of throwing.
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
        if (!(o instanceof MetricnamesGetResponse)) {
            return false;
        }
        MetricnamesGetResponse other = (MetricnamesGetResponse) o;
        // Subclass instances pass the instanceof test. The inherited part is compared by
        // BmcResponse.equals first, then each field through Objects.equals, so two nulls count as
        // equal.
        return super.equals(o)
                && Objects.equals(this.items, other.items)
                && Objects.equals(this.opcNextPage, other.opcNextPage)
                && Objects.equals(this.opcPreviousPage, other.opcPreviousPage);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // Each line multiplies the running value by 59 and adds the field's hash, or 43 when the
        // field is null. With super.hashCode() of 1 and all fields null, the value goes 102, 6061,
        // 357642.
        result = (result * PRIME) + (this.items == null ? 43 : this.items.hashCode());
        result = (result * PRIME) + (this.opcNextPage == null ? 43 : this.opcNextPage.hashCode());
        result = (result * PRIME) + (this.opcPreviousPage == null ? 43 : this.opcPreviousPage.hashCode());
        return result;
    }
}
