/*
 * Sends metric summary queries to a REST service without blocking, posting a
 * SummarizeMetricsDataDetails body as JSON to the "query" path beneath the base target that
 * RestAsyncClient supplies. Both methods check the request, build the same target and JSON accept
 * header, and log the call at debug level. They then hand the rest to the inherited list helpers,
 * which report a List<MetricData>, or the list wrapped with headers, through the given callbacks.
 * The constructors only forward an endpoint, a config or a ready JAX-RS Client to the superclass.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.MetricData;
import com.oracle.pic.telemetry.dianoga.model.SummarizeMetricsDataDetails;

import java.net.URI;
import java.util.List;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryAsyncClient extends RestAsyncClient implements QueryAsync {

    private static final Logger log = LoggerFactory.getLogger(QueryAsyncClient.class);

    public QueryAsyncClient(String endpoint) {
        super(endpoint);
    }

    public QueryAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public QueryAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public void summarizeMetricsDataAsync(SummarizeMetricsDataDetails summarizeMetricsDataDetails, Consumer<List<MetricData>> onSuccess, Consumer<Throwable> onError) {
        // The null check throws on the caller's thread before any request is built, so a missing
        // body is never reported through onError.
        if(summarizeMetricsDataDetails == null) {
            throw new NullPointerException("summarizeMetricsDataDetails is required");
        }

        WebTarget target = baseTarget.path("query");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        // The anonymous GenericType subclass keeps the List<MetricData> element type at runtime
        // despite erasure, so the JSON array can be read into MetricData objects.
        listAsync(ib, "POST", summarizeMetricsDataDetails, "application/json", new GenericType<List<MetricData>>() {}, onSuccess, onError);
    }

    @Override
    public void summarizeMetricsDataWithHeadersAsync(SummarizeMetricsDataDetails summarizeMetricsDataDetails, Consumer<WithHeaders<List<MetricData>>> onSuccess, Consumer<Throwable> onError) {
        if(summarizeMetricsDataDetails == null) {
            throw new NullPointerException("summarizeMetricsDataDetails is required");
        }

        WebTarget target = baseTarget.path("query");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        // This is the same call as the plain variant, except that onSuccess receives the list
        // wrapped together with the response headers.
        listWithHeadersAsync(ib, "POST", summarizeMetricsDataDetails, "application/json", new GenericType<List<MetricData>>() {}, onSuccess, onError);
    }
}
