/*
 * Blocking client for a notification's state history, returned as a page. Both methods require
 * notificationName, build GET notifications/{name}/stateHistory under the inherited baseTarget
 * with optional limit and page query parameters, and request JSON. Each returns what the inherited
 * listPage or listPageWithHeaders produces from a captured List<NotificationStateHistoryEntry>
 * type. The methods differ only in whether the Page comes back bare or wrapped with the response
 * headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.NotificationStateHistoryEntry;

import java.net.URI;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <h3 id='getNotification-StateHistory'>Return the state history for the notification</h3> This API returns
 * the state history for the notification.
 * <p>
 * This is a synchronous client for the {@code GetNotificationStateHistory} operation.
 */
public class GetNotificationStateHistoryClient extends RestClient implements GetNotificationStateHistory {

    private static final Logger log = LoggerFactory.getLogger(GetNotificationStateHistoryClient.class);

    public GetNotificationStateHistoryClient(String endpoint) {
        super(endpoint);
    }

    public GetNotificationStateHistoryClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetNotificationStateHistoryClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }


    /**
     * Example: ("n1", null, null) sends GET {base}/notifications/n1/stateHistory with no query
     * string, while ("n1", 0, "x") sends ?limit=0&page=x, since only null, not zero, leaves a
     * parameter out.
     */
    @Override
    public Page<NotificationStateHistoryEntry> getNotificationStateHistory(String notificationName, Integer limit, String page) {
        if (notificationName == null) {
            throw new NullPointerException("notificationName is required");
        }

        WebTarget target = this.baseTarget
                .path("notifications")
                .path(notificationName.toString())
                .path("stateHistory");
        // queryParam returns a new WebTarget, so each optional parameter must be reassigned to
        // take effect.
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}",
        "GET",
        target.getUri());

        // The anonymous GenericType subclass captures the full generic list type, which erasure
        // would otherwise lose; the call blocks and any exception from listPage reaches the
        // caller.
        return listPage(ib, new GenericType<List<NotificationStateHistoryEntry>>() {
        });
    }

    /**
     * Same request as getNotificationStateHistory; keep the two methods in step.
     */
    @Override
    public WithHeaders<Page<NotificationStateHistoryEntry>> getNotificationStateHistoryWithHeaders(String notificationName, Integer limit, String page) {
        if (notificationName == null) {
            throw new NullPointerException("notificationName is required");
        }

        WebTarget target = this.baseTarget
                .path("notifications")
                .path(notificationName.toString())
                .path("stateHistory");
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}",
        "GET",
        target.getUri());

        return listPageWithHeaders(ib, new GenericType<List<NotificationStateHistoryEntry>>() {
        });
    }

}
