/*
 * Fetches the alarm history of one event source without blocking, using GET
 * eventSources/{eventSourceId}/history with optional limit and page. The body is decoded as a list
 * of EventSourceHistoryEntry and delivered as a Page, alone or with the response headers, through
 * onSuccess or onError. Each method validates the id, builds the URL, requests JSON, logs it and
 * hands off to the inherited listPageAsync or listPageWithHeadersAsync. Those helpers receive a
 * GenericType for the list instead of a Class.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.EventSourceHistoryEntry;

import java.net.URI;
import java.util.List;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetHistoryByEventSourceIdAsyncClient extends RestAsyncClient implements GetHistoryByEventSourceIdAsync {
    private static final Logger log = LoggerFactory.getLogger(GetHistoryByEventSourceIdAsyncClient.class);

    public GetHistoryByEventSourceIdAsyncClient(String endpoint) {
        super(endpoint);
    }

    public GetHistoryByEventSourceIdAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetHistoryByEventSourceIdAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void getHistoryByEventSourceIdAsync(String eventSourceId, Integer limit, String page,
                               Consumer<Page<EventSourceHistoryEntry>> onSuccess, Consumer<Throwable> onError) {
        // The null check throws on the calling thread before anything is scheduled, so the
        // callbacks never see this failure.
        if (eventSourceId == null) {
            throw new NullPointerException("eventSourceId is required");
        }
        // Build target
        WebTarget target = baseTarget
                .path("eventSources")
                .path(eventSourceId.toString())
                .path("history");
        // Each optional parameter is appended only when it is non-null, and target is reassigned
        // because queryParam returns a new WebTarget. For id e1 with page "abc" and no limit, the
        // URI ends in eventSources/e1/history?page=abc.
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
        // The empty braces create an anonymous GenericType subclass, which keeps the full
        // List<EventSourceHistoryEntry> type at runtime despite erasure; List.class alone could
        // not say what the elements are.
        listPageAsync(ib, new GenericType<List<EventSourceHistoryEntry>>() {}, onSuccess, onError);
    }

    @Override
    public void getHistoryByEventSourceIdWithHeadersAsync(String eventSourceId, Integer limit, String page,
                                          Consumer<WithHeaders<Page<EventSourceHistoryEntry>>> onSuccess,
                                          Consumer<Throwable> onError) {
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
        listPageWithHeadersAsync(ib, new GenericType<List<EventSourceHistoryEntry>>() {}, onSuccess, onError);
    }
}
