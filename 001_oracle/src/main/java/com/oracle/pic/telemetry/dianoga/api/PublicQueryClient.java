/*
 * Blocking client for compartment-scoped metrics queries. It POSTs a SummarizeMetricsDataDetails
 * to "public/query" under the inherited baseTarget, with compartmentId as a required query
 * parameter, and returns the decoded List<MetricData> on the calling thread, plain or wrapped with
 * headers. Both methods check, build, log and then delegate to an inherited RestClient list
 * helper.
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
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PublicQueryClient extends RestClient implements PublicQuery {

    private static final Logger log = LoggerFactory.getLogger(PublicQueryClient.class);

    public PublicQueryClient(String endpoint) {
        super(endpoint);
    }

    public PublicQueryClient(OracleHttpClientConfig config) {
        super(config);
    }

    public PublicQueryClient(Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    public List<MetricData> publicSummarizeMetricsData(String compartmentId,
                                                       SummarizeMetricsDataDetails summarizeMetricsDataDetails) {

        // compartmentId is checked before the details, and a null in either throws
        // NullPointerException before any request.
        if (compartmentId == null) {
            throw new NullPointerException("compartmentId is required");
        }
        if (summarizeMetricsDataDetails == null) {
            throw new NullPointerException("summarizeMetricsDataDetails is required");
        }
        WebTarget target = baseTarget.path("public").path("query");
        // Since WebTarget is immutable, the target that carries compartmentId is the one that must
        // be reassigned and used.
        target = target.queryParam("compartmentId", compartmentId);
        Invocation.Builder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        log.debug("Client request: {} {}", "POST", target.getUri());

        // The verb is passed as the string "POST", matching the logged one. The GenericType keeps
        // List<MetricData> available to the JSON decoder despite erasure.
        return list(ib, "POST", summarizeMetricsDataDetails, MediaType.APPLICATION_JSON, new GenericType<List<MetricData>>(){});
    }

    public WithHeaders<List<MetricData>> publicSummarizeMetricsDataWithHeaders(String compartmentId,
                                                                               SummarizeMetricsDataDetails summarizeMetricsDataDetails) {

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

        // Same request as publicSummarizeMetricsData, but the list comes back wrapped with the
        // response headers.
        return listWithHeaders(ib, "POST", summarizeMetricsDataDetails, MediaType.APPLICATION_JSON, new GenericType<List<MetricData>>(){});
    }
}
