/*
 * Declares the non-blocking versions of the alarm stream suppression calls. Each returns a Future
 * for its response and also takes an AsyncHandler, so a caller can wait on the Future or react
 * through the handler. The endpoint, region and refresh settings match the blocking interface, and
 * close releases whatever the implementation holds.
 */
package com.oracle.pic.telemetry.dianoga.v2;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.telemetry.dianoga.v2.requests.AddAlarmStreamSuppressionRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.GetAlarmStreamSuppressionsRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.RemoveAlarmStreamSuppressionRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.AddAlarmStreamSuppressionResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.GetAlarmStreamSuppressionsResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.RemoveAlarmStreamSuppressionResponse;

import java.util.concurrent.Future;

/**
 * Asynchronous client of the v2 AlarmsStreamSuppressionV calls.
 */
public interface AlarmsStreamSuppressionVAsync extends AutoCloseable {

    void refreshClient();

    void setEndpoint(String endpoint);

    String getEndpoint();

    void setRegion(Region region);

    void setRegion(String regionId);

    void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled);

    /**
     * The handler is typed by its exact request and response pair, so one handler instance cannot
     * be shared across the three operations.
     */
    Future<AddAlarmStreamSuppressionResponse> addAlarmStreamSuppression(AddAlarmStreamSuppressionRequest request,
            AsyncHandler<AddAlarmStreamSuppressionRequest, AddAlarmStreamSuppressionResponse> handler);

    Future<GetAlarmStreamSuppressionsResponse> getAlarmStreamSuppressions(GetAlarmStreamSuppressionsRequest request,
            AsyncHandler<GetAlarmStreamSuppressionsRequest, GetAlarmStreamSuppressionsResponse> handler);

    Future<RemoveAlarmStreamSuppressionResponse> removeAlarmStreamSuppression(RemoveAlarmStreamSuppressionRequest request,
            AsyncHandler<RemoveAlarmStreamSuppressionRequest, RemoveAlarmStreamSuppressionResponse> handler);
}
