/*
 * Declares a blocking client contract for alarm versions: client refresh, endpoint and region
 * control, and two reads, one for a single version by id and one for the versions of an alarm.
 * Extending AutoCloseable lets callers hold an implementation in try-with-resources.
 */
package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.Region;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdVersionsAlarmVersionIdGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdVersionsGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdVersionsAlarmVersionIdGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdVersionsGetResponse;

public interface AlarmsVersions extends AutoCloseable {

    void refreshClient();

    void setEndpoint(String endpoint);

    String getEndpoint();

    /**
     * The endpoint can be chosen from a Region value or from a region id string.
     */
    void setRegion(Region region);

    void setRegion(String regionId);

    void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled);

    AlarmsAlarmIdVersionsAlarmVersionIdGetResponse alarmsAlarmIdVersionsAlarmVersionIdGet(
            AlarmsAlarmIdVersionsAlarmVersionIdGetRequest request);

    AlarmsAlarmIdVersionsGetResponse alarmsAlarmIdVersionsGet(AlarmsAlarmIdVersionsGetRequest request);
}
