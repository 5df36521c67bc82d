/*
 * Synchronous contract for alarm operations: methods to rebuild the client and pick an endpoint,
 * region or realm template, plus nine calls that each take a request object and return the
 * matching response type. It extends AutoCloseable, so an implementation can be released with
 * try-with-resources. The configuration methods have the same signatures as the ones
 * AggregateMetricsClient implements.
 */
package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.Region;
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

public interface Alarms extends AutoCloseable {

    /**
     * Rebuilds the underlying client; in AggregateMetricsClient the same method keeps the endpoint
     * set before it.
     */
    void refreshClient();

    void setEndpoint(String endpoint);

    String getEndpoint();

    /**
     * Both region setters select the endpoint from a region, one from a Region value and one from
     * a region id string.
     */
    void setRegion(Region region);

    void setRegion(String regionId);

    /**
     * The flag chooses whether the realm-specific endpoint template is used.
     */
    void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled);

    /**
     * Each operation method maps one request class to one response class, with names that follow
     * the operation's path and HTTP verb.
     */
    AlarmsAlarmIdDeleteResponse alarmsAlarmIdDelete(AlarmsAlarmIdDeleteRequest request);

    AlarmsAlarmIdExpansionGetResponse alarmsAlarmIdExpansionGet(AlarmsAlarmIdExpansionGetRequest request);

    AlarmsAlarmIdGetResponse alarmsAlarmIdGet(AlarmsAlarmIdGetRequest request);

    AlarmsAlarmIdPutResponse alarmsAlarmIdPut(AlarmsAlarmIdPutRequest request);

    AlarmsGetResponse alarmsGet(AlarmsGetRequest request);

    AlarmsManagedByManagerNameGetResponse alarmsManagedByManagerNameGet(
            AlarmsManagedByManagerNameGetRequest request);

    AlarmsPostResponse alarmsPost(AlarmsPostRequest request);

    AlarmsSearchGetResponse alarmsSearchGet(AlarmsSearchGetRequest request);

    AlarmsTestEvaluationPostResponse alarmsTestEvaluationPost(AlarmsTestEvaluationPostRequest request);
}
