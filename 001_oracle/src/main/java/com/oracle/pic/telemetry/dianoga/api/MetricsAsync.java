/*
 * Callback form of the Metrics calls. Each method returns void and hands its outcome to an
 * onSuccess or onError consumer instead of returning it. Each call has a WithHeaders twin whose
 * success value also carries the response headers.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.DeleteSingleMetricNameRequest;
import com.oracle.pic.telemetry.dianoga.model.DeleteSingleMetricNameResponse;
import com.oracle.pic.telemetry.dianoga.model.MetricName;

import java.util.function.Consumer;

/**
 * Extends AutoCloseable, so an implementation can be opened in a try-with-resources block.
 */
public interface MetricsAsync extends AutoCloseable {

    /**
     * Takes the same request object as the blocking metricnamesDeleteSinglePost, and the parsed
     * response arrives through onSuccess.
     */
    void metricnamesDeleteSinglePostAsync(
            DeleteSingleMetricNameRequest deleteSingleMetricNameRequest,
            Consumer<DeleteSingleMetricNameResponse> onSuccess, Consumer<Throwable> onError);

    void metricnamesDeleteSinglePostWithHeadersAsync(
            DeleteSingleMetricNameRequest deleteSingleMetricNameRequest,
            Consumer<WithHeaders<DeleteSingleMetricNameResponse>> onSuccess, Consumer<Throwable> onError);

    /**
     * Takes the twelve filters of Metrics.metricnamesGet in the same order, followed by the two
     * callbacks; the success value is one Page of MetricName.
     */
    void metricnamesGetAsync(Integer limit, String page, String name, String hostname, String service, String project,
                             String fleet, String availabilityDomain, String region, String faultDomain,
                             Integer granularity, String metricId, Consumer<Page<MetricName>> onSuccess,
                             Consumer<Throwable> onError);

    void metricnamesGetWithHeadersAsync(Integer limit, String page, String name, String hostname, String service,
                                        String project, String fleet, String availabilityDomain, String region,
                                        String faultDomain, Integer granularity, String metricId,
                                        Consumer<WithHeaders<Page<MetricName>>> onSuccess, Consumer<Throwable> onError);

}
