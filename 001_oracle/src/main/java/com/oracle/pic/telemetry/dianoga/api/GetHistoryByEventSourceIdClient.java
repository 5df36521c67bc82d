/*
 * Blocking form of the event-source history lookup: both methods GET
 * eventSources/{eventSourceId}/history, optionally narrowed by limit and page, and return the
 * decoded entries as a Page of EventSourceHistoryEntry, the second also wrapping the response
 * headers. The steps run in a fixed order: validate the id, build the path, add query parameters,
 * set the JSON accept type, log, then call the inherited listPage or listPageWithHeaders. Any
 * change to the URL must therefore be made in both methods.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.EventSourceHistoryEntry;

import java.net.URI;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetHistoryByEventSourceIdClient extends RestClient implements GetHistoryByEventSourceId {
    private static final Logger log = LoggerFactory.getLogger(GetHistoryByEventSourceIdClient.class);

    public GetHistoryByEventSourceIdClient(String endpoint) {
        super(endpoint);
    }

    public GetHistoryByEventSourceIdClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetHistoryByEventSourceIdClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public Page<EventSourceHistoryEntry> getHistoryByEventSourceId(String eventSourceId, Integer limit, String page) {
        // Rejecting null up front gives a NullPointerException that names the parameter, instead
        // of a failure while the path is built.
        if (eventSourceId == null) {
            throw new NullPointerException("eventSourceId is required");
        }
        // Build target
        WebTarget target = baseTarget
                .path("eventSources")
                .path(eventSourceId.toString())
                .path("history");
        // limit is an Integer, so null means the parameter is not sent. A value such as 25 is
        // written as limit=25, and when a page token is also given it follows as &page=....
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        // Perform request
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());
        // The anonymous GenericType subclass carries the List element type through erasure, so the
        // response body can be read as EventSourceHistoryEntry objects.
        return listPage(ib, new GenericType<List<EventSourceHistoryEntry>>() {});
    }

    @Override
    public WithHeaders<Page<EventSourceHistoryEntry>> getHistoryByEventSourceIdWithHeaders(String eventSourceId,
                                                                                           Integer limit, String page) {
        if (eventSourceId == null) {
            throw new NullPointerException("eventSourceId is required");
        }
        // Build target
        WebTarget target = baseTarget
                .path("eventSources")
                .path(eventSourceId.toString())
                .path("history");
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        // Perform request
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}", "GET", target.getUri());
        return listPageWithHeaders(ib, new GenericType<List<EventSourceHistoryEntry>>() {});
    }
}
