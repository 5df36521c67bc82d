/*
 * Blocking client that POSTs an Event as JSON to the events path under the inherited baseTarget
 * and returns the ResponseWithId reply. Both methods reject a null event, build the target,
 * request JSON and log at debug before calling the inherited post helper. They differ only in
 * whether headers come back through WithHeaders. The constructors forward to RestClient.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Event;
import com.oracle.pic.telemetry.dianoga.model.ResponseWithId;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubmitEventClient extends RestClient implements SubmitEvent {

    private static final Logger log = LoggerFactory.getLogger(SubmitEventClient.class);

    /**
     * @param endpoint endpoint to send rest requests to
     */
    public SubmitEventClient(String endpoint) {
        super(endpoint);
    }

    /**
     * @param config client configuration
     */
    public SubmitEventClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * @param httpClient client to send rest requests with
     * @param endpoint endpoint to send rest requests to
     */
    public SubmitEventClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public ResponseWithId submitEvent(Event notificationSpec
        ) {
        // Rejecting null here keeps the failure ahead of any target building or network call.
        if (notificationSpec == null) {
            throw new NullPointerException("notificationSpec is required");
        }

        WebTarget target = baseTarget
            .path("events");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        // The ResponseWithId produced by post is returned without further handling.
        return post(ib, notificationSpec, "application/json",  ResponseWithId.class);
    }

    /**
     * Same request; the result comes wrapped with the response headers.
     */
    @Override
    public WithHeaders<ResponseWithId> submitEventWithHeaders(Event notificationSpec
        ) {
        if (notificationSpec == null) {
            throw new NullPointerException("notificationSpec is required");
        }

        WebTarget target = baseTarget
            .path("events");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        return postWithHeaders(ib, notificationSpec, "application/json",  ResponseWithId.class);
    }

}
