/*
 * Holds only a limit and a page string for a request with no body. The nested Builder collects
 * both values; build() copies them into a new request and attaches the invocation callback and
 * retry configuration, while buildWithoutInvocationCallback() skips that last step. toBuilder
 * keeps only the two values, whereas Builder.copy also takes the callback and retry configuration.
 */
package com.oracle.pic.telemetry.dianoga.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

public class ProjectsGetRequest
        extends BmcRequest<Void> {
    private Integer limit;
    private String page;

    public Integer getLimit() {
        return this.limit;
    }

    public String getPage() {
        return this.page;
    }

    public static class Builder
            implements BmcRequest.Builder<ProjectsGetRequest, Void> {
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

        public Builder invocationCallback(Consumer<Invocation.Builder> invocationCallback) {
            this.invocationCallback = invocationCallback;
            return this;
        }

        public Builder retryConfiguration(RetryConfiguration retryConfiguration) {
            this.retryConfiguration = retryConfiguration;
            return this;
        }

        public Builder copy(ProjectsGetRequest o) {
            limit(o.getLimit());
            page(o.getPage());

            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        /**
         * A null callback or retry configuration on the builder is set on the request as null
         * rather than being skipped.
         */
        public ProjectsGetRequest build() {
            ProjectsGetRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }

        public ProjectsGetRequest buildWithoutInvocationCallback() {
            ProjectsGetRequest request = new ProjectsGetRequest();
            request.limit = this.limit;
            request.page = this.page;
            return request;
        }
    }

    /**
     * Carries over limit and page only, so a request rebuilt from here loses any callback or retry
     * configuration unless they are set again.
     */
    public Builder toBuilder() {
        return new Builder()
                .limit(this.limit)
                .page(this.page);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Example: limit 10 and no page gives (super=...,limit=10,page=null), because String.valueOf
     * writes null as text.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",limit=").append(String.valueOf(this.limit));
        sb.append(",page=").append(String.valueOf(this.page));
        sb.append(")");
        return sb.toString();
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProjectsGetRequest)) {
            return false;
        }
        ProjectsGetRequest other = (ProjectsGetRequest) o;
        // Equality also depends on super.equals, so two requests with the same limit and page can
        // still differ through base-class state.
        return (super.equals(o)) && (Objects.equals(this.limit, other.limit)) && (Objects.equals(this.page, other.page));
    }

    /**
     * Example: with a base hash of 2, limit 3 and no page, the steps give 2*59+3 = 121, then
     * 121*59+43 = 7182.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = super.hashCode();
        result = result * 59 + (this.limit == null ? 43 : this.limit.hashCode());
        result = result * 59 + (this.page == null ? 43 : this.page.hashCode());
        return result;
    }
}
