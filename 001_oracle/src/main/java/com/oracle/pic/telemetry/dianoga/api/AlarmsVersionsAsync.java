/*
 * Callback counterpart of AlarmsVersions. It offers the same four reads of alarm versions, but a
 * result goes to an onSuccess consumer and a failure to an onError consumer instead of being
 * returned. Every method is void, so results reach the caller only through these consumers.
 * Implementations must also provide close() through AutoCloseable.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Alarm;

import java.util.function.Consumer;

public interface AlarmsVersionsAsync extends AutoCloseable {
    void alarmsAlarmIdVersionsAlarmVersionIdGetAsync(String alarmId,
                                                     Long alarmVersionId,
                                                     Consumer<Alarm> onSuccess,
                                                     Consumer<Throwable> onError);

    /**
     * Delivers the same Alarm as the method above, wrapped in WithHeaders.
     */
    void alarmsAlarmIdVersionsAlarmVersionIdGetWithHeadersAsync(String alarmId,
                                                                Long alarmVersionId,
                                                                Consumer<WithHeaders<Alarm>> onSuccess,
                                                                Consumer<Throwable> onError);

    void alarmsAlarmIdVersionsGetAsync(String alarmId,
                                       Integer limit, String page,
                                       Consumer<Page<Alarm>> onSuccess,
                                       Consumer<Throwable> onError);

    void alarmsAlarmIdVersionsGetWithHeadersAsync(String alarmId,
                                                  Integer limit, String page,
                                                  Consumer<WithHeaders<Page<Alarm>>> onSuccess,
                                                  Consumer<Throwable> onError);

}
