/*
 * Non-blocking client for the fleet read endpoints. Each method derives a target from the
 * inherited base target, adds only the query parameters that are non-null, asks for JSON and logs
 * the GET with its full URI at debug level. It then hands the builder and the caller's callbacks
 * to an inherited helper. List calls go to fleetsFiltered or fleets and use listPageAsync or
 * listPageWithHeadersAsync with a generic list type. The single lookup goes to fleets/{fleet} and
 * uses getAsync or getWithHeadersAsync with Fleet.class. Apart from the static logger, the class
 * keeps no state of its own.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Fleet;

import java.net.URI;
import java.util.List;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FleetsAsyncClient extends RestAsyncClient implements FleetsAsync {
    private static final Logger log = LoggerFactory.getLogger(FleetsAsyncClient.class);

    public FleetsAsyncClient(String endpoint) {
        super(endpoint);
    }

    public FleetsAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public FleetsAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void fleetsFilteredGetAsync(
            Integer limit,
            String page,
            String name,
            Consumer<Page<Fleet>> onSuccess, Consumer<Throwable> onError
    ) {
        // All three filters are optional, so there is no null check here, and a call with every
        // argument null sends a bare GET to fleetsFiltered.
        WebTarget target = baseTarget
                .path("fleetsFiltered");

        // WebTarget is immutable, so each queryParam result must be reassigned to target or the
        // parameter is lost. For limit 10, page "p2" and a null name, the query becomes
        // ?limit=10&page=p2, with name left out entirely rather than sent empty.
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        if (name != null) {
            target = target.queryParam("name", name);
        }

        Invocation.Builder ib = target.request();

        ib.accept("application/json");

        log.debug("Client request: {} {}", "GET", target.getUri());

        // The anonymous GenericType subclass carries List<Fleet> past erasure. The helper is
        // handed a list type, while onSuccess receives a Page<Fleet>.
        listPageAsync(
                ib,
                new GenericType<List<Fleet>>() {},
                onSuccess, onError
        );
    }

    /**
     * Uses the same target and query rules as fleetsFilteredGetAsync and differs only in the
     * helper, so keep both methods in step.
     */
    @Override
    public void fleetsFilteredGetWithHeadersAsync(
            Integer limit,
            String page,
            String name,
            Consumer<WithHeaders<Page<Fleet>>> onSuccess, Consumer<Throwable> onError
    ) {
        WebTarget target = baseTarget
                .path("fleetsFiltered");

        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        if (name != null) {
            target = target.queryParam("name", name);
        }

        Invocation.Builder ib = target.request();

        ib.accept("application/json");

        log.debug("Client request: {} {}", "GET", target.getUri());

        listPageWithHeadersAsync(
                ib,
                new GenericType<List<Fleet>>() {},
                onSuccess, onError
        );
    }

    @Override
    public void fleetsFleetGetAsync(
            String fleet,
            Consumer<Fleet> onSuccess, Consumer<Throwable> onError
    ) {
        // Unlike the list calls, the single lookup needs its fleet because the value becomes a
        // path segment; null is thrown here rather than sent to onError.
        if (fleet == null) {
            throw new NullPointerException("fleet is required");
        }

        // For fleet "f1" the target ends in fleets/f1.
        WebTarget target = baseTarget
                .path("fleets")
                .path(fleet.toString());

        Invocation.Builder ib = target.request();

        ib.accept("application/json");

        log.debug("Client request: {} {}", "GET", target.getUri());

        // A plain Fleet.class is enough here because the result type is not generic.
        getAsync(
                ib,
                Fleet.class,
                onSuccess, onError
        );
    }

    @Override
    public void fleetsFleetGetWithHeadersAsync(
            String fleet,
            Consumer<WithHeaders<Fleet>> onSuccess, Consumer<Throwable> onError
    ) {
        if (fleet == null) {
            throw new NullPointerException("fleet is required");
        }

        WebTarget target = baseTarget
                .path("fleets")
                .path(fleet.toString());

        Invocation.Builder ib = target.request();

        ib.accept("application/json");

        log.debug("Client request: {} {}", "GET", target.getUri());

        getWithHeadersAsync(
                ib,
                Fleet.class,
                onSuccess, onError
        );
    }

    @Override
    public void fleetsGetAsync(
            Integer limit,
            String page,
            Consumer<Page<Fleet>> onSuccess, Consumer<Throwable> onError
    ) {
        // Uses the same fleets path as the single lookup but without a fleet segment, and takes
        // only limit and page as optional query parameters, with no name filter.
        WebTarget target = baseTarget
                .path("fleets");

        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }

        Invocation.Builder ib = target.request();

        ib.accept("application/json");

        log.debug("Client request: {} {}", "GET", target.getUri());

        listPageAsync(
                ib,
                new GenericType<List<Fleet>>() {},
                onSuccess, onError
        );
    }

    /**
     * Mirrors fleetsGetAsync and differs only in using listPageWithHeadersAsync, so the two
     * methods must change together.
     */
    @Override
    public void fleetsGetWithHeadersAsync(
            Integer limit,
            String page,
            Consumer<WithHeaders<Page<Fleet>>> onSuccess, Consumer<Throwable> onError
    ) {
        WebTarget target = baseTarget
                .path("fleets");

        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }

        Invocation.Builder ib = target.request();

        ib.accept("application/json");

        log.debug("Client request: {} {}", "GET", target.getUri());

        listPageWithHeadersAsync(
                ib,
                new GenericType<List<Fleet>>() {},
                onSuccess, onError
        );
    }
}
