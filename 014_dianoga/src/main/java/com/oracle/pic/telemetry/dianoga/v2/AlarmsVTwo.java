/*
 * Declares the blocking alarm operations: eight calls that each take a request object and return
 * the matching response, plus methods that choose which endpoint those calls reach.
 * AlarmsVTwoClient implements it by sending each request over HTTP and converting the reply, and
 * close, from AutoCloseable, releases that client's underlying HTTP client.
 */
package com.oracle.pic.telemetry.dianoga.v2;

import com.oracle.bmc.Region;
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

/**
 * Blocking client of the v2 AlarmsVTwo calls.
 */
public interface AlarmsVTwo extends AutoCloseable {

    /**
     * In AlarmsVTwoClient this builds a new HTTP client with new signers and reapplies the last
     * endpoint given to setEndpoint.
     */
    void refreshClient();

    void setEndpoint(String endpoint);

    String getEndpoint();

    void setRegion(Region region);

    /**
     * Takes a plain region id, which AlarmsVTwoClient lower-cases and falls back to a default
     * endpoint format for when the id or its endpoint is unknown.
     */
    void setRegion(String regionId);

    /**
     * Derives the endpoint from the region id last set, so it depends on a setRegion call having
     * happened first.
     */
    void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled);

    /**
     * Each call blocks until the response is converted, and AlarmsVTwoClient retries attempts
     * under the request's own retry configuration or else its client-level one.
     */
    AlarmsAlarmIdDeleteResponse alarmsAlarmIdDelete(AlarmsAlarmIdDeleteRequest request);

    AlarmsAlarmIdGetResponse alarmsAlarmIdGet(AlarmsAlarmIdGetRequest request);

    AlarmsAlarmIdPutResponse alarmsAlarmIdPut(AlarmsAlarmIdPutRequest request);

    AlarmsGetResponse alarmsGet(AlarmsGetRequest request);

    AlarmsPostResponse alarmsPost(AlarmsPostRequest request);

    ListAlarmsStatusResponse listAlarmsStatus(ListAlarmsStatusRequest request);

    RemoveAlarmManagedByResponse removeAlarmManagedBy(RemoveAlarmManagedByRequest request);

    RemoveAlarmSuppressionResponse removeAlarmSuppression(RemoveAlarmSuppressionRequest request);
}
