/*
 * Sends metric requests to a REST service and returns each result to the caller directly. Each
 * method rejects a null body, builds a POST target under the inherited baseTarget, and adds only
 * non-null query parameters plus the optional opc-request-id header. It then requests JSON, logs
 * the URI and returns whatever the inherited RestClient helper yields. Each operation has a plain
 * form and a WithHeaders form that also exposes response headers. Apart from summarizeMetricsData,
 * each pair calls matching helpers, so changes must be kept in step across both forms.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.ListMetricsDetails;
import com.oracle.pic.telemetry.dianoga.model.MetricData;
import com.oracle.pic.telemetry.dianoga.model.PostMetricDataDetails;
import com.oracle.pic.telemetry.dianoga.model.PostMetricDataResponseDetails;
import com.oracle.pic.telemetry.dianoga.model.T2Metric;
import com.oracle.pic.telemetry.dianoga.model.T2SummarizeMetricsDataDetails;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each call builds a fresh target and builder; instances share only baseTarget and the static
 * logger.
 */
public class MonitoringClient extends RestClient implements Monitoring {

    /**
     * Logs the verb and full URI with query string at debug level; headers and body are not
     * logged.
     */
    private static final Logger log = LoggerFactory.getLogger(MonitoringClient.class);

    /**
     * Creates a new MonitoringClient.
     * @param endpoint The endpoint to use.
     */
    public MonitoringClient(String endpoint) {
        super(endpoint);
    }

    /**
     * Creates a new MonitoringClient.
     * @param config The HTTP client config to use.
     */
    public MonitoringClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * Creates a new MonitoringClient.
     * @param httpClient The HTTP client to use.
     * @param endpoint The endpoint to use.
     */
    public MonitoringClient(Client httpClient, URI endpoint) {
        // Lets the caller supply its own JAX-RS Client and endpoint, both passed straight to the
        // superclass.
        super(httpClient, endpoint);
    }
    
    /**
     * List all T2Metrics that match the passed in filters.
     */
    @Override
    public Page<T2Metric> listMetrics(String opcRequestId, String compartmentId,
                                      String page, Integer limit,
                                      Boolean compartmentIdInSubtree,
                                      ListMetricsDetails listMetricsDetails) {

        // A null body fails fast with NullPointerException before any request is built; all
        // filters and the request id may be null.
        if (listMetricsDetails == null) {
            throw new NullPointerException("listMetricsDetails is required");
        }

        // WebTarget calls return new instances, so every path and queryParam result is reassigned
        // and baseTarget is never changed.
        WebTarget target = baseTarget
                .path("metrics")
                .path("actions")
                .path("listMetrics");

        // Null filters are dropped from the URI; for example page "p2" with everything else null
        // gives listMetrics?page=p2.
        if (compartmentId != null) {
            target = target.queryParam("compartmentId",compartmentId);
        }

        if (page != null) {
            target = target.queryParam("page",page);
        }

        if (limit != null) {
            target = target.queryParam("limit",limit);
        }

        if (compartmentIdInSubtree != null) {
            target = target.queryParam("compartmentIdInSubtree",compartmentIdInSubtree);
        }

        // The builder takes the target as it is now, so every query parameter must already be
        // added.
        Invocation.Builder ib = target.request();
 
        // header updates the builder in place and needs no reassignment.
        if (opcRequestId != null) {
            ib.header("opc-request-id", opcRequestId);
        }

        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        // The GenericType subclass keeps the List<T2Metric> element type at runtime, so listPage
        // can read the JSON array and return it as a Page.
        return listPage(ib, "POST", listMetricsDetails, "application/json", new GenericType<List<T2Metric>>() {
        });
    }

    /**
     * List all T2Metrics that match the passed in filters.
     */
    @Override
    public WithHeaders<Page<T2Metric>> listMetricsWithHeaders(String opcRequestId, String compartmentId,
                                                           String page, Integer limit,
                                                           Boolean compartmentIdInSubtree,
                                                           ListMetricsDetails listMetricsDetails) {

        // Builds the same request as listMetrics; the only difference is that the returned Page
        // comes wrapped in WithHeaders.
        if (listMetricsDetails == null) {
            throw new NullPointerException("listMetricsDetails is required");
        }

        WebTarget target = baseTarget
                .path("metrics")
                .path("actions")
                .path("listMetrics");

        if (compartmentId != null) {
            target = target.queryParam("compartmentId",compartmentId);
        }

        if (page != null) {
            target = target.queryParam("page",page);
        }

        if (limit != null) {
            target = target.queryParam("limit",limit);
        }

        if (compartmentIdInSubtree != null) {
            target = target.queryParam("compartmentIdInSubtree",compartmentIdInSubtree);
        }

        Invocation.Builder ib = target.request();
 
        if (opcRequestId != null) {
            ib.header("opc-request-id", opcRequestId);
        }

        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        return listPageWithHeaders(ib, "POST", listMetricsDetails, "application/json", new GenericType<List<T2Metric>>() {
        });
    }

    /**
     * Posts metric data to the metrics endpoint.
     */
    @Override
    public PostMetricDataResponseDetails postMetricData(String opcRequestId,
                                 PostMetricDataDetails postMetricDataDetails) {

        // Posting data takes no query parameters, just the body, the optional request id and the
        // Accept header.
        if (postMetricDataDetails == null) {
            throw new NullPointerException("postMetricDataDetails is required");
        }

        // The target is the bare metrics collection, one level below baseTarget.
        WebTarget target = baseTarget
                .path("metrics");

        Invocation.Builder ib = target.request();
 
        if (opcRequestId != null) {
            ib.header("opc-request-id", opcRequestId);
        }

        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        // The response is a single non-generic object, so its Class is passed directly.
        return post(ib, postMetricDataDetails, "application/json", PostMetricDataResponseDetails.class);
    }

    /**
     * Posts metric data to the metrics endpoint.
     */
    @Override
    public WithHeaders<PostMetricDataResponseDetails> postMetricDataWithHeaders(String opcRequestId,
                                 PostMetricDataDetails postMetricDataDetails) {

        if (postMetricDataDetails == null) {
            throw new NullPointerException("postMetricDataDetails is required");
        }

        WebTarget target = baseTarget
                .path("metrics");

        Invocation.Builder ib = target.request();
 
        if (opcRequestId != null) {
            ib.header("opc-request-id", opcRequestId);
        }

        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        return postWithHeaders(ib, postMetricDataDetails, "application/json", PostMetricDataResponseDetails.class);
    }

    /**
     * For every T2Metric specified, aggregate the T2MetricPoints to return a set of
     * summary aggregations.
     */
    @Override
    public List<MetricData> summarizeMetricsData(String opcRequestId, String compartmentId,
                                          Boolean compartmentIdInSubtree,
                                          T2SummarizeMetricsDataDetails summarizeMetricsDataDetails) {

        // The body is required, as in the other operations; the compartment filters are optional.
        if (summarizeMetricsDataDetails == null) {
            throw new NullPointerException("summarizeMetricsDataDetails is required");
        }

        WebTarget target = baseTarget
                .path("metrics")
                .path("actions")
                .path("summarizeMetricsData");

        // Only compartment filters apply here; no paging, so the result is a complete List rather
        // than a Page.
        if (compartmentId != null) {
            target = target.queryParam("compartmentId",compartmentId);
        }

        if (compartmentIdInSubtree != null) {
            target = target.queryParam("compartmentIdInSubtree",compartmentIdInSubtree);
        }

        Invocation.Builder ib = target.request();
 
        if (opcRequestId != null) {
            ib.header("opc-request-id", opcRequestId);
        }

        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        // The response is read as a MetricData array and wrapped with Arrays.asList, so the
        // returned list has fixed size and cannot be added to or removed from; an empty JSON array
        // gives an empty list.
        return Arrays.asList(post(ib, summarizeMetricsDataDetails, "application/json", MetricData[].class));
    }

    /**
     * For every T2Metric specified, aggregate the T2MetricPoints to return a set of
     * summary aggregations.
     */
    @Override
    public WithHeaders<List<MetricData>> summarizeMetricsDataWithHeaders(String opcRequestId,
                                                                              String compartmentId,
                                                                              Boolean compartmentIdInSubtree,
                                          T2SummarizeMetricsDataDetails summarizeMetricsDataDetails) {

        if (summarizeMetricsDataDetails == null) {
            throw new NullPointerException("summarizeMetricsDataDetails is required");
        }

        WebTarget target = baseTarget
                .path("metrics")
                .path("actions")
                .path("summarizeMetricsData");

        if (compartmentId != null) {
            target = target.queryParam("compartmentId",compartmentId);
        }

        if (compartmentIdInSubtree != null) {
            target = target.queryParam("compartmentIdInSubtree",compartmentIdInSubtree);
        }

        Invocation.Builder ib = target.request();
 
        if (opcRequestId != null) {
            ib.header("opc-request-id", opcRequestId);
        }

        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        // Unlike summarizeMetricsData, this form uses the list helper with a GenericType instead
        // of an array, and returns the list together with the response headers.
        return listWithHeaders(ib, "POST", summarizeMetricsDataDetails, "application/json", new GenericType<List<MetricData>>() {
        });
    }
}
