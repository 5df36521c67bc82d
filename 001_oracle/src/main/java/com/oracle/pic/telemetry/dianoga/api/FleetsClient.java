package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Fleet;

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
 * Blocking client for the fleet endpoints. Every method builds a GET from baseTarget and hands it
 * to an inherited RestClient helper. Each plain method has a WithHeaders twin that builds the
 * identical request, so any change to a path or parameter must be made in both.
 */
public class FleetsClient extends RestClient implements Fleets {

    /**
     * Creates a new FleetsClient from an endpoint URL, an OracleHttpClientConfig instance,
     * or an HTTP client and an endpoint URI.
     */
    public FleetsClient(String endpoint) {
        super(endpoint);
    }

    /**
     * Use this constructor when connection settings come from an OracleHttpClientConfig rather
     * than a bare endpoint.
     */
    public FleetsClient(OracleHttpClientConfig config) {
        super(config);
    }

    public FleetsClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    /**
     * Lists the fleets matching the specified name.
     *
     * @param limit For list pagination. The maximum number of records to return in a single page.
     *
     * @param page For list pagination. The page to fetch.
     *
     * @param name The name of the fleet to match.
     *
     * @return A page of Fleet instances.
     */
    @Override
    public Page<Fleet> fleetsFilteredGet(Integer limit, String page, String name) {
        // Build the request
        WebTarget target = baseTarget
            .path("fleetsFiltered");

        // WebTarget is immutable, so each queryParam result must be assigned back to target or the
        // parameter is lost. A null argument leaves the parameter out of the query string
        // entirely. limit is not range-checked, so 0 or a negative value is sent as given.
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        if (name != null) {
            // With a null name the request goes to fleetsFiltered with no name parameter at all.
            target = target.queryParam("name", name);
        }

        // The URI logged below includes every query value added above, such as name and page.
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // Send the request and process the response
        log.debug("Client request: {} {}", "GET", target.getUri());

        // The anonymous GenericType subclass keeps List<Fleet> available at runtime, which type
        // erasure would otherwise lose.
        return listPage(ib, new GenericType<List<Fleet>>() {});
    }

    /**
     * Builds the same request as fleetsFilteredGet; only the response handling differs, via
     * listPageWithHeaders.
     */
    @Override
    public WithHeaders<Page<Fleet>> fleetsFilteredGetWithHeaders(Integer limit, String page, String name) {
        // Build the request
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
        ib.accept(MediaType.APPLICATION_JSON);

        // Send the request and process the response
        log.debug("Client request: {} {}", "GET", target.getUri());

        return listPageWithHeaders(ib, new GenericType<List<Fleet>>() {});
    }

    /**
     * Gets an individual fleet by ID.
     *
     * @param fleet ID of the fleet.
     *
     * @return Instance of Fleet.
     */
    @Override
    public Fleet fleetsFleetGet(String fleet) {
        // Only null is rejected, and it is rejected before the target is built, so nothing is sent
        // or logged. Other values are appended under fleets unchecked.
        if (fleet == null) {
            throw new NullPointerException("fleet is required");
        }
        // Build the request
        WebTarget target = baseTarget
            .path("fleets")
            .path(fleet.toString());

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // Send the request and process the response
        log.debug("Client request: {} {}", "GET", target.getUri());

        return get(ib, Fleet.class);
    }

    /**
     * Builds the same request as fleetsFleetGet; only the response handling differs, via
     * getWithHeaders.
     */
    @Override
    public WithHeaders<Fleet> fleetsFleetGetWithHeaders(String fleet) {
        if (fleet == null) {
            throw new NullPointerException("fleet is required");
        }
        // Build the request
        WebTarget target = baseTarget
            .path("fleets")
            .path(fleet.toString());

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // Send the request and process the response
        log.debug("Client request: {} {}", "GET", target.getUri());

        return getWithHeaders(ib, Fleet.class);
    }

    /**
     * Lists the fleets.
     *
     * @param limit For list pagination. The maximum number of records to return in a single page.
     *
     * @param page For list pagination. The page to fetch.
     *
     * @return A page of Fleet instances.
     */
    @Override
    public Page<Fleet> fleetsGet(Integer limit, String page) {
        // Build the request
        WebTarget target = baseTarget
            .path("fleets");

        // Unfiltered listing on the same fleets path that fleetsFleetGet extends with an ID. Null
        // limit or page is omitted from the query.
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // Send the request and process the response
        log.debug("Client request: {} {}", "GET", target.getUri());

        return listPage(ib, new GenericType<List<Fleet>>() {});
    }

    /**
     * Builds the same request as fleetsGet; only the response handling differs, via
     * listPageWithHeaders.
     */
    @Override
    public WithHeaders<Page<Fleet>> fleetsGetWithHeaders(Integer limit, String page) {
        // Build the request
        WebTarget target = baseTarget
            .path("fleets");

        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }

        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // Send the request and process the response
        log.debug("Client request: {} {}", "GET", target.getUri());

        return listPageWithHeaders(ib, new GenericType<List<Fleet>>() {});
    }

    private static final Logger log = LoggerFactory.getLogger(FleetsClient.class);
}
