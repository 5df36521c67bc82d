/*
 * Blocking client that lists service key mappings. Both methods send GET servicekeymapping/list
 * under the inherited baseTarget with an optional projectKey query parameter, request JSON, and
 * return what the inherited list or listWithHeaders helper produces for a captured
 * List<ProjectKeyMappings> type. No argument is validated, so a null projectKey just leaves the
 * query string empty.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.ProjectKeyMappings;

import java.net.URI;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <h3 id='getProject-ServiceKeyMappings'>Get project scope service key mappings</h3> This API
 * gets the configured service key mapping for a project
 * <p>
 * This is a synchronous client for the {@code GetProjectServiceKeyMappings}.
 */
public class GetProjectServiceKeyMappingsClient extends RestClient implements GetProjectServiceKeyMappings {

    private static final Logger log = LoggerFactory.getLogger(GetProjectServiceKeyMappingsClient.class);

    public GetProjectServiceKeyMappingsClient(String endpoint) {
        super(endpoint);
    }

    public GetProjectServiceKeyMappingsClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetProjectServiceKeyMappingsClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }


    /**
     * Example: "proj-a" gives GET {base}/servicekeymapping/list?projectKey=proj-a, and null gives
     * the bare list path.
     */
    @Override
    public List<ProjectKeyMappings> getProjectServiceKeyMappings(String projectKey) {
        WebTarget target = this.baseTarget
                .path("servicekeymapping")
                .path("list");
        // queryParam returns a new WebTarget, hence the reassignment.
        if (projectKey != null) {
            target = target.queryParam("projectKey", projectKey);
        }

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}",
        "GET",
        target.getUri());

        // The GenericType subclass captures List<ProjectKeyMappings> against erasure; the call
        // blocks and any exception from list reaches the caller.
        return list(ib, new GenericType<List<ProjectKeyMappings>>() {
        });
    }

    /**
     * Same request as getProjectServiceKeyMappings; only the returned wrapper differs.
     */
    @Override
    public WithHeaders<List<ProjectKeyMappings>> getProjectServiceKeyMappingsWithHeaders(String projectKey) {
        WebTarget target = this.baseTarget
                .path("servicekeymapping")
                .path("list");
        if (projectKey != null) {
            target = target.queryParam("projectKey", projectKey);
        }

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}",
        "GET",
        target.getUri());

        return listWithHeaders(ib, new GenericType<List<ProjectKeyMappings>>() {
        });
    }

}
