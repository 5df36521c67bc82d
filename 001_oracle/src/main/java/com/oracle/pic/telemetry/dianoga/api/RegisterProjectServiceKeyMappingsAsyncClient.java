/*
 * Registers service key mappings for a project without blocking, posting a
 * RegisterServiceKeyRequest as JSON to servicekeymapping/{projectKey}/register beneath the base
 * target from RestAsyncClient. Both methods check their two arguments, build the same
 * three-segment target, ask for a JSON reply and log the POST. They then pass the body, the reply
 * type and the callbacks to the inherited postAsync or postWithHeadersAsync, which decode a
 * ResponseWithId. The constructors only forward an endpoint, a config or an existing JAX-RS Client
 * to the superclass.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.RegisterServiceKeyRequest;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

import java.net.URI;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterProjectServiceKeyMappingsAsyncClient extends RestAsyncClient implements RegisterProjectServiceKeyMappingsAsync {

    private static final Logger log = LoggerFactory.getLogger(RegisterProjectServiceKeyMappingsAsyncClient.class);

    public RegisterProjectServiceKeyMappingsAsyncClient(String endpoint) {
        super(endpoint);
    }

    public RegisterProjectServiceKeyMappingsAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public RegisterProjectServiceKeyMappingsAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    /**
     * @param projectKey The project key to be used for registration
     * @param registerServiceKeyRequest model to register service key mapping
     */
    @Override
    public void registerProjectServiceKeyMappingsAsync(String projectKey, RegisterServiceKeyRequest registerServiceKeyRequest, Consumer<ResponseWithId> onSuccess, Consumer<Throwable> onError) {
        // Both arguments are checked up front and the exceptions are thrown on the calling thread,
        // so a caller must handle this exception as well as the onError callback.
        if(projectKey == null) {
            throw new NullPointerException("projectKey is required");
        }
        if(registerServiceKeyRequest == null) {
            throw new NullPointerException("registerServiceKeyRequest is required");
        }

        // The project key becomes its own path segment between the fixed parts. For the key "abc",
        // the target ends in servicekeymapping/abc/register.
        WebTarget target = baseTarget.path("servicekeymapping")
                .path(projectKey.toString())
                .path("register");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        // postAsync takes the reply class directly, unlike the list helpers in the query client,
        // because ResponseWithId is not a generic type.
        postAsync(ib, registerServiceKeyRequest, "application/json", ResponseWithId.class , onSuccess, onError);
    }

    /**
     * @param projectKey The project key to be used for registration
     * @param registerServiceKeyRequest model to register service key mapping
     */
    @Override
    public void registerProjectServiceKeyMappingsWithHeadersAsync(String projectKey, RegisterServiceKeyRequest registerServiceKeyRequest, Consumer<WithHeaders<ResponseWithId>> onSuccess, Consumer<Throwable> onError) {
        if(projectKey == null) {
            throw new NullPointerException("projectKey is required");
        }
        if(registerServiceKeyRequest == null) {
            throw new NullPointerException("registerServiceKeyRequest is required");
        }

        WebTarget target = baseTarget.path("servicekeymapping")
                .path(projectKey.toString())
                .path("register");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        // The request is identical; only the callback differs, receiving the ResponseWithId
        // wrapped together with the response headers.
        postWithHeadersAsync(ib, registerServiceKeyRequest, "application/json", ResponseWithId.class, onSuccess, onError);
    }
}
