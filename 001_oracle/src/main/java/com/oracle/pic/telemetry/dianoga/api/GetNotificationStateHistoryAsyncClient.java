/*
 * Asynchronous client for a notification's state history, returned in pages. Each method requires
 * notificationName, appends notifications/{name}/stateHistory to the inherited baseTarget and adds
 * limit and page only when they are given. It then asks for JSON and hands the request, a captured
 * list element type and the callbacks to an inherited paging helper. The two methods build
 * identical requests; one gives onSuccess a Page of NotificationStateHistoryEntry, the other the
 * same Page wrapped in WithHeaders. A null notificationName is thrown to the caller directly
 * instead of reaching onError.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.NotificationStateHistoryEntry;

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

/**
 * <h3 id='getNotification-StateHistory'>Return the state history for the notification</h3> This API returns
 * the state history for the notification.
 * <p>
 * This is an asynchronous client for the {@code GetNotificationStateHistory} operation.
 */
public class GetNotificationStateHistoryAsyncClient extends RestAsyncClient implements GetNotificationStateHistoryAsync {

    private static final Logger log = LoggerFactory.getLogger(GetNotificationStateHistoryAsyncClient.class);

    public GetNotificationStateHistoryAsyncClient(String endpoint) {
        super(endpoint);
    }

    public GetNotificationStateHistoryAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public GetNotificationStateHistoryAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }


    /**
     * Example: ("n1", 20, null) sends GET {base}/notifications/n1/stateHistory?limit=20; adding
     * page "p2" appends &page=p2, with the string passed through unchanged.
     */
    @Override
    public void getNotificationStateHistoryAsync(String notificationName,
                                                 Integer limit,
                                                 String page,
                                                 Consumer<Page<NotificationStateHistoryEntry>> onSuccess,
                                                 Consumer<Throwable> onError) {
        // Only notificationName is required; limit and page may both be null, which gives a
        // request with no query string.
        if (notificationName == null) {
            throw new NullPointerException("notificationName is required");
        }

        WebTarget target = this.baseTarget
                .path("notifications")
                .path(notificationName.toString())
                .path("stateHistory");
        // A null limit leaves the parameter off rather than sending an empty value; the
        // reassignment is needed because queryParam returns a new target.
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        // page is forwarded verbatim; this code neither parses nor checks it.
        if (page != null) {
            target = target.queryParam("page", page);
        }

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        log.debug("Client request: {} {}",
        "GET",
        target.getUri());

        // The anonymous GenericType subclass keeps List<NotificationStateHistoryEntry> at runtime,
        // which a class literal cannot express because of type erasure. The inherited
        // listPageAsync receives it together with the callbacks.
        listPageAsync(ib, new GenericType<List<NotificationStateHistoryEntry>>() {
        }, onSuccess, onError);
    }

    /**
     * Same request as getNotificationStateHistoryAsync, so path and parameter changes must go into
     * both.
     */
    @Override
    public void getNotificationStateHistoryWithHeadersAsync(String notificationName,
                                                            Integer limit,
                                                            String page,
                                                            Consumer<WithHeaders<Page<NotificationStateHistoryEntry>>> onSuccess,
                                                            Consumer<Throwable> onError) {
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

        listPageWithHeadersAsync(ib, new GenericType<List<NotificationStateHistoryEntry>>() {
        }, onSuccess, onError);
    }

}
