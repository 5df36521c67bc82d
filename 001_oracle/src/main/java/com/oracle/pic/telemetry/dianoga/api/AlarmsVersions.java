/*
 * Blocking contract for reading an alarm's version history: fetch one version by alarm id and
 * version number, or page through all versions, each with a variant that also returns headers.
 * Extending AutoCloseable requires implementations to supply close().
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Alarm;

public interface AlarmsVersions extends AutoCloseable {
    Alarm alarmsAlarmIdVersionsAlarmVersionIdGet(String alarmId,
                                                 Long alarmVersionId);

    WithHeaders<Alarm> alarmsAlarmIdVersionsAlarmVersionIdGetWithHeaders(String alarmId, Long alarmVersionId);

    Page<Alarm> alarmsAlarmIdVersionsGet(String alarmId, Integer limit, String page);

    WithHeaders<Page<Alarm>> alarmsAlarmIdVersionsGetWithHeaders(String alarmId, Integer limit, String page);

}
