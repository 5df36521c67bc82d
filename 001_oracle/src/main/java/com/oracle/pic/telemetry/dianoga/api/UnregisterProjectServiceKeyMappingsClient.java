/*
 * Synchronous client that sends an UnregisterServiceKeyRequest as a JSON body in a POST to
 * servicekeymapping/{projectKey}/unregister under the inherited baseTarget. Both public methods
 * take the same steps in the same order: they reject null arguments, build the target, ask for a
 * JSON response, log the method and URI, and then call an inherited helper. They differ only in
 * that helper, post or postWithHeaders, and so return either a bare ResponseWithId or a
 * WithHeaders<ResponseWithId>. The three constructors only forward their arguments to RestClient.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;
import com.oracle.pic.telemetry.dianoga.model.UnregisterServiceKeyRequest;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sync client implementation for Dianoga.
 */
public class UnregisterProjectServiceKeyMappingsClient
        extends RestClient
        implements UnregisterProjectServiceKeyMappings {

    /**
     * The annotation only silences the compiler's field-hiding warning for this declaration. The
     * logger is bound to this class, so its debug lines name this client.
     */
    @SuppressWarnings("hiding")
    private static final Logger log = LoggerFactory.getLogger(UnregisterProjectServiceKeyMappingsClient.class);

    public UnregisterProjectServiceKeyMappingsClient(String endpoint) {
        super(endpoint);

    }

    public UnregisterProjectServiceKeyMappingsClient(OracleHttpClientConfig config) {
        super(config);

    }

    public UnregisterProjectServiceKeyMappingsClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);

    }

    /**
     * Un-register service mapped to provided service keys as metric labels
     *
     * @param projectKey Project key
     * @param unregisterServiceKeyRequest The unregister request
     * @return {@link ResponseWithId}
     */
    @Override
    public ResponseWithId unregisterProjectServiceKeyMappings(
                String projectKey,
                UnregisterServiceKeyRequest unregisterServiceKeyRequest) {
        // Both arguments are checked before any target or request is built, so a null ends the
        // call with a NullPointerException and nothing is sent.
        if (projectKey == null) {
            throw new NullPointerException("projectKey is required");
        }
        if (unregisterServiceKeyRequest == null) {
            throw new NullPointerException("unregisterServiceKeyRequest is required");
        }
        // WebTarget.path returns a new target, so the shared baseTarget stays the same for later
        // calls. A slash inside projectKey is kept as a separator, so the key "a/b" yields
        // servicekeymapping/a/b/unregister.
        WebTarget target = this.baseTarget.path("servicekeymapping").path(projectKey.toString())
            .path("unregister");

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());

        return post(ib, unregisterServiceKeyRequest, MediaType.APPLICATION_JSON, ResponseWithId.class);
    }


    /**
     * Un-register service mapped to provided service keys as metric labels
     *
     * @param projectKey Project key
     * @param unregisterServiceKeyRequest The unregister request
     * @return {@link ResponseWithId}
     */
    @Override
    public WithHeaders<ResponseWithId> unregisterProjectServiceKeyMappingsWithHeaders(
                String projectKey,
                UnregisterServiceKeyRequest unregisterServiceKeyRequest) {
        if (projectKey == null) {
            throw new NullPointerException("projectKey is required");
        }
        if (unregisterServiceKeyRequest == null) {
            throw new NullPointerException("unregisterServiceKeyRequest is required");
        }
        // This path must match the one in unregisterProjectServiceKeyMappings so that both
        // variants reach the same endpoint.
        WebTarget target = this.baseTarget.path("servicekeymapping").path(projectKey.toString())
            .path("unregister");

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());

        return postWithHeaders(ib, unregisterServiceKeyRequest, MediaType.APPLICATION_JSON, ResponseWithId.class);
    }

}
