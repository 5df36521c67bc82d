/*
 * Asynchronous client that lists service key mappings. Both methods send GET
 * servicekeymapping/list under the inherited baseTarget with projectKey as an optional query
 * parameter and request JSON. Each hands the request, a captured List<ProjectKeyMappings> type and
 * the callbacks to an inherited list helper. Unlike the other operations here no argument is
 * required, so no null check runs and nothing is thrown for a null projectKey. The two methods
 * differ only in whether onSuccess receives the list alone or wrapped in WithHeaders.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.ProjectKeyMappings;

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

/**
 * <h3 id='getProject-ServiceKeyMappings'>Get project scope service key mappings</h3> This API
 * gets the configured service key mapping for a project
 * <p>
 * This is an asynchronous client for the {@code GetProjectServiceKeyMappings}.
 */
public class GetProjectServiceKeyMappingsAsyncClient extends RestAsyncClient implements GetProjectServiceKeyMappingsAsync {

    private static final Logger log = LoggerFactory.getLogger(GetProjectServiceKeyMappingsAsyncClient.class);

    public GetProjectServiceKeyMappingsAsyncClient(String endpoint) {
        super(endpoint);
    }

    public GetProjectServiceKeyMappingsAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetProjectServiceKeyMappingsAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }


    /**
     * Example: projectKey "proj-a" gives GET {base}/servicekeymapping/list?projectKey=proj-a, and
     * null gives the same path with no query string.
     */
    @Override
    public void getProjectServiceKeyMappingsAsync(String projectKey,
                                                  Consumer<List<ProjectKeyMappings>> onSuccess,
                                                  Consumer<Throwable> onError) {
        // The path is fixed; projectKey travels in the query string, not as a path segment.
        WebTarget target = this.baseTarget
                .path("servicekeymapping")
                .path("list");
        // The reassignment is needed because queryParam returns a new WebTarget instead of
        // changing this one.
        if (projectKey != null) {
            target = target.queryParam("projectKey", projectKey);
        }

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}",
        "GET",
        target.getUri());

        // The anonymous GenericType subclass keeps the element type of the list at runtime so the
        // inherited listAsync can read the JSON body into List<ProjectKeyMappings>.
        listAsync(ib, new GenericType<List<ProjectKeyMappings>>() {
        }, onSuccess, onError);
    }

    /**
     * Same request as getProjectServiceKeyMappingsAsync; change both together.
     */
    @Override
    public void getProjectServiceKeyMappingsWithHeadersAsync(String projectKey,
                                                             Consumer<WithHeaders<List<ProjectKeyMappings>>> onSuccess,
                                                             Consumer<Throwable> onError) {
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

        listWithHeadersAsync(ib, new GenericType<List<ProjectKeyMappings>>() {
        }, onSuccess, onError);
    }

}
