/*
 * Declares the asynchronous client for alarm history: fetching one alarm's history, listing
 * transition history and getting events. Each call takes a request and an AsyncHandler and returns
 * a Future of the matching response. The endpoint and region setters configure where calls go.
 */
package com.oracle.pic.telemetry.dianoga.v2;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.telemetry.dianoga.v2.requests.AlarmsAlarmIdHistoryGetRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.GetEventsRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.ListAlarmsTransitionHistoryRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.AlarmsAlarmIdHistoryGetResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.GetEventsResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.ListAlarmsTransitionHistoryResponse;

import java.util.concurrent.Future;

public interface AlarmsHistoryVTwoAsync extends AutoCloseable {
    void refreshClient();

    void setEndpoint(String endpoint);

    String getEndpoint();

    void setRegion(Region region);
    void useRealmSpecificEndpointTemplate(boolean useRealmSpecificEndpointTemplate);

    /**
     * Overloads setRegion, taking a region ID or region code string instead of a Region value.
     */
    void setRegion(String code);

    /**
     * The handler's type parameters tie each request type to its own response type, which must
     * match the type the returned Future yields.
     */
    Future<AlarmsAlarmIdHistoryGetResponse> alarmsAlarmIdHistoryGet(
            AlarmsAlarmIdHistoryGetRequest request,
            AsyncHandler<AlarmsAlarmIdHistoryGetRequest,
                    AlarmsAlarmIdHistoryGetResponse> handler);
    Future<GetEventsResponse> getEvents(
            GetEventsRequest request,
            AsyncHandler<GetEventsRequest,
                    GetEventsResponse> handler);
    Future<ListAlarmsTransitionHistoryResponse> listAlarmsTransitionHistory(
            ListAlarmsTransitionHistoryRequest request,
            AsyncHandler<ListAlarmsTransitionHistoryRequest,
                    ListAlarmsTransitionHistoryResponse> handler);
}
