/*
 * Non-blocking client for the projects resources. Each method builds a GET request on the
 * inherited baseTarget, against the "projectsFiltered" collection, the "projects" collection or a
 * single "projects/{project}" entry. It then asks for JSON, logs the verb and URI at debug level,
 * and passes the request builder and the caller's onSuccess and onError callbacks to an inherited
 * RestAsyncClient helper. The WithHeaders variants differ only in which helper they call, and so
 * in the wrapper that onSuccess receives. Every call builds its own target and builder, so calls
 * share no per-request state.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Project;

import java.net.URI;
import java.util.List;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectsAsyncClient extends RestAsyncClient implements ProjectsAsync {

    private static final Logger log = LoggerFactory.getLogger(ProjectsAsyncClient.class);

    /**
     * All three constructors forward unchanged to RestAsyncClient, and the methods below extend
     * its baseTarget field.
     */
    public ProjectsAsyncClient(String endpoint) {
        super(endpoint);
    }

    public ProjectsAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public ProjectsAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    /**
     * Each of limit, page and name is optional, and a null argument leaves its query parameter out
     * entirely. For example, limit=10, page=null, name="cpu" gives
     * projectsFiltered?limit=10&name=cpu under the base URI.
     */
    public void projectsFilteredGetAsync(Integer limit, String page, String name,
                                         final Consumer<Page<Project>> onSuccess,
                                         final Consumer<Throwable> onError) {

        WebTarget target = baseTarget.path("projectsFiltered");
        // WebTarget is immutable, so queryParam returns a new target; without the reassignment the
        // parameter would be silently dropped.
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        if (name != null) {
            target = target.queryParam("name", name);
        }
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "GET", target.getUri());

        // The anonymous GenericType subclass keeps the List<Project> element type at runtime,
        // which List.class could not carry. The helper gets it together with both callbacks, and
        // this method returns before any response arrives.
        listPageAsync(ib, new GenericType<List<Project>>(){}, onSuccess, onError);
    }

    /**
     * Builds the same request as projectsFilteredGetAsync, but here onSuccess receives the page
     * wrapped in WithHeaders; keep the parameter handling of the two in step.
     */
    public void projectsFilteredGetWithHeadersAsync(Integer limit, String page, String name,
                                                    final Consumer<WithHeaders<Page<Project>>> onSuccess,
                                                    final Consumer<Throwable> onError) {

        WebTarget target = baseTarget.path("projectsFiltered");
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        if (name != null) {
            target = target.queryParam("name", name);
        }
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "GET", target.getUri());

        listPageWithHeadersAsync(ib, new GenericType<List<Project>>(){}, onSuccess, onError);
    }

    /**
     * Lists the unfiltered collection. Only limit and page are supported, and each is left off the
     * URI when null.
     */
    public void projectsGetAsync(Integer limit, String page,
                                 final Consumer<Page<Project>> onSuccess,
                                 final Consumer<Throwable> onError) {

        WebTarget target = baseTarget.path("projects");
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "GET", target.getUri());

        listPageAsync(ib, new GenericType<List<Project>>(){}, onSuccess, onError);
    }

    public void projectsGetWithHeadersAsync(Integer limit, String page,
                                            final Consumer<WithHeaders<Page<Project>>> onSuccess,
                                            final Consumer<Throwable> onError) {

        WebTarget target = baseTarget.path("projects");
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "GET", target.getUri());

        listPageWithHeadersAsync(ib, new GenericType<List<Project>>(){}, onSuccess, onError);
    }

    /**
     * The null check runs before any request is built and throws NullPointerException straight to
     * the caller, not through onError, so callers must handle both failure paths.
     */
    public void projectsProjectGetAsync(String project,
                                        final Consumer<Project> onSuccess,
                                        final Consumer<Throwable> onError) {

        if (project == null) {
            throw new NullPointerException("project is required");
        }
        // The project value becomes one more path segment under "projects"; for example, "abc"
        // gives projects/abc.
        WebTarget target = baseTarget.path("projects").path(project.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "GET", target.getUri());

        // Only a single Project is expected, so a plain class token is enough here, with no
        // GenericType.
        getAsync(ib, Project.class, onSuccess, onError);
    }

    /**
     * Returns headers alongside the project, with the same synchronous null check as
     * projectsProjectGetAsync.
     */
    public void projectsProjectGetWithHeadersAsync(String project,
                                                   final Consumer<WithHeaders<Project>> onSuccess,
                                                   final Consumer<Throwable> onError) {

        if (project == null) {
            throw new NullPointerException("project is required");
        }
        WebTarget target = baseTarget.path("projects").path(project.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "GET", target.getUri());

        getWithHeadersAsync(ib, Project.class, onSuccess, onError);
    }
}
