/*
 * Declares the asynchronous form of the alarm operations: the same eight calls and endpoint
 * controls as the blocking interface, but each call returns a Future for its response instead of
 * blocking. Every call also takes an AsyncHandler, the SDK callback type whose onSuccess receives
 * the request and its response and whose onError receives the request and the failure. close comes
 * from AutoCloseable.
 */
package com.oracle.pic.telemetry.dianoga.v2;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.telemetry.dianoga.v2.requests.AlarmsAlarmIdDeleteRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.AlarmsAlarmIdGetRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.AlarmsAlarmIdPutRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.AlarmsGetRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.AlarmsPostRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.ListAlarmsStatusRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.RemoveAlarmManagedByRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.RemoveAlarmSuppressionRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.AlarmsAlarmIdDeleteResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.AlarmsAlarmIdGetResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.AlarmsAlarmIdPutResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.AlarmsGetResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.AlarmsPostResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.ListAlarmsStatusResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.RemoveAlarmManagedByResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.RemoveAlarmSuppressionResponse;

import java.util.concurrent.Future;

/**
 * Asynchronous client of the v2 AlarmsVTwo calls.
 */
public interface AlarmsVTwoAsync extends AutoCloseable {

    /**
     * Rebuilds the underlying client in the same way as the blocking interface's refreshClient.
     */
    void refreshClient();

    /**
     * Changes the endpoint that later calls are sent to.
     */
    void setEndpoint(String endpoint);

    String getEndpoint();

    void setRegion(Region region);

    void setRegion(String regionId);

    /**
     * Builds the endpoint from the region id last set, as in the blocking interface.
     */
    void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled);

    /**
     * The Future and the handler report the same outcome: the Future yields the response or its
     * failure, and the handler hears of it through onSuccess or onError.
     */
    Future<AlarmsAlarmIdDeleteResponse> alarmsAlarmIdDelete(AlarmsAlarmIdDeleteRequest request,
            AsyncHandler<AlarmsAlarmIdDeleteRequest, AlarmsAlarmIdDeleteResponse> handler);

    Future<AlarmsAlarmIdGetResponse> alarmsAlarmIdGet(AlarmsAlarmIdGetRequest request,
            AsyncHandler<AlarmsAlarmIdGetRequest, AlarmsAlarmIdGetResponse> handler);

    /**
     * The update call; in the blocking client the request's UpdateAlarmDetails are sent as the PUT
     * body.
     */
    Future<AlarmsAlarmIdPutResponse> alarmsAlarmIdPut(AlarmsAlarmIdPutRequest request,
            AsyncHandler<AlarmsAlarmIdPutRequest, AlarmsAlarmIdPutResponse> handler);

    Future<AlarmsGetResponse> alarmsGet(AlarmsGetRequest request,
            AsyncHandler<AlarmsGetRequest, AlarmsGetResponse> handler);

    /**
     * The create call; in the blocking client the request's CreateAlarmDetails are sent as the
     * POST body along with a retry token.
     */
    Future<AlarmsPostResponse> alarmsPost(AlarmsPostRequest request,
            AsyncHandler<AlarmsPostRequest, AlarmsPostResponse> handler);

    Future<ListAlarmsStatusResponse> listAlarmsStatus(ListAlarmsStatusRequest request,
            AsyncHandler<ListAlarmsStatusRequest, ListAlarmsStatusResponse> handler);

    /**
     * Like removeAlarmSuppression, this is sent as a POST without a body by the blocking client.
     */
    Future<RemoveAlarmManagedByResponse> removeAlarmManagedBy(RemoveAlarmManagedByRequest request,
            AsyncHandler<RemoveAlarmManagedByRequest, RemoveAlarmManagedByResponse> handler);

    Future<RemoveAlarmSuppressionResponse> removeAlarmSuppression(RemoveAlarmSuppressionRequest request,
            AsyncHandler<RemoveAlarmSuppressionRequest, RemoveAlarmSuppressionResponse> handler);
}
