/*
 * Blocking client that retires an event source by posting an Event as JSON to eventSources/retire
 * under the inherited base target, then returning the decoded ResponseWithId. Both methods share
 * the same null check, target, JSON accept header and debug log. They then call RestClient's post
 * or postWithHeaders, and the second of these also returns the response headers.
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

public class RetireEventSourceClient extends RestClient implements RetireEventSource {

    private static final Logger log = LoggerFactory.getLogger(RetireEventSourceClient.class);

    public RetireEventSourceClient(String endpoint) {
        super(endpoint);
    }

    public RetireEventSourceClient(OracleHttpClientConfig config) {
        super(config);
    }

    public RetireEventSourceClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public ResponseWithId retireEventSource(Event event) {
        // A null event throws here, before any request exists.
        if(event == null) {
            throw new NullPointerException("event is required");
        }

        WebTarget target = baseTarget.path("eventSources")
                .path("retire");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        // The call blocks until the reply has been read into a ResponseWithId.
        return post(ib, event, "application/json", ResponseWithId.class);
    }

    @Override
    public WithHeaders<ResponseWithId> retireEventSourceWithHeaders(Event event) {
        if(event == null) {
            throw new NullPointerException("event is required");
        }

        WebTarget target = baseTarget.path("eventSources")
                .path("retire");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        // Returns the same body wrapped with the response headers, for callers that need header
        // values.
        return postWithHeaders(ib, event, "application/json", ResponseWithId.class);
    }
}
