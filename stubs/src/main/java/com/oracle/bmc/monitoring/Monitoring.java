// Stand-in for the cloud SDK 1.x com.oracle.bmc.monitoring.Monitoring: the monitoring service API (metric ingestion).
package com.oracle.bmc.monitoring;

import com.oracle.bmc.Region;
import com.oracle.bmc.monitoring.requests.PostMetricDataRequest;
import com.oracle.bmc.monitoring.responses.PostMetricDataResponse;

/**
 * Only metric posting is offered in this stub, while the SDK's Monitoring interface also lists and
 * summarizes metrics and manages alarms.
 */
public interface Monitoring extends AutoCloseable {
    void setEndpoint(String endpoint);

    String getEndpoint();

    void setRegion(Region region);

    PostMetricDataResponse postMetricData(PostMetricDataRequest request);
}
