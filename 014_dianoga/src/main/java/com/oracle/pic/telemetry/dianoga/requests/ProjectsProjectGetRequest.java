/*
 * Wraps a single project string for a request with no body. The nested Builder sets that value
 * together with an optional invocation callback and retry configuration, and build() places all
 * three on a new request. equals and hashCode combine the project value with the base-class state.
 */
package com.oracle.pic.telemetry.dianoga.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.util.internal.Consumer;

import java.util.Objects;

import javax.ws.rs.client.Invocation;

public class ProjectsProjectGetRequest
        extends BmcRequest<Void> {
    private String project;

    public String getProject() {
        return this.project;
    }

    public static class Builder
            implements BmcRequest.Builder<ProjectsProjectGetRequest, Void> {
        private Consumer<Invocation.Builder> invocationCallback = null;
        private RetryConfiguration retryConfiguration;
        private String project = null;

        public Builder project(String project) {
            this.project = project;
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
         * Takes o's project even when it is null, and also takes o's callback and retry
         * configuration, which toBuilder does not.
         */
        public Builder copy(ProjectsProjectGetRequest o) {
            project(o.getProject());

            invocationCallback(o.getInvocationCallback());
            retryConfiguration(o.getRetryConfiguration());
            return this;
        }

        public ProjectsProjectGetRequest build() {
            ProjectsProjectGetRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(this.invocationCallback);
            request.setRetryConfiguration(retryConfiguration);
            return request;
        }

        public ProjectsProjectGetRequest buildWithoutInvocationCallback() {
            ProjectsProjectGetRequest request = new ProjectsProjectGetRequest();
            request.project = this.project;
            return request;
        }
    }

    /**
     * Only the project value is copied; the callback and retry configuration must be set again on
     * the returned builder.
     */
    public Builder toBuilder() {
        return new Builder()
                .project(this.project);
    }

    public static Builder builder() {
        return new Builder();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("super=").append(super.toString());
        sb.append(",project=").append(String.valueOf(this.project));
        sb.append(")");
        return sb.toString();
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProjectsProjectGetRequest)) {
            return false;
        }
        ProjectsProjectGetRequest other = (ProjectsProjectGetRequest) o;
        return (super.equals(o)) && (Objects.equals(this.project, other.project));
    }

    /**
     * When project is null, the step adds the constant 43. Example: with a base hash of 1, the
     * result is 1*59+43 = 102.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = super.hashCode();
        result = result * 59 + (this.project == null ? 43 : this.project.hashCode());
        return result;
    }
}
