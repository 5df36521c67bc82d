/*
 * Synchronous client that updates a hostset by POSTing the HostSet as JSON to hostsets/{hostsetId}
 * under the inherited baseTarget and reading the reply as ResponseWithId. Both methods run in the
 * same order: null checks, target path, JSON Accept header, a debug log of the method and URI,
 * then the inherited post helper. The second method calls postWithHeaders instead and returns
 * WithHeaders<ResponseWithId> rather than the bare body. Construction is left to RestClient
 * through three forwarding constructors.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.HostSet;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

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
public class UpdateHostsetClient
        extends RestClient
        implements UpdateHostset {

    /**
     * Logger named after this class. The annotation only suppresses the field-hiding warning.
     */
    @SuppressWarnings("hiding")
    private static final Logger log = LoggerFactory.getLogger(UpdateHostsetClient.class);

    public UpdateHostsetClient(String endpoint) {
        super(endpoint);

    }

    public UpdateHostsetClient(OracleHttpClientConfig config) {
        super(config);

    }

    public UpdateHostsetClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);

    }

    /**
     * Update an existing hostset
     *
     * @param hostsetId The hostset identifier
     * @param hostsetSpec The hostset definition
     * @return {@link ResponseWithId}
     */
    @Override
    public ResponseWithId updateHostset(
                String hostsetId,
                HostSet hostsetSpec) {
        // A null argument ends the call with a NullPointerException before anything is built or
        // sent.
        if (hostsetId == null) {
            throw new NullPointerException("hostsetId is required");
        }
        if (hostsetSpec == null) {
            throw new NullPointerException("hostsetSpec is required");
        }
        WebTarget target = this.baseTarget.path("hostsets").path(hostsetId.toString());

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());

        // hostsetSpec becomes the request body, declared as application/json, and
        // ResponseWithId.class tells the helper which type to read the response into.
        return post(ib, hostsetSpec, MediaType.APPLICATION_JSON, ResponseWithId.class);
    }


    /**
     * Update an existing hostset
     *
     * @param hostsetId The hostset identifier
     * @param hostsetSpec The hostset definition
     * @return {@link ResponseWithId}
     */
    @Override
    public WithHeaders<ResponseWithId> updateHostsetWithHeaders(
                String hostsetId,
                HostSet hostsetSpec) {
        if (hostsetId == null) {
            throw new NullPointerException("hostsetId is required");
        }
        if (hostsetSpec == null) {
            throw new NullPointerException("hostsetSpec is required");
        }
        // This path is kept identical to the one in updateHostset so that both variants reach the
        // same endpoint, for example <base>/hostsets/hs1 for the id "hs1".
        WebTarget target = this.baseTarget.path("hostsets").path(hostsetId.toString());

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "POST", target.getUri());

        return postWithHeaders(ib, hostsetSpec, MediaType.APPLICATION_JSON, ResponseWithId.class);
    }

}
