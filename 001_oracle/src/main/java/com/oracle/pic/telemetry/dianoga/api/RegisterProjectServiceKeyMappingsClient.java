/*
 * Blocking client that registers service key mappings for a project by posting a
 * RegisterServiceKeyRequest as JSON to servicekeymapping/{projectKey}/register under the inherited
 * base target. Each method rejects a null key or body, builds the three-segment path, requests a
 * JSON reply and logs the call at debug level. It then returns what RestClient's post or
 * postWithHeaders decodes into a ResponseWithId. The header variant differs only in keeping the
 * response headers beside the body.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.RegisterServiceKeyRequest;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterProjectServiceKeyMappingsClient extends RestClient implements RegisterProjectServiceKeyMappings {

    private static final Logger log = LoggerFactory.getLogger(RegisterProjectServiceKeyMappingsClient.class);

    public RegisterProjectServiceKeyMappingsClient(String endpoint) {
        super(endpoint);
    }

    public RegisterProjectServiceKeyMappingsClient(OracleHttpClientConfig config) {
        super(config);
    }

    public RegisterProjectServiceKeyMappingsClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    /**
     * @param projectKey The project key to be used for registration
     * @param registerServiceKeyRequest model to register service key mapping
     */
    @Override
    public ResponseWithId registerProjectServiceKeyMappings(String projectKey, RegisterServiceKeyRequest registerServiceKeyRequest) {
        // The null checks come first, so no target is built and nothing is sent for an incomplete
        // call. The key is checked before the body.
        if(projectKey == null) {
            throw new NullPointerException("projectKey is required");
        }
        if(registerServiceKeyRequest == null) {
            throw new NullPointerException("registerServiceKeyRequest is required");
        }

        // WebTarget.path appends a segment and returns a new target, so baseTarget itself stays
        // unchanged and can serve later calls. For the key "abc", this yields
        // servicekeymapping/abc/register.
        WebTarget target = baseTarget.path("servicekeymapping")
                .path(projectKey.toString())
                .path("register");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        // The call blocks until the reply is decoded into a ResponseWithId. The reply class is
        // passed as a plain class literal because the type is not generic.
        return post(ib, registerServiceKeyRequest, "application/json", ResponseWithId.class);
    }

    /**
     * @param projectKey The project key to be used for registration
     * @param registerServiceKeyRequest model to register service key mapping
     */
    @Override
    public WithHeaders<ResponseWithId> registerProjectServiceKeyMappingsWithHeaders(String projectKey, RegisterServiceKeyRequest registerServiceKeyRequest) {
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
        return postWithHeaders(ib, registerServiceKeyRequest, "application/json", ResponseWithId.class);
    }
}
