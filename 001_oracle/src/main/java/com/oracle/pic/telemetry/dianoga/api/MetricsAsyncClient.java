/*
 * Implements MetricsAsync over JAX-RS. Each method builds a WebTarget from the inherited
 * baseTarget, asks for an application/json reply, logs the HTTP method and full URI at debug
 * level, and passes the request builder to a RestAsyncClient helper that delivers the result to
 * the caller's callbacks. The delete calls POST a request body to metricnames/deleteSingle. The
 * list calls GET metricnames with optional query filters. The class keeps no state of its own
 * beyond its static logger.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.DeleteSingleMetricNameRequest;
import com.oracle.pic.telemetry.dianoga.model.DeleteSingleMetricNameResponse;
import com.oracle.pic.telemetry.dianoga.model.MetricName;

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
 * Argument checks and request building run on the calling thread, before the superclass helper is
 * reached.
 */
public class MetricsAsyncClient extends RestAsyncClient implements MetricsAsync {
    private static final Logger log = LoggerFactory.getLogger(MetricsAsyncClient.class);

    /**
     * All three constructors hand their arguments unchanged to the matching RestAsyncClient
     * constructor and add nothing.
     */
    public MetricsAsyncClient(String endpoint) {
        super(endpoint);
    }

    public MetricsAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public MetricsAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void metricnamesDeleteSinglePostAsync(
            DeleteSingleMetricNameRequest deleteSingleMetricNameRequest,
            Consumer<DeleteSingleMetricNameResponse> onSuccess, Consumer<Throwable> onError) {
        // A null request is thrown back to the caller as a NullPointerException before any target
        // is built, so onError is not called in that case.
        if (deleteSingleMetricNameRequest == null) {
            throw new NullPointerException("deleteSingleMetricNameRequest is required");
        }

        // Each path call appends one segment, giving metricnames/deleteSingle beneath the base
        // target.
        WebTarget target = baseTarget.path("metricnames").path("deleteSingle");
        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        // The URI is passed as a placeholder argument, so its text is only rendered when debug
        // logging is enabled.
        log.debug("Client request: {} {}", "POST", target.getUri());

        // The request object is sent as an application/json body, and
        // DeleteSingleMetricNameResponse.class names the type the reply is read into before it
        // reaches onSuccess.
        postAsync(ib, deleteSingleMetricNameRequest, "application/json", DeleteSingleMetricNameResponse.class,
                onSuccess, onError);
    }

    @Override
    public void metricnamesDeleteSinglePostWithHeadersAsync(
            DeleteSingleMetricNameRequest deleteSingleMetricNameRequest,
            Consumer<WithHeaders<DeleteSingleMetricNameResponse>> onSuccess, Consumer<Throwable> onError) {
        // Same null guard and target as metricnamesDeleteSinglePostAsync; only the helper called
        // at the end differs.
        if (deleteSingleMetricNameRequest == null) {
            throw new NullPointerException("deleteSingleMetricNameRequest is required");
        }

        WebTarget target = baseTarget.path("metricnames").path("deleteSingle");
        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "POST", target.getUri());

        // postWithHeadersAsync gives onSuccess a WithHeaders holding the parsed response together
        // with the response headers.
        postWithHeadersAsync(ib, deleteSingleMetricNameRequest, "application/json", DeleteSingleMetricNameResponse.class,
                onSuccess, onError);
    }

    @Override
    public void metricnamesGetAsync(Integer limit, String page, String name, String hostname, String service,
                                    String project, String fleet, String availabilityDomain, String region,
                                    String faultDomain, Integer granularity, String metricId,
                                    Consumer<Page<MetricName>> onSuccess, Consumer<Throwable> onError) {
        // No argument is required here; every filter is optional. Each non-null value adds one
        // query parameter, and because queryParam returns a new WebTarget the result must be
        // reassigned each time. Parameters follow the fixed order of these checks: with page="p2"
        // and granularity=60 and the rest null, the URI ends in
        // metricnames?page=p2&granularity=60.
        WebTarget target = baseTarget.path("metricnames");
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        if (name != null) {
            target = target.queryParam("name", name);
        }
        if (hostname != null) {
            target = target.queryParam("hostname", hostname);
        }
        if (service != null) {
            target = target.queryParam("service", service);
        }
        if (project != null) {
            target = target.queryParam("project", project);
        }
        if (fleet != null) {
            target = target.queryParam("fleet", fleet);
        }
        if (availabilityDomain != null) {
            target = target.queryParam("availabilityDomain", availabilityDomain);
        }
        if (region != null) {
            target = target.queryParam("region", region);
        }
        if (faultDomain != null) {
            target = target.queryParam("faultDomain", faultDomain);
        }
        if (granularity != null) {
            target = target.queryParam("granularity", granularity);
        }
        if (metricId != null) {
            target = target.queryParam("metricId", metricId);
        }

        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        // The anonymous subclass with empty braces keeps List<MetricName> as a runtime type
        // despite erasure, so the helper can read the JSON array into MetricName items;
        // listPageAsync then passes a Page to onSuccess.
        listPageAsync(ib, new GenericType<List<MetricName>>() {
        }, onSuccess, onError);
    }

    @Override
    public void metricnamesGetWithHeadersAsync(Integer limit, String page, String name, String hostname, String service,
                                               String project, String fleet, String availabilityDomain, String region,
                                               String faultDomain, Integer granularity, String metricId,
                                               Consumer<WithHeaders<Page<MetricName>>> onSuccess, Consumer<Throwable> onError) {
        // Builds exactly the same target as metricnamesGetAsync, so a change to the filters must
        // be made in both methods.
        WebTarget target = baseTarget.path("metricnames");
        if (limit != null) {
            target = target.queryParam("limit", limit);
        }
        if (page != null) {
            target = target.queryParam("page", page);
        }
        if (name != null) {
            target = target.queryParam("name", name);
        }
        if (hostname != null) {
            target = target.queryParam("hostname", hostname);
        }
        if (service != null) {
            target = target.queryParam("service", service);
        }
        if (project != null) {
            target = target.queryParam("project", project);
        }
        if (fleet != null) {
            target = target.queryParam("fleet", fleet);
        }
        if (availabilityDomain != null) {
            target = target.queryParam("availabilityDomain", availabilityDomain);
        }
        if (region != null) {
            target = target.queryParam("region", region);
        }
        if (faultDomain != null) {
            target = target.queryParam("faultDomain", faultDomain);
        }
        if (granularity != null) {
            target = target.queryParam("granularity", granularity);
        }
        if (metricId != null) {
            target = target.queryParam("metricId", metricId);
        }

        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        // listPageWithHeadersAsync passes onSuccess the page wrapped with the response headers.
        listPageWithHeadersAsync(ib, new GenericType<List<MetricName>>() {
        }, onSuccess, onError);
    }

}
