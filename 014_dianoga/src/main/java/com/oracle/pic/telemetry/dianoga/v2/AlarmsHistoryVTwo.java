package com.oracle.pic.telemetry.dianoga.v2;

import com.oracle.bmc.Region;
import com.oracle.pic.telemetry.dianoga.v2.requests.AlarmsAlarmIdHistoryGetRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.GetEventsRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.ListAlarmsTransitionHistoryRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.AlarmsAlarmIdHistoryGetResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.GetEventsResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.ListAlarmsTransitionHistoryResponse;

/**
 * Blocking client for alarm history and events. Extends AutoCloseable, so callers should close it
 * when done.
 */
public interface AlarmsHistoryVTwo extends AutoCloseable {
    void refreshClient();

    /**
     * Set the endpoint for the REST client.
     * @param endpoint The endpoint of the service.
     */
    void setEndpoint(String endpoint);

    /**
     * Get the hostname for the endpoint currently being used in the REST client
     */
    String getEndpoint();
    /**
     * Sets the region to call.
     * @param region The region.
     */
    void setRegion(Region region);

    /**
     * Only switches whether a realm-specific endpoint template is used; it takes no template
     * itself.
     */
    void useRealmSpecificEndpointTemplate(boolean useRealmSpecificEndpointTemplate);

    AlarmsAlarmIdHistoryGetResponse alarmsAlarmIdHistoryGet(AlarmsAlarmIdHistoryGetRequest request);

    GetEventsResponse getEvents(GetEventsRequest request);

    /**
     * Each call blocks until the response is returned.
     */
    ListAlarmsTransitionHistoryResponse listAlarmsTransitionHistory(ListAlarmsTransitionHistoryRequest request);

    /**
     * Sets the region from a region ID or region code.
     * @param code The region ID or region code.
     */
    void setRegion(String code);

}
