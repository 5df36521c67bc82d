/*
 * Blocking counterpart of the async query client: it posts a SummarizeMetricsDataDetails as JSON
 * to the "query" path beneath the inherited base target and returns the decoded List<MetricData>.
 * Each method rejects a null body, sets a JSON accept header and logs the method and URI at debug
 * level. It then delegates to RestClient's list or listWithHeaders helper, and the second of these
 * keeps the response headers beside the list.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestClient;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.MetricData;
import com.oracle.pic.telemetry.dianoga.model.SummarizeMetricsDataDetails;

import java.net.URI;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryClient extends RestClient implements Query {

    private static final Logger log = LoggerFactory.getLogger(QueryClient.class);

    public QueryClient(String endpoint) {
        super(endpoint);
    }

    public QueryClient(OracleHttpClientConfig config) {
        super(config);
    }

    public QueryClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    @Override
    public List<MetricData> summarizeMetricsData(SummarizeMetricsDataDetails summarizeMetricsDataDetails) {
        // The request is rejected before any network work, so a null body fails with this
        // NullPointerException rather than with an error from the HTTP layer.
        if(summarizeMetricsDataDetails == null) {
            throw new NullPointerException("summarizeMetricsDataDetails is required");
        }

        WebTarget target = baseTarget.path("query");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        // The anonymous GenericType subclass carries the generic List<MetricData> type at runtime,
        // which a plain class literal cannot do because of erasure.
        return list(ib, "POST", summarizeMetricsDataDetails, "application/json", new GenericType<List<MetricData>>() {});
    }

    @Override
    public WithHeaders<List<MetricData>> summarizeMetricsDataWithHeaders(SummarizeMetricsDataDetails summarizeMetricsDataDetails) {
        if(summarizeMetricsDataDetails == null) {
            throw new NullPointerException("summarizeMetricsDataDetails is required");
        }

        WebTarget target = baseTarget.path("query");

        Invocation.Builder ib = target.request();
        ib.accept("application/json");

        log.debug("Client request: {} {}", "POST", target.getUri());
        return listWithHeaders(ib, "POST", summarizeMetricsDataDetails, "application/json", new GenericType<List<MetricData>>() {});
    }
}
