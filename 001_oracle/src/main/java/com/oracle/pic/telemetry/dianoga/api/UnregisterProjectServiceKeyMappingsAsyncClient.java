/*
 * Unregisters service key mappings for one project by POSTing an UnregisterServiceKeyRequest as
 * JSON to servicekeymapping/{projectKey}/unregister under the inherited baseTarget. The
 * ResponseWithId reply is delivered to onSuccess rather than returned. Both methods validate the
 * project key and the request in that order, build the per-project target, ask for JSON, log at
 * debug and hand off to the inherited async post helper. They differ only in whether the result
 * reaches onSuccess bare or wrapped in WithHeaders. The constructors pass their arguments to
 * RestAsyncClient.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;
import com.oracle.pic.telemetry.dianoga.model.UnregisterServiceKeyRequest;

import java.net.URI;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnregisterProjectServiceKeyMappingsAsyncClient extends RestAsyncClient
        implements UnregisterProjectServiceKeyMappingsAsync {

    private static final Logger log = LoggerFactory.getLogger(UnregisterProjectServiceKeyMappingsAsyncClient.class);

    /**
     * @param endpoint endpoint to send rest requests to
     */
    public UnregisterProjectServiceKeyMappingsAsyncClient(String endpoint) {
        super(endpoint);
    }

    /**
     * @param config client configuration
     */
    public UnregisterProjectServiceKeyMappingsAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * @param httpClient client to send rest requests with
     * @param endpoint endpoint to send rest requests to
     */
    public UnregisterProjectServiceKeyMappingsAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void unregisterProjectServiceKeyMappingsAsync(String projectKey,UnregisterServiceKeyRequest unregisterServiceKeyRequest,
                                                     Consumer<ResponseWithId> onSuccess, Consumer<Throwable> onError) {
        // The key is checked before the body, so when both are null the message names projectKey.
        // Both failures throw to the caller synchronously; onError is only for failures after the
        // hand-off.
        if (projectKey == null) {
            throw new NullPointerException("projectKey is required");
        }
        if (unregisterServiceKeyRequest == null) {
            throw new NullPointerException("unregisterServiceKeyRequest is required");
        }

        WebTarget target = baseTarget
            .path("servicekeymapping")
            .path(projectKey.toString())
            .path("unregister");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        // The URI in this log line is the same one the request is sent to, so it can be matched
        // against server-side paths.
        log.debug("Client request: {} {}", "POST", target.getUri());
        postAsync(ib, unregisterServiceKeyRequest, "application/json",  ResponseWithId.class, onSuccess, onError);
    }

    /**
     * Same POST to the same per-project target; onSuccess receives the ResponseWithId together
     * with the response headers.
     */
    @Override
    public void unregisterProjectServiceKeyMappingsWithHeadersAsync(String projectKey,UnregisterServiceKeyRequest unregisterServiceKeyRequest,
                                                     Consumer<WithHeaders<ResponseWithId>> onSuccess, Consumer<Throwable> onError) {
        if (projectKey == null) {
            throw new NullPointerException("projectKey is required");
        }
        if (unregisterServiceKeyRequest == null) {
            throw new NullPointerException("unregisterServiceKeyRequest is required");
        }

        WebTarget target = baseTarget
            .path("servicekeymapping")
            .path(projectKey.toString())
            .path("unregister");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        postWithHeadersAsync(ib, unregisterServiceKeyRequest, "application/json",  ResponseWithId.class, onSuccess, onError);
    }

}
