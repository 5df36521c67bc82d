/*
 * Synchronous contract for reading alarm history: the same client, endpoint, region and
 * realm-template methods as Alarms, plus three history calls. One fetches a single history entry
 * by id, one lists an alarm's history, and one gets pagination tokens, each with its own request
 * and response types.
 */
package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.Region;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdHistoryGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdHistoryPaginationTokensGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdHistoryGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdHistoryPaginationTokensGetResponse;

public interface AlarmsHistory extends AutoCloseable {

    void refreshClient();

    void setEndpoint(String endpoint);

    String getEndpoint();

    void setRegion(Region region);

    void setRegion(String regionId);

    void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled);

    /**
     * Looks up one history record, selected by both an alarm id and a history id.
     */
    AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse alarmsAlarmIdHistoryAlarmHistoryIdGet(
            AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest request);

    AlarmsAlarmIdHistoryGetResponse alarmsAlarmIdHistoryGet(AlarmsAlarmIdHistoryGetRequest request);

    AlarmsAlarmIdHistoryPaginationTokensGetResponse alarmsAlarmIdHistoryPaginationTokensGet(
            AlarmsAlarmIdHistoryPaginationTokensGetRequest request);
}
