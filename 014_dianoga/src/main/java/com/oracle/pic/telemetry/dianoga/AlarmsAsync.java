/*
 * Asynchronous form of Alarms, with the same configuration methods and the same nine operations.
 * Each operation returns a Future of its response and also takes an AsyncHandler typed by that
 * operation's request and response pair. Callers can wait on the Future or react through the
 * handler. It extends AutoCloseable like its synchronous counterpart.
 */
package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdDeleteRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdExpansionGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdPutRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsManagedByManagerNameGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsPostRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsSearchGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsTestEvaluationPostRequest;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdDeleteResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdExpansionGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdPutResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsManagedByManagerNameGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsPostResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsSearchGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsTestEvaluationPostResponse;

import java.util.concurrent.Future;

public interface AlarmsAsync extends AutoCloseable {

    /**
     * Same client-rebuild and endpoint, region and realm-template methods as the synchronous
     * interface, so either form can be configured the same way.
     */
    void refreshClient();

    void setEndpoint(String endpoint);

    String getEndpoint();

    void setRegion(Region region);

    void setRegion(String regionId);

    void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled);

    /**
     * Every operation pairs its request type with a handler typed by that same request and
     * response, so the handler and the Future see the same request and response types.
     */
    Future<AlarmsAlarmIdDeleteResponse> alarmsAlarmIdDelete(
            AlarmsAlarmIdDeleteRequest request,
            AsyncHandler<AlarmsAlarmIdDeleteRequest, AlarmsAlarmIdDeleteResponse> handler);

    Future<AlarmsAlarmIdExpansionGetResponse> alarmsAlarmIdExpansionGet(
            AlarmsAlarmIdExpansionGetRequest request,
            AsyncHandler<AlarmsAlarmIdExpansionGetRequest, AlarmsAlarmIdExpansionGetResponse> handler);

    Future<AlarmsAlarmIdGetResponse> alarmsAlarmIdGet(
            AlarmsAlarmIdGetRequest request, AsyncHandler<AlarmsAlarmIdGetRequest, AlarmsAlarmIdGetResponse> handler);

    Future<AlarmsAlarmIdPutResponse> alarmsAlarmIdPut(
            AlarmsAlarmIdPutRequest request,
            AsyncHandler<AlarmsAlarmIdPutRequest, AlarmsAlarmIdPutResponse> handler);

    /**
     * The list and search operations below have the same shape: one request in, one Future of the
     * response out, with the handler as a second argument.
     */
    Future<AlarmsGetResponse> alarmsGet(
            AlarmsGetRequest request, AsyncHandler<AlarmsGetRequest, AlarmsGetResponse> handler);

    Future<AlarmsManagedByManagerNameGetResponse> alarmsManagedByManagerNameGet(
            AlarmsManagedByManagerNameGetRequest request,
            AsyncHandler<AlarmsManagedByManagerNameGetRequest, AlarmsManagedByManagerNameGetResponse> handler);

    Future<AlarmsPostResponse> alarmsPost(
            AlarmsPostRequest request, AsyncHandler<AlarmsPostRequest, AlarmsPostResponse> handler);

    Future<AlarmsSearchGetResponse> alarmsSearchGet(
            AlarmsSearchGetRequest request, AsyncHandler<AlarmsSearchGetRequest, AlarmsSearchGetResponse> handler);

    /**
     * The last operation, for a test evaluation post, has the same shape as the others.
     */
    Future<AlarmsTestEvaluationPostResponse> alarmsTestEvaluationPost(
            AlarmsTestEvaluationPostRequest request,
            AsyncHandler<AlarmsTestEvaluationPostRequest, AlarmsTestEvaluationPostResponse> handler);
}
