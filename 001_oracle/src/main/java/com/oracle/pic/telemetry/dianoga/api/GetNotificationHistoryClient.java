/*
 * Fetches one page of a notification's history with a blocking GET to notifications/{name}/history
 * under the inherited baseTarget. Both methods reject a null name and add limit and page only when
 * they are non-null. They then ask for JSON, log the URI and call an inherited list-page helper
 * that reads the body as a list of NotificationHistoryEntry. One method returns the Page, and the
 * other returns it with the response headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.NotificationHistoryEntry;

import java.net.URI;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST client for getNotificationHistory.
 */
public class GetNotificationHistoryClient extends RestClient implements GetNotificationHistory {
    private static final Logger log = LoggerFactory.getLogger(GetNotificationHistoryClient.class);

    /**
     * The constructors forward to RestClient, which supplies baseTarget.
     */
    public GetNotificationHistoryClient(String endpoint) {
        super(endpoint);
    }

    public GetNotificationHistoryClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetNotificationHistoryClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public Page<NotificationHistoryEntry> getNotificationHistory(String notificationName, Integer limit, String page) {

        // A null name throws NullPointerException, and no request is sent.
        if (notificationName == null) {
            throw new NullPointerException("notificationName is required");
        }

        // A name such as "disk-full" yields notifications/disk-full/history.
        WebTarget target = baseTarget.path("notifications").path(notificationName.toString()).path("history");

        // Each optional parameter is added only when non-null; limit 20 with a null page gives
        // history?limit=20.
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }

        if (page != null) {
            target = target.queryParam("page", page);
        }

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "GET", target.getUri());

        // The GenericType subclass keeps the List<NotificationHistoryEntry> type at runtime so
        // listPage can read the JSON array into typed entries.
        return listPage(ib, new GenericType<List<NotificationHistoryEntry>>(){});
    }

    /**
     * Sends the same request as getNotificationHistory, but returns the page together with the
     * response headers.
     */
    @Override
    public WithHeaders<Page<NotificationHistoryEntry>> getNotificationHistoryWithHeaders(String notificationName, Integer limit, String page) {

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

        return listPageWithHeaders(ib, new GenericType<List<NotificationHistoryEntry>>(){});
    }
}
