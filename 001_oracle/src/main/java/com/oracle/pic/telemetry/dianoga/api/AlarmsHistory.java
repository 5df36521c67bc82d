package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.telemetry.dianoga.model.AlarmHistory;
import com.oracle.pic.telemetry.dianoga.model.PaginationTokenResponse;

/**
 * Defines SPI for querying alarm status history.
 */
public interface AlarmsHistory extends AutoCloseable {

    /**
     * Get alarm history of an alarm by alarm status history id.
     *
     * @param alarmId        Alarm id (required).
     * @param alarmHistoryId Alarm history id (required).
     * @return The response body.
     */
    AlarmHistory alarmsAlarmIdHistoryAlarmHistoryIdGet(String alarmId, String alarmHistoryId);

    /**
     * Get alarm history of an alarm by alarm status history id.
     *
     * @param alarmId        Alarm id (required).
     * @param alarmHistoryId Alarm history id (required).
     * @return The response body with the response headers.
     */
    com.oracle.pic.commons.client.model.WithHeaders<AlarmHistory> alarmsAlarmIdHistoryAlarmHistoryIdGetWithHeaders(String alarmId, String alarmHistoryId);

    /**
     * Get alarm history by alarm id.
     *
     * @param alarmId Alarm id (required).
     * @param limit   For list pagination. The maximum number of results per page.
     * @param page    For list pagination. The page to return.
     * @param status  If provided, filters the results by alarm status.
     * @param from    If provided, the start of the time range to return.
     * @param to      If provided, the end of the time range to return.
     * @return The response body.
     */
    com.oracle.pic.commons.client.model.Page<AlarmHistory> alarmsAlarmIdHistoryGet(String alarmId, Integer limit, String page, String status, String from, String to);

    /**
     * Get alarm history by alarm id.
     *
     * @param alarmId Alarm id (required).
     * @param limit   For list pagination. The maximum number of results per page.
     * @param page    For list pagination. The page to return.
     * @param status  If provided, filters the results by alarm status.
     * @param from    If provided, the start of the time range to return.
     * @param to      If provided, the end of the time range to return.
     * @return The response body with the response headers.
     */
    com.oracle.pic.commons.client.model.WithHeaders<com.oracle.pic.commons.client.model.Page<AlarmHistory>> alarmsAlarmIdHistoryGetWithHeaders(String alarmId, Integer limit, String page, String status, String from, String to);

    /**
     * Get a List of alarm status history pagination tokens for a time based query
     *
     * @param alarmId  Alarm id (required).
     * @param status   If provided, filters the results by alarm status.
     * @param from     If provided, the start of the time range to return.
     * @param to       If provided, the end of the time range to return.
     * @param pageSize If provided, the page size the tokens are computed for.
     * @return The response body.
     */
    PaginationTokenResponse alarmsAlarmIdHistoryPaginationTokensGet(String alarmId, String status, String from, String to, String pageSize);

    /**
     * Get a List of alarm status history pagination tokens for a time based query
     *
     * @param alarmId  Alarm id (required).
     * @param status   If provided, filters the results by alarm status.
     * @param from     If provided, the start of the time range to return.
     * @param to       If provided, the end of the time range to return.
     * @param pageSize If provided, the page size the tokens are computed for.
     * @return The response body with the response headers.
     */
    com.oracle.pic.commons.client.model.WithHeaders<PaginationTokenResponse> alarmsAlarmIdHistoryPaginationTokensGetWithHeaders(String alarmId, String status, String from, String to, String pageSize);
}
