/*
 * Holds a limit, a page string and a name for a request with no body (type argument Void). Values
 * are set on the nested Builder, and build() copies them into a new request and then applies the
 * invocation callback and retry configuration through the BmcRequest base setters. equals,
 * hashCode and toString cover the same three fields plus the base-class state.
 */
package com.oracle.pic.telemetry.dianoga.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

public class ProjectsFilteredGetRequest
        extends BmcRequest<Void> {
    private Integer limit;
    private String page;
    private String name;

    public Integer getLimit() {
        return this.limit;
    }

    public String getPage() {
        return this.page;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Any setter left uncalled leaves its field null in the built request. Each build() call
     * returns a new object, so one builder can produce several requests.
     */
    public static class Builder
            implements BmcRequest.Builder<ProjectsFilteredGetRequest, Void> {
        private Consumer<Invocation.Builder> invocationCallback = null;
        private RetryConfiguration retryConfiguration;
        private Integer limit = null;

        public Builder limit(Integer limit) {
            this.limit = limit;
            return this;
        }

        private String page = null;

        public Builder page(String page) {
            this.page = page;
            return this;
        }

        private String name = null;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        public Builder retryConfiguration(RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }

        /**
         * Replaces all three values even when o's value is null, and also takes o's callback and
         * retry configuration.
         */
        public Builder copy(ProjectsFilteredGetRequest o) {
            limit(o.getLimit());
            page(o.getPage());
            name(o.getName());

            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        /**
         * buildWithoutInvocationCallback runs first, so the parameter values are in place before
         * the callback and retry configuration are set.
         */
        public ProjectsFilteredGetRequest build() {
            ProjectsFilteredGetRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }

        public ProjectsFilteredGetRequest buildWithoutInvocationCallback() {
            ProjectsFilteredGetRequest request = new ProjectsFilteredGetRequest();
            request.limit = this.limit;
            request.page = this.page;
            request.name = this.name;
            return request;
        }
    }

    /**
     * Copies only limit, page and name; the new builder starts with no callback and no retry
     * configuration.
     */
    public Builder toBuilder() {
        return new Builder()
                .limit(this.limit)
                .page(this.page)
                .name(this.name);
    }

    public static Builder builder() {
        return new Builder();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",limit=").append(String.valueOf(this.limit));
        sb.append(",page=").append(String.valueOf(this.page));
        sb.append(",name=").append(String.valueOf(this.name));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Both the base state and all three fields must match; Objects.equals counts null and null as
     * equal.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProjectsFilteredGetRequest)) {
            return false;
        }
        ProjectsFilteredGetRequest other = (ProjectsFilteredGetRequest) o;
        return (super.equals(o)) && (Objects.equals(this.limit, other.limit)) && (Objects.equals(this.page, other.page)) && (Objects.equals(this.name, other.name));
    }

    /**
     * Example: with a base hash of 0, limit 10, and page and name both null, the steps give
     * 0*59+10 = 10, then 10*59+43 = 633, then 633*59+43 = 37390.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = super.hashCode();
        result = result * 59 + (this.limit == null ? 43 : this.limit.hashCode());
        result = result * 59 + (this.page == null ? 43 : this.page.hashCode());
        result = result * 59 + (this.name == null ? 43 : this.name.hashCode());
        return result;
    }
}
