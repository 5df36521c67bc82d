/*
 * Blocking lookup that posts an Event as JSON to eventsources/rulesForEvent beneath the inherited
 * base target and returns the IdList that the service replies with. Both methods reject a null
 * event, set a JSON accept header and log the call at debug level. They then call RestClient's
 * post or postWithHeaders, and the second of these keeps the response headers beside the IdList.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Event;
import com.oracle.pic.telemetry.dianoga.model.IdList;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RulesForEventClient extends RestClient implements RulesForEvent {

    private static final Logger log = LoggerFactory.getLogger(RulesForEventClient.class);

    public RulesForEventClient(String endpoint) {
        super(endpoint);
    }

    public RulesForEventClient(OracleHttpClientConfig config) {
        super(config);
    }

    public RulesForEventClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public IdList rulesForEvent(Event event) {
        // The event is checked before the target is built, so no request is issued for a null
        // event.
        if(event == null) {
            throw new NullPointerException("event is required");
        }

        WebTarget target = baseTarget.path("eventsources")
                .path("rulesForEvent");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        // The lookup is a POST because the Event is carried as the JSON body rather than in the
        // URI.
        return post(ib, event, "application/json", IdList.class);
    }

    @Override
    public WithHeaders<IdList> rulesForEventWithHeaders(Event event) {
        if(event == null) {
            throw new NullPointerException("event is required");
        }

        WebTarget target = baseTarget.path("eventsources")
                .path("rulesForEvent");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        // Returns the IdList together with the response headers.
        return postWithHeaders(ib, event, "application/json", IdList.class);
    }
}
