/*
 * Fetches one page of a notification's history with asynchronous GET requests to
 * notifications/{name}/history under the inherited base target. Each method rejects a null name,
 * adds limit and page as query parameters only when they are non-null, asks for JSON and logs the
 * URI. It then passes the request to an inherited list-page helper with the element type
 * NotificationHistoryEntry. onSuccess receives a Page of entries, either plain or wrapped in
 * WithHeaders, and onError receives failures.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.NotificationHistoryEntry;

import java.net.URI;
import java.util.List;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Async REST client for getNotificationHistory.
 */
public class GetNotificationHistoryAsyncClient extends RestAsyncClient implements GetNotificationHistoryAsync {
    private static final Logger log = LoggerFactory.getLogger(GetNotificationHistoryAsyncClient.class);

    /**
     * The constructors forward to RestAsyncClient, which supplies baseTarget.
     */
    public GetNotificationHistoryAsyncClient(String endpoint) {
        super(endpoint);
    }

    public GetNotificationHistoryAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetNotificationHistoryAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void getNotificationHistoryAsync(String notificationName, Integer limit, String page, Consumer<Page<NotificationHistoryEntry>> onSuccess, Consumer<Throwable> onError) {

        // This check throws on the calling thread before anything is sent, so onError is not
        // called for a null name.
        if (notificationName == null) {
            throw new NullPointerException("notificationName is required");
        }

        // The three path calls produce notifications/{name}/history; for example, "disk-full"
        // gives notifications/disk-full/history.
        WebTarget target = baseTarget.path("notifications").path(notificationName.toString()).path("history");

        // With both limit and page null the URI carries no query string, and the request asks for
        // the first page with no explicit size. With limit 50 and page "p2" it ends in
        // history?limit=50&page=p2.
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }

        if (page != null) {
            // The page token is sent as given, with no checks here.
            target = target.queryParam("page", page);
        }

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "GET", target.getUri());

        // The anonymous GenericType subclass keeps List<NotificationHistoryEntry> available at
        // runtime despite erasure, which a plain class literal could not do.
        listPageAsync(ib, new GenericType<List<NotificationHistoryEntry>>(){}, onSuccess, onError);
    }

    /**
     * Builds the same request as getNotificationHistoryAsync, but onSuccess receives the page
     * together with the response headers.
     */
    @Override
    public void getNotificationHistoryWithHeadersAsync(String notificationName, Integer limit, String page, Consumer<WithHeaders<Page<NotificationHistoryEntry>>> onSuccess, Consumer<Throwable> onError) {

        if (notificationName == null) {
            throw new NullPointerException("notificationName is required");
        }

        WebTarget target = baseTarget.path("notifications").path(notificationName.toString()).path("history");

        if (limit != null) {
            target = target.queryParam("limit", limit);
        }

        if (page != null) {
            target = target.queryParam("page", page);
        }

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "GET", target.getUri());

        // The same GenericType subclass is needed here so the list element type survives erasure.
        listPageWithHeadersAsync(ib, new GenericType<List<NotificationHistoryEntry>>(){}, onSuccess, onError);
    }
}
