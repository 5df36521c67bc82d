package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdHistoryGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdHistoryPaginationTokensGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdHistoryGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdHistoryPaginationTokensGetResponse;

import java.util.concurrent.Future;

/**
 * Non-blocking asynchronous client interface for the AlarmsHistory API.
 */
public interface AlarmsHistoryAsync extends AutoCloseable {

    /**
     * Rebuilds the underlying client, recreating the request signers used to
     * make requests. Should be called when any of the signing pieces change.
     */
    void refreshClient();

    /**
     * Set the endpoint with which the client should communicate.
     *
     * @see Region
     *
     * @param endpoint The endpoint of the service.
     */
    void setEndpoint(String endpoint);

    /**
     * Obtains the currently-configured endpoint with which this client communicates.
     *
     * @return The endpoint or null if it has not been set yet.
     */
    public String getEndpoint();
    /**
     * Sets the region that this client should communicate with.
     *
     * <b>Warning:</b> Setting the region will override any previous calls to
     * {@link #setEndpoint(String)}.
     *
     * @see Region
     * @see #setEndpoint(String)
     *
     * @param region  The region to communicate with.
     */
    void setRegion(Region region);

    /**
     * Sets the region ID that this client should communicate with.
     *
     * <b>Warning:</b> Setting the region will override any previous calls to
     * {@link #setEndpoint(String)}.
     *
     * @see Region
     * @see #setEndpoint(String)
     *
     * @param regionId The region ID to communicate with.
     */
    void setRegion(String regionId);

    /**
     * Modify or update client endpoint (URI) using a realm specific endpoint template (values are populated in <code>serviceEndpointTemplate</code>).
     * @param useOfRealmSpecificEndpointTemplateEnabled Allow client endpoint region value to be resolvable against the endpoint template (populated in <code>serviceEndpointTemplate</code>).
     */
    public void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled);

    /**
     * <p>See the documentation for {@link com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest} for more documentation.
     * @param request the request
     * @param handler the handler to call with the result
     * @return a future of the result
     */
    public Future<AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse> alarmsAlarmIdHistoryAlarmHistoryIdGet(
            AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest request,
            AsyncHandler<AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest, AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse> handler);

    /**
     * <p>See the documentation for {@link com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdHistoryGetRequest} for more documentation.
     * @param request the request
     * @param handler the handler to call with the result
     * @return a future of the result
     */
    public Future<AlarmsAlarmIdHistoryGetResponse> alarmsAlarmIdHistoryGet(
            AlarmsAlarmIdHistoryGetRequest request,
            AsyncHandler<AlarmsAlarmIdHistoryGetRequest, AlarmsAlarmIdHistoryGetResponse> handler);

    /**
     * <p>See the documentation for {@link com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdHistoryPaginationTokensGetRequest} for more documentation.
     * @param request the request
     * @param handler the handler to call with the result
     * @return a future of the result
     */
    public Future<AlarmsAlarmIdHistoryPaginationTokensGetResponse> alarmsAlarmIdHistoryPaginationTokensGet(
            AlarmsAlarmIdHistoryPaginationTokensGetRequest request,
            AsyncHandler<AlarmsAlarmIdHistoryPaginationTokensGetRequest, AlarmsAlarmIdHistoryPaginationTokensGetResponse> handler);

}
