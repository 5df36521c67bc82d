/*
 * Sends metric requests to a REST service without blocking the caller, using callbacks. Each
 * method first checks that its request body is present. It then builds a POST target under the
 * inherited baseTarget, adds only the non-null query parameters and the optional opc-request-id
 * header, and asks for JSON. Finally it logs the URI and hands the builder, body and callbacks to
 * an inherited RestAsyncClient helper. Every operation has two forms that build identical
 * requests: one passes only the parsed body to onSuccess, and the WithHeaders form also carries
 * the response headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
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
import java.util.List;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each call builds its own WebTarget and Invocation.Builder, so calls share nothing but the
 * inherited baseTarget and the static logger.
 */
public class MonitoringAsyncClient extends RestAsyncClient implements MonitoringAsync {

    /**
     * The logger is shared by all instances; its debug lines record the verb and the full URI with
     * query string, but not headers or body.
     */
    private static final Logger log = LoggerFactory.getLogger(MonitoringAsyncClient.class);

    /**
     * Creates a new MonitoringAsyncClient.
     * @param endpoint The endpoint to use.
     */
    public MonitoringAsyncClient(String endpoint) {
        super(endpoint);
    }

    /**
     * Creates a new MonitoringAsyncClient.
     * @param config The HTTP client config to use.
     */
    public MonitoringAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * Creates a new MonitoringAsyncClient.
     * @param httpClient The HTTP client to use.
     * @param endpoint The endpoint to use.
     */
    public MonitoringAsyncClient(Client httpClient, URI endpoint) {
        // Lets the caller supply an already configured JAX-RS Client; the endpoint is passed to
        // the superclass unchanged.
        super(httpClient, endpoint);
    }
    
    /**
     * List all T2Metrics that match the passed in filters.
     */
    @Override
    public void listMetricsAsync(String opcRequestId, String compartmentId,
                                 String page, Integer limit,
                                 Boolean compartmentIdInSubtree,
                                 ListMetricsDetails listMetricsDetails,
                                 Consumer<Page<T2Metric>> onSuccess,
                                 Consumer<Throwable> onError) {

        // The body is checked before any request is built, so a null body throws straight to the
        // caller instead of reaching onError; every other argument may be null.
        if (listMetricsDetails == null) {
            throw new NullPointerException("listMetricsDetails is required");
        }

        // WebTarget is immutable, so each path and queryParam call returns a new target that must
        // be reassigned; baseTarget itself stays untouched for the next call. The three segments
        // give .../metrics/actions/listMetrics.
        WebTarget target = baseTarget
                .path("metrics")
                .path("actions")
                .path("listMetrics");

        // A null filter is left out of the query string entirely; for example compartmentId "c1"
        // and limit 25 with the rest null gives listMetrics?compartmentId=c1&limit=25, in the
        // order the parameters are added here.
        if (compartmentId != null) {
            target = target.queryParam("compartmentId",compartmentId);
        }

        // The page value is sent exactly as given; nothing here parses or checks it.
        if (page != null) {
            target = target.queryParam("page",page);
        }

        if (limit != null) {
            target = target.queryParam("limit",limit);
        }

        if (compartmentIdInSubtree != null) {
            target = target.queryParam("compartmentIdInSubtree",compartmentIdInSubtree);
        }

        // All query parameters must be added before request() is called, because the builder is
        // made from the target as it stands at this point.
        Invocation.Builder ib = target.request();
 
        // header changes the builder in place, so unlike the WebTarget calls above no reassignment
        // is needed.
        if (opcRequestId != null) {
            ib.header("opc-request-id", opcRequestId);
        }

        // This sets only the Accept header; the body's content type is passed separately as the
        // fourth helper argument.
        ib.accept("application/json");

        // The verb is logged as a literal, so it must be kept in step with the "POST" passed to
        // the helper below.
        log.debug("Client request: {} {}", "POST", target.getUri());
        // The anonymous GenericType subclass keeps List<T2Metric> at runtime despite erasure, so
        // the helper can read a JSON array as T2Metric items; the empty braces are what create
        // that subclass.
        listPageAsync(ib, "POST", listMetricsDetails, "application/json", new GenericType<List<T2Metric>>() {
        }, onSuccess, onError);
    }

    /**
     * List all T2Metrics that match the passed in filters.
     */
    @Override
    public void listMetricsWithHeadersAsync(String opcRequestId, String compartmentId,
                                 String page, Integer limit,
                                 Boolean compartmentIdInSubtree,
                                 ListMetricsDetails listMetricsDetails,
                                 Consumer<WithHeaders<Page<T2Metric>>> onSuccess,
                                 Consumer<Throwable> onError) {

        // Builds exactly the same request as listMetricsAsync, so any change to paths, parameters
        // or headers must be made in both.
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
        // Only the helper differs from listMetricsAsync: the Page reaches onSuccess wrapped in
        // WithHeaders.
        listPageWithHeadersAsync(ib, "POST", listMetricsDetails, "application/json", new GenericType<List<T2Metric>>() {
        }, onSuccess, onError);
    }

    /**
     * Posts metric data to the metrics endpoint.
     */
    @Override
    public void postMetricDataAsync(String opcRequestId,
                                 PostMetricDataDetails postMetricDataDetails,
                                 Consumer<PostMetricDataResponseDetails> onSuccess,
                                 Consumer<Throwable> onError) {

        // Posting data takes no query parameters; only the body, the optional request id and the
        // Accept header shape the call.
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
        // The response is a single non-generic object, so its Class is passed directly instead of
        // a GenericType.
        postAsync(ib, postMetricDataDetails, "application/json", PostMetricDataResponseDetails.class, onSuccess, onError);
    }

    /**
     * Posts metric data to the metrics endpoint.
     */
    @Override
    public void postMetricDataWithHeadersAsync(String opcRequestId,
                                 PostMetricDataDetails postMetricDataDetails,
                                 Consumer<WithHeaders<PostMetricDataResponseDetails>> onSuccess,
                                 Consumer<Throwable> onError) {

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
        postWithHeadersAsync(ib, postMetricDataDetails, "application/json", PostMetricDataResponseDetails.class, onSuccess, onError);
    }

    /**
     * For every T2Metric specified, aggregate the T2MetricPoints to return a set of
     * summary aggregations.
     */
    @Override
    public void summarizeMetricsDataAsync(String opcRequestId, String compartmentId,
                                          Boolean compartmentIdInSubtree,
                                          T2SummarizeMetricsDataDetails summarizeMetricsDataDetails,
                                          Consumer<List<MetricData>> onSuccess,
                                          Consumer<Throwable> onError) {

        // Like the listing calls, the body is required and checked before anything else.
        if (summarizeMetricsDataDetails == null) {
            throw new NullPointerException("summarizeMetricsDataDetails is required");
        }

        WebTarget target = baseTarget
                .path("metrics")
                .path("actions")
                .path("summarizeMetricsData");

        // Only the two compartment filters apply here; there is no page or limit, so the result is
        // a plain List rather than a Page.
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
        // The list helper with GenericType<List<MetricData>> reads the JSON array into MetricData
        // items for onSuccess.
        listAsync(ib, "POST", summarizeMetricsDataDetails, "application/json", new GenericType<List<MetricData>>() {
        }, onSuccess, onError);
    }

    /**
     * For every T2Metric specified, aggregate the T2MetricPoints to return a set of
     * summary aggregations.
     */
    @Override
    public void summarizeMetricsDataWithHeadersAsync(String opcRequestId, String compartmentId,
                                          Boolean compartmentIdInSubtree,
                                          T2SummarizeMetricsDataDetails summarizeMetricsDataDetails,
                                          Consumer<WithHeaders<List<MetricData>>> onSuccess,
                                          Consumer<Throwable> onError) {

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
        // Same request as summarizeMetricsDataAsync; only the result arrives wrapped in
        // WithHeaders.
        listWithHeadersAsync(ib, "POST", summarizeMetricsDataDetails, "application/json", new GenericType<List<MetricData>>() {
        }, onSuccess, onError);
    }
}
