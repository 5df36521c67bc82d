/*
 * Blocking implementation of Metrics over JAX-RS. Each method builds a WebTarget from the
 * inherited baseTarget, asks for an application/json reply, logs the method and full URI at debug
 * level, and returns what a RestClient helper (post, postWithHeaders, listPage or
 * listPageWithHeaders) produces. Deletion POSTs a request object to metricnames/deleteSingle, and
 * listing GETs metricnames with each non-null filter as a query parameter. Its methods mirror
 * MetricsAsyncClient step for step, except that results are returned rather than passed to
 * callbacks.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.DeleteSingleMetricNameRequest;
import com.oracle.pic.telemetry.dianoga.model.DeleteSingleMetricNameResponse;
import com.oracle.pic.telemetry.dianoga.model.MetricName;

import java.net.URI;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of Metrics.
 */
public class MetricsClient extends RestClient implements Metrics {
    /**
     * Static and shared by all instances; it only records outgoing request lines at debug level.
     */
    private static final Logger log = LoggerFactory.getLogger(MetricsClient.class);

    /**
     * Each constructor forwards its argument unchanged to the matching RestClient constructor.
     */
    public MetricsClient(String endpoint) {
        super(endpoint);
    }

    public MetricsClient(OracleHttpClientConfig config) {
        super(config);
    }

    public MetricsClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public DeleteSingleMetricNameResponse metricnamesDeleteSinglePost(
        DeleteSingleMetricNameRequest deleteSingleMetricNameRequest) {
        // A null request fails fast with NullPointerException before any target is built or any
        // request is sent.
        if (deleteSingleMetricNameRequest == null) {
            throw new NullPointerException("deleteSingleMetricNameRequest is required");
        }

        // Two path calls append two segments, giving metricnames/deleteSingle beneath the base
        // target.
        WebTarget target = baseTarget.path("metricnames").path("deleteSingle");
        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        // The URI is a placeholder argument, so its text form is only produced when debug logging
        // is enabled.
        log.debug("Client request: {} {}", "POST", target.getUri());

        // Nothing here catches failures, so an error from the HTTP exchange reaches the caller as
        // whatever post throws. Otherwise the reply is read as a DeleteSingleMetricNameResponse
        // and returned.
        return post(ib, deleteSingleMetricNameRequest, "application/json", DeleteSingleMetricNameResponse.class);
    }

    @Override
    public WithHeaders<DeleteSingleMetricNameResponse> metricnamesDeleteSinglePostWithHeaders(
        DeleteSingleMetricNameRequest deleteSingleMetricNameRequest) {
        // Same guard and target as metricnamesDeleteSinglePost; only the helper differs, so the
        // two methods must be kept in step.
        if (deleteSingleMetricNameRequest == null) {
            throw new NullPointerException("deleteSingleMetricNameRequest is required");
        }

        WebTarget target = baseTarget.path("metricnames").path("deleteSingle");
        Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "POST", target.getUri());

        // postWithHeaders returns the parsed response together with the response headers.
        return postWithHeaders(ib, deleteSingleMetricNameRequest, "application/json",
            DeleteSingleMetricNameResponse.class);
    }

    @Override
    public Page<MetricName> metricnamesGet(
        Integer limit,
        String page,
        String name,
        String hostname,
        String service,
        String project,
        String fleet,
        String availabilityDomain,
        String region,
        String faultDomain,
        Integer granularity,
        String metricId) {
        // queryParam returns a new WebTarget, so each added filter must be reassigned to target.
        // Null arguments are skipped entirely. With limit=5 and region="r1" the request becomes
        // metricnames?limit=5&region=r1.
        WebTarget target = baseTarget.path("metricnames");
        // Every argument may be null; a call with all twelve null sends a bare GET to metricnames.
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

        // The empty-bodied anonymous GenericType keeps List<MetricName> available at run time
        // despite erasure, which lets listPage read the JSON array into MetricName items before
        // wrapping them in a Page.
        return listPage(ib, new GenericType<List<MetricName>>() {
        });
    }

    @Override
    public WithHeaders<Page<MetricName>> metricnamesGetWithHeaders(
            Integer limit,
            String page,
            String name,
            String hostname,
            String service,
            String project,
            String fleet,
            String availabilityDomain,
            String region,
            String faultDomain,
            Integer granularity,
            String metricId) {
        // Repeats the filter chain of metricnamesGet check for check, so both must change together
        // to keep the query names and their order the same.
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

        // listPageWithHeaders yields the page plus the response headers instead of the page alone.
        return listPageWithHeaders(ib, new GenericType<List<MetricName>>() {
        });
    }

}
