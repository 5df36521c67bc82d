/*
 * Declares the asynchronous counterpart of the alarm version client: the same refresh, endpoint
 * and region controls, while each of the two reads returns a Future instead of a response. Each
 * read also takes an AsyncHandler typed on its own request and response. Extending AutoCloseable
 * lets callers hold an implementation in try-with-resources.
 */
package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdVersionsAlarmVersionIdGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdVersionsGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdVersionsAlarmVersionIdGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdVersionsGetResponse;

import java.util.concurrent.Future;

public interface AlarmsVersionsAsync extends AutoCloseable {

    void refreshClient();

    void setEndpoint(String endpoint);

    String getEndpoint();

    void setRegion(Region region);

    void setRegion(String regionId);

    void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled);

    /**
     * The handler is typed on the request and response pair, so a single callback receives both
     * for this read.
     */
    Future<AlarmsAlarmIdVersionsAlarmVersionIdGetResponse>
            alarmsAlarmIdVersionsAlarmVersionIdGet(
                    AlarmsAlarmIdVersionsAlarmVersionIdGetRequest request,
                    AsyncHandler<AlarmsAlarmIdVersionsAlarmVersionIdGetRequest, AlarmsAlarmIdVersionsAlarmVersionIdGetResponse>
                            handler);

    Future<AlarmsAlarmIdVersionsGetResponse> alarmsAlarmIdVersionsGet(
            AlarmsAlarmIdVersionsGetRequest request,
            AsyncHandler<AlarmsAlarmIdVersionsGetRequest, AlarmsAlarmIdVersionsGetResponse>
                    handler);
}
