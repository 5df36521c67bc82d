/*
 * Holds the result of fetching a single Project, together with the status and headers kept by
 * BmcResponse. Instances are built only through the nested Builder, either field by field or by
 * copying an existing response. equals and hashCode combine the inherited state with the project
 * reference.
 */
package com.oracle.pic.telemetry.dianoga.responses;

import com.oracle.bmc.responses.BmcResponse;
import com.oracle.pic.telemetry.dianoga.model.Project;

import java.beans.ConstructorProperties;
import java.util.Objects;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This class contains the response information for the projectsProjectGet call.
 */
public class ProjectsProjectGetResponse extends BmcResponse {
    /**
     * The project object as handed to the builder, stored without a copy and null if never set.
     */
    private Project project;

    public Project getProject() {
        return project;
    }

    /**
     * Gives bean tools the parameter names, in order, for this private constructor.
     */
    @ConstructorProperties({"__httpStatusCode__", "headers", "project"})
    private ProjectsProjectGetResponse(int __httpStatusCode__, MultivaluedMap<String, String> headers, Project project) {
        super(__httpStatusCode__, headers);
        this.project = project;
    }

    /**
     * A builder class for the {@link ProjectsProjectGetResponse} object.
     */
    public static class Builder {
        /**
         * Status starts at 0 and the references start at null until their setters run.
         */
        private int __httpStatusCode__;
        private MultivaluedMap<String, String> headers;
        private Project project;

        public Builder __httpStatusCode__(int __httpStatusCode__) {
            this.__httpStatusCode__ = __httpStatusCode__;
            return this;
        }

        public Builder headers(MultivaluedMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder project(Project project) {
            this.project = project;
            return this;
        }

        /**
         * Copies the references, so the new builder and o share the same headers map and Project
         * object.
         */
        public Builder copy(ProjectsProjectGetResponse o) {
            __httpStatusCode__(o.get__httpStatusCode__());
            headers(o.getHeaders());
            project(o.getProject());
            return this;
        }

        public ProjectsProjectGetResponse build() {
            // Nothing is validated, so a null project goes straight into the response.
            return new ProjectsProjectGetResponse(__httpStatusCode__, headers, project);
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
        sb.append(",project=").append(String.valueOf(this.project));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProjectsProjectGetResponse)) {
            return false;
        }
        ProjectsProjectGetResponse other = (ProjectsProjectGetResponse) o;
        // Passes only when o is this class or a subclass, the inherited state matches, and both
        // projects are equal or both are null.
        return super.equals(o)
                && Objects.equals(this.project, other.project);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // With super.hashCode() of 1 and a null project, the result is 1 × 59 + 43 = 102.
        result = (result * PRIME) + (this.project == null ? 43 : this.project.hashCode());
        return result;
    }
}
