/*
 * Blocking client for the projects resources. Each method builds a GET request on the inherited
 * baseTarget, asks for JSON, logs the verb and URI at debug level, and returns the decoded result
 * of an inherited RestClient helper on the calling thread. The requests match the asynchronous
 * projects client; only the helpers and the return types differ. Each call builds its own target
 * and builder.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Project;

import java.net.URI;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectsClient extends RestClient implements Projects {

    private static final Logger log = LoggerFactory.getLogger(ProjectsClient.class);

    /**
     * The constructors forward unchanged to RestClient, which provides the baseTarget field used
     * below.
     */
    public ProjectsClient(String endpoint) {
        super(endpoint);
    }

    public ProjectsClient(OracleHttpClientConfig config) {
        super(config);
    }

    public ProjectsClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    /**
     * Null arguments are left off the URI; for example, limit=5, page="p2", name=null gives
     * projectsFiltered?limit=5&page=p2.
     */
    public Page<Project> projectsFilteredGet(Integer limit, String page, String name) {

        WebTarget target = baseTarget.path("projectsFiltered");
        // queryParam returns a new WebTarget rather than changing this one, so the result must be
        // reassigned.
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

        // The GenericType subclass keeps the List<Project> element type, which erasure would
        // otherwise lose, so the helper can decode the JSON array.
        return listPage(ib, new GenericType<List<Project>>(){});
    }

    /**
     * Builds the same request as projectsFilteredGet; the helper returns the page wrapped with the
     * response headers.
     */
    public WithHeaders<Page<Project>> projectsFilteredGetWithHeaders(Integer limit, String page, String name) {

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

        return listPageWithHeaders(ib, new GenericType<List<Project>>(){});
    }

    /**
     * Lists the unfiltered collection, with only limit and page as optional query parameters.
     */
    public Page<Project> projectsGet(Integer limit, String page) {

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

        return listPage(ib, new GenericType<List<Project>>(){});
    }

    public WithHeaders<Page<Project>> projectsGetWithHeaders(Integer limit, String page) {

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

        return listPageWithHeaders(ib, new GenericType<List<Project>>(){});
    }

    /**
     * A null project throws NullPointerException before any target is built or any request is
     * sent.
     */
    public Project projectsProjectGet(String project) {

        if (project == null) {
            throw new NullPointerException("project is required");
        }
        WebTarget target = baseTarget.path("projects").path(project.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "GET", target.getUri());

        // A single object is decoded, so the Project class token is enough.
        return get(ib, Project.class);
    }

    /**
     * Builds the same request as projectsProjectGet, but the result comes back wrapped with the
     * response headers.
     */
    public WithHeaders<Project> projectsProjectGetWithHeaders(String project) {

        if (project == null) {
            throw new NullPointerException("project is required");
        }
        WebTarget target = baseTarget.path("projects").path(project.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "GET", target.getUri());

        return getWithHeaders(ib, Project.class);
    }
}
