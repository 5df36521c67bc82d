package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.telemetry.dianoga.requests.MetricnamesDeleteSinglePostRequest;
import com.oracle.pic.telemetry.dianoga.requests.MetricnamesGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.MetricnamesDeleteSinglePostResponse;
import com.oracle.pic.telemetry.dianoga.responses.MetricnamesGetResponse;

import java.util.concurrent.Future;

/**
* Metrics API
**/
public interface MetricsAsync extends AutoCloseable {
  /**
   * Refreshes the underlying REST client. This can be used to avoid using signing keys
   * that have expired.
   */
  public void refreshClient();

  /**
   * Sets the endpoint to call (ex, https://www.example.com)
   * @param endpoint The endpoint of the service.
   */
  public void setEndpoint(String endpoint);

  /**
   * Gets the configured endpoint
   */
  public String getEndpoint();

  /**
   * Sets the region to call (ex, Region.US_PHOENIX_1).
   * <p>Note, this will call {@link #setEndpoint(String)} after looking up
   * the service endpoint from the region.
   * @param region The region of the service.
   */
  public void setRegion(Region region);

  /**
   * Sets the region to call (ex, 'us-phoenix-1').
   *
   * <p>Note, this will first try to map the region ID to a known {@link Region}.
   * If no known {@link Region} could be determined, it will create an endpoint
   * based on the default endpoint format ({@link Region#formatDefaultRegionEndpoint(Service, String)}.
   *
   * @param regionId The public region ID.
   */
  public void setRegion(String regionId);

  /**
   * Instructs the client to use the realm-specific endpoint template.
   * @param useOfRealmSpecificEndpointTemplateEnabled provide true to use realm-specific endpoint template
   */
  public void useRealmSpecificEndpointTemplate(final boolean useOfRealmSpecificEndpointTemplateEnabled);

  /**
   * Capture an async handler to receive a response and/or an error.
   *
   * metricnamesDeleteSinglePost Delete a metric using the provided metric name.
   *
   *
   * @param request the request to send
   * @param handler A handler that will be called on completion of the request
   * @return A future representing the HTTP request to the service
   */
  Future<MetricnamesDeleteSinglePostResponse> metricnamesDeleteSinglePost(
    MetricnamesDeleteSinglePostRequest request,
    AsyncHandler<MetricnamesDeleteSinglePostRequest, MetricnamesDeleteSinglePostResponse> handler);

  /**
   * Capture an async handler to receive a response and/or an error.
   *
   * metricnamesGet Retrieve a set of metric names that match the request parameters.
   *
   *
   * @param request the request to send
   * @param handler A handler that will be called on completion of the request
   * @return A future representing the HTTP request to the service
   */
  Future<MetricnamesGetResponse> metricnamesGet(
    MetricnamesGetRequest request,
    AsyncHandler<MetricnamesGetRequest, MetricnamesGetResponse> handler);

}
