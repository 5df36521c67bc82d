package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.DeleteSingleMetricNameRequest;
import com.oracle.pic.telemetry.dianoga.model.DeleteSingleMetricNameResponse;
import com.oracle.pic.telemetry.dianoga.model.MetricName;

/**
 * Operations for deleting and retrieving metric names.
 */
public interface Metrics extends AutoCloseable {
    /**
     * Deletes a metric name
     *
     * @param deleteSingleMetricNameRequest deletes a single metric name
     * @return {@code DeleteSingleMetricNameResponse}
     */
    DeleteSingleMetricNameResponse metricnamesDeleteSinglePost(
        DeleteSingleMetricNameRequest deleteSingleMetricNameRequest);

    /**
     * Same delete as metricnamesDeleteSinglePost, but the response body comes back wrapped
     * together with the HTTP response headers. In MetricsClient a null request throws
     * NullPointerException before any HTTP call is made.
     */
    WithHeaders<DeleteSingleMetricNameResponse> metricnamesDeleteSinglePostWithHeaders(
        DeleteSingleMetricNameRequest deleteSingleMetricNameRequest);

    /**
     * Lists metric names.
     *
     * @param limit              maximum number of results you want
     * @param page               pagination token
     * @param name               search by name
     * @param hostname           search by hostname
     * @param service            search by service
     * @param project            search by project
     * @param fleet              search by fleet
     * @param availabilityDomain search by availability domain
     * @param region             search by region
     * @param faultDomain        search by fault domain
     * @param granularity        granularity of the metric
     * @param metricId           id of the metric to fetch
     * @return {@code Page<MetricName>}
     */
    Page<MetricName> metricnamesGet(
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
        String metricId);

    /**
     * Same filters and listing as metricnamesGet, with the resulting page wrapped together with
     * the response headers. In MetricsClient a null argument is left out of the query instead of
     * being sent as an empty value.
     */
    WithHeaders<Page<MetricName>> metricnamesGetWithHeaders(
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
        String metricId);
}
