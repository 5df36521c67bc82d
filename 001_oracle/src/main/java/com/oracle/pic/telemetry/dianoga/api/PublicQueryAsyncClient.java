/*
 * Non-blocking client for compartment-scoped metrics queries. It POSTs a
 * SummarizeMetricsDataDetails to "public/query" under the inherited baseTarget with compartmentId
 * as a query parameter, then delivers the decoded List<MetricData> through callbacks. Both methods
 * check their arguments, build the target, ask for JSON, log, and delegate to an inherited
 * RestAsyncClient list helper.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.RestAsyncClient;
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
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PublicQueryAsyncClient extends RestAsyncClient implements PublicQueryAsync {

    private static final Logger log = LoggerFactory.getLogger(PublicQueryAsyncClient.class);

    public PublicQueryAsyncClient(String endpoint) {
        super(endpoint);
    }

    public PublicQueryAsyncClient(OracleHttpClientConfig config) {
        super(config);
    }

    public PublicQueryAsyncClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    public void publicSummarizeMetricsDataAsync(String compartmentId,
                                                SummarizeMetricsDataDetails summarizeMetricsDataDetails,
                                                final java.util.function.Consumer<List<MetricData>> onSuccess,
                                                final java.util.function.Consumer<Throwable> onError) {

        // Both arguments are required and checked in order, compartmentId first. Either null
        // throws NullPointerException synchronously instead of reaching onError.
        if (compartmentId == null) {
            throw new NullPointerException("compartmentId is required");
        }
        if (summarizeMetricsDataDetails == null) {
            throw new NullPointerException("summarizeMetricsDataDetails is required");
        }
        WebTarget target = baseTarget.path("public").path("query");
        // compartmentId is always added, never optional; for example, "c1" gives
        // public/query?compartmentId=c1.
        target = target.queryParam("compartmentId", compartmentId);
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // The verb "POST" appears as a literal both here and in the helper call, so both must
        // change together.
        log.debug("Client request: {} {}", "POST", target.getUri());

        // The helper takes the HTTP verb as a string, the details object with JSON as its media
        // type, and a GenericType that keeps the MetricData element type at runtime.
        listAsync(ib, "POST", summarizeMetricsDataDetails, MediaType.APPLICATION_JSON, new GenericType<List<MetricData>>(){}, onSuccess, onError);
    }

    public void publicSummarizeMetricsDataWithHeadersAsync(String compartmentId,
                                                           SummarizeMetricsDataDetails summarizeMetricsDataDetails,
                                                           final java.util.function.Consumer<WithHeaders<List<MetricData>>> onSuccess,
                                                           final java.util.function.Consumer<Throwable> onError) {

        if (compartmentId == null) {
            throw new NullPointerException("compartmentId is required");
        }
        if (summarizeMetricsDataDetails == null) {
            throw new NullPointerException("summarizeMetricsDataDetails is required");
        }
        WebTarget target = baseTarget.path("public").path("query");
        target = target.queryParam("compartmentId", compartmentId);
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "POST", target.getUri());

        // Same request as publicSummarizeMetricsDataAsync; only the helper differs, and it hands
        // onSuccess the headers-wrapped list.
        listWithHeadersAsync(ib, "POST", summarizeMetricsDataDetails, MediaType.APPLICATION_JSON, new GenericType<List<MetricData>>(){}, onSuccess, onError);
    }
}
