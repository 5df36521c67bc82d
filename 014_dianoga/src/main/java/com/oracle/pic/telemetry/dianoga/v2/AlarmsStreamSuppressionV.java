/*
 * Declares the blocking calls that add, list and remove alarm stream suppressions, plus the
 * endpoint and region settings that decide where those calls go. Each call takes one request
 * object and returns its response. Extending AutoCloseable means an implementation holds resources
 * that close releases.
 */
package com.oracle.pic.telemetry.dianoga.v2;

import com.oracle.bmc.Region;
import com.oracle.pic.telemetry.dianoga.v2.requests.AddAlarmStreamSuppressionRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.GetAlarmStreamSuppressionsRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.RemoveAlarmStreamSuppressionRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.AddAlarmStreamSuppressionResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.GetAlarmStreamSuppressionsResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.RemoveAlarmStreamSuppressionResponse;

/**
 * Blocking client of the v2 AlarmsStreamSuppressionV calls.
 */
public interface AlarmsStreamSuppressionV extends AutoCloseable {

    /**
     * In the REST client, this rebuilds the connection and its signers and keeps the last endpoint
     * that was set.
     */
    void refreshClient();

    void setEndpoint(String endpoint);

    String getEndpoint();

    void setRegion(Region region);

    void setRegion(String regionId);

    void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled);

    AddAlarmStreamSuppressionResponse addAlarmStreamSuppression(AddAlarmStreamSuppressionRequest request);

    GetAlarmStreamSuppressionsResponse getAlarmStreamSuppressions(GetAlarmStreamSuppressionsRequest request);

    RemoveAlarmStreamSuppressionResponse removeAlarmStreamSuppression(RemoveAlarmStreamSuppressionRequest request);
}
