/*
 * Fetches one event source by id over a blocking HTTP GET and returns it as an AlarmMetric, either
 * alone or wrapped with the response headers. Both methods validate the id, build the URL
 * eventSources/{id} under the inherited baseTarget, ask for JSON, log the final URI and then hand
 * the builder to the inherited get or getWithHeaders helper. The two methods differ only in that
 * last call, so any change to the URL or headers has to be made in both.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.AlarmMetric;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetEventSourceByIdClient extends RestClient implements GetEventSourceById {
    private static final Logger log = LoggerFactory.getLogger(GetEventSourceByIdClient.class);

    public GetEventSourceByIdClient(String endpoint) {
        super(endpoint);
    }

    public GetEventSourceByIdClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetEventSourceByIdClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public AlarmMetric getEventSourceById(String eventSourceId) {
        // Checking for null here gives a message that names the parameter, and it stops the method
        // before any URL is built or request is sent.
        if (eventSourceId == null) {
            throw new NullPointerException("eventSourceId is required");
        }
        // Build target
        WebTarget target = baseTarget
                .path("eventSources")
                .path(eventSourceId.toString());
        // Perform request
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());
        // Whatever the inherited helper returns or throws for this request goes to the caller
        // unchanged.
        return get(ib, AlarmMetric.class);
    }

    @Override
    public WithHeaders<AlarmMetric> getEventSourceByIdWithHeaders(String eventSourceId) {
        if (eventSourceId == null) {
            throw new NullPointerException("eventSourceId is required");
        }
        // Build target
        WebTarget target = baseTarget
                .path("eventSources")
                .path(eventSourceId.toString());
        // Perform request
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());
        return getWithHeaders(ib, AlarmMetric.class);
    }
}
