/*
 * Implements the asynchronous alarm history lookups as HTTP GETs under alarms/{alarmId}/history,
 * starting from the base target inherited from RestAsyncClient. Each method checks its required
 * ids, builds the path and any non-null query parameters, asks for JSON, and logs the URI at debug
 * level. It then passes the builder and the caller's onSuccess and onError consumers to an
 * inherited async helper and returns void. A null required id throws at once on the calling
 * thread, before any request is built and without going through onError.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.telemetry.dianoga.model.AlarmHistory;
import com.oracle.pic.telemetry.dianoga.model.PaginationTokenResponse;

import java.net.URI;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client implementation for the Alarms Status History service.
 */
public class AlarmsHistoryAsyncClient extends RestAsyncClient implements AlarmsHistoryAsync {

    /**
     * One logger is shared by all instances and is used only for debug lines describing each
     * outgoing request.
     */
    private static final Logger log = LoggerFactory.getLogger(AlarmsHistoryAsyncClient.class);

    /**
     * Create a client that talks to the specified endpoint.
     *
     * @param endpoint Endpoint to talk to, e.g. "https://host:port".
     */
    public AlarmsHistoryAsyncClient(String endpoint) {
        super(endpoint);
    }

    /**
     * Create a client from the specified {@link OracleHttpClientConfig}.
     *
     * @param config HTTP client configuration to use.
     */
    public AlarmsHistoryAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * Create a client that talks to the specified endpoint.
     *
     * @param httpClient JAX-RS Client instance to use.
     * @param endpoint   Endpoint to talk to.
     */
    public AlarmsHistoryAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }


    /**
     * Fetches one history entry at alarms/{alarmId}/history/{alarmHistoryId}, so "a1" and "h7"
     * give base/alarms/a1/history/h7. The entry is decoded as AlarmHistory.
     */
    @Override
    public void alarmsAlarmIdHistoryAlarmHistoryIdGetAsync(
        String alarmId,
        String alarmHistoryId,
        Consumer<AlarmHistory> onSuccess,
        Consumer<Throwable> onError) {

        // These checks throw straight to the caller instead of invoking onError, so callers must
        // handle NullPointerException as well as the error callback. alarmId is checked first, so
        // when both ids are null the message names it.
        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }

        if (alarmHistoryId == null) {
            throw new NullPointerException("alarmHistoryId is required");
        }

        // Each path() call returns a new immutable WebTarget, so baseTarget is left unchanged for
        // other calls.
        WebTarget target = baseTarget.path("alarms")
            .path(alarmId.toString())
            .path("history")
            .path(alarmHistoryId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "GET", target.getUri());
        // The method has no return value, so the decoded AlarmHistory can reach the caller only
        // through the consumers given to getAsync.
        getAsync(ib, AlarmHistory.class, onSuccess, onError);
    }

    /**
     * Builds the same request as the plain history-id lookup. getWithHeadersAsync passes the
     * AlarmHistory and the response headers together to onSuccess.
     */
    @Override
    public void alarmsAlarmIdHistoryAlarmHistoryIdGetWithHeadersAsync(
        String alarmId,
        String alarmHistoryId,
        Consumer<com.oracle.pic.commons.client.model.WithHeaders<AlarmHistory>> onSuccess,
        Consumer<Throwable> onError) {

        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }

        if (alarmHistoryId == null) {
            throw new NullPointerException("alarmHistoryId is required");
        }

        WebTarget target = baseTarget.path("alarms")
            .path(alarmId.toString())
            .path("history")
            .path(alarmHistoryId.toString());
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "GET", target.getUri());
        getWithHeadersAsync(ib, AlarmHistory.class, onSuccess, onError);
    }

    /**
     * Lists the history of one alarm at alarms/{alarmId}/history. limit, page, status, from and to
     * are all optional and are left out when null. from and to are sent as raw strings with no
     * format check here, so limit 5 with from "x" gives history?limit=5&from=x.
     */
    @Override
    public void alarmsAlarmIdHistoryGetAsync(
        String alarmId,
        Integer limit,
        String page,
        String status,
        String from,
        String to,
        Consumer<com.oracle.pic.commons.client.model.Page<AlarmHistory>> onSuccess,
        Consumer<Throwable> onError) {

        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }

        WebTarget target = baseTarget.path("alarms")
            .path(alarmId.toString())
            .path("history");
        if (limit != null) {
            // queryParam returns a new target, so each optional parameter must be assigned back to
            // target or it is lost.
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        if (status != null) {
            target = target.queryParam("status", status);
        }
        if (from != null) {
            target = target.queryParam("from", from);
        }
        if (to != null) {
            target = target.queryParam("to", to);
        }


        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "GET", target.getUri());
        // The anonymous GenericType keeps List<AlarmHistory> as a runtime type, so the async
        // helper can decode the JSON array into a Page.
        listPageAsync(ib, new GenericType<java.util.List<AlarmHistory>>() {}, onSuccess, onError);
    }

    /**
     * Builds the same request as alarmsAlarmIdHistoryGetAsync. The Page reaches onSuccess wrapped
     * together with the response headers.
     */
    @Override
    public void alarmsAlarmIdHistoryGetWithHeadersAsync(
        String alarmId,
        Integer limit,
        String page,
        String status,
        String from,
        String to,
        Consumer<com.oracle.pic.commons.client.model.WithHeaders<com.oracle.pic.commons.client.model.Page<AlarmHistory>>> onSuccess,
        Consumer<Throwable> onError) {

        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }

        WebTarget target = baseTarget.path("alarms")
            .path(alarmId.toString())
            .path("history");
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        if (status != null) {
            target = target.queryParam("status", status);
        }
        if (from != null) {
            target = target.queryParam("from", from);
        }
        if (to != null) {
            target = target.queryParam("to", to);
        }


        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "GET", target.getUri());
        listPageWithHeadersAsync(ib, new GenericType<java.util.List<AlarmHistory>>() {}, onSuccess, onError);
    }

    /**
     * Requests pagination tokens at alarms/{alarmId}/history/paginationTokens. Unlike the listing,
     * the page size is sent as pageSize, a String, and there are no limit or page parameters. The
     * reply is a single PaginationTokenResponse, so getAsync is used rather than listPageAsync.
     */
    @Override
    public void alarmsAlarmIdHistoryPaginationTokensGetAsync(
        String alarmId,
        String status,
        String from,
        String to,
        String pageSize,
        Consumer<PaginationTokenResponse> onSuccess,
        Consumer<Throwable> onError) {

        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }

        WebTarget target = baseTarget.path("alarms")
            .path(alarmId.toString())
            .path("history")
            .path("paginationTokens");
        if (status != null) {
            target = target.queryParam("status", status);
        }
        if (from != null) {
            target = target.queryParam("from", from);
        }
        if (to != null) {
            target = target.queryParam("to", to);
        }
        if (pageSize != null) {
            target = target.queryParam("pageSize", pageSize);
        }


        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "GET", target.getUri());
        getAsync(ib, PaginationTokenResponse.class, onSuccess, onError);
    }

    /**
     * Builds the same token request as alarmsAlarmIdHistoryPaginationTokensGetAsync.
     * getWithHeadersAsync passes the PaginationTokenResponse and the response headers to
     * onSuccess.
     */
    @Override
    public void alarmsAlarmIdHistoryPaginationTokensGetWithHeadersAsync(
        String alarmId,
        String status,
        String from,
        String to,
        String pageSize,
        Consumer<com.oracle.pic.commons.client.model.WithHeaders<PaginationTokenResponse>> onSuccess,
        Consumer<Throwable> onError) {

        if (alarmId == null) {
            throw new NullPointerException("alarmId is required");
        }

        WebTarget target = baseTarget.path("alarms")
            .path(alarmId.toString())
            .path("history")
            .path("paginationTokens");
        if (status != null) {
            target = target.queryParam("status", status);
        }
        if (from != null) {
            target = target.queryParam("from", from);
        }
        if (to != null) {
            target = target.queryParam("to", to);
        }
        if (pageSize != null) {
            target = target.queryParam("pageSize", pageSize);
        }


        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "GET", target.getUri());
        getWithHeadersAsync(ib, PaginationTokenResponse.class, onSuccess, onError);
    }
}
