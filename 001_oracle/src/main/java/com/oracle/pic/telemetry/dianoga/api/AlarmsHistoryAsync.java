package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.telemetry.dianoga.model.AlarmHistory;
import com.oracle.pic.telemetry.dianoga.model.PaginationTokenResponse;

import java.util.function.Consumer;

/**
 * Async equivalent of {@link AlarmsHistory}.
 */
public interface AlarmsHistoryAsync extends AutoCloseable {

    /**
     * Async version of {@link AlarmsHistory#alarmsAlarmIdHistoryAlarmHistoryIdGet}.
     */
    void alarmsAlarmIdHistoryAlarmHistoryIdGetAsync(
        String alarmId,
        String alarmHistoryId,
        Consumer<AlarmHistory> onSuccess,
        Consumer<Throwable> onError);

    /**
     * Async version of {@link AlarmsHistory#alarmsAlarmIdHistoryAlarmHistoryIdGetWithHeaders}.
     */
    void alarmsAlarmIdHistoryAlarmHistoryIdGetWithHeadersAsync(
        String alarmId,
        String alarmHistoryId,
        Consumer<com.oracle.pic.commons.client.model.WithHeaders<AlarmHistory>> onSuccess,
        Consumer<Throwable> onError);

    /**
     * Async version of {@link AlarmsHistory#alarmsAlarmIdHistoryGet}.
     */
    void alarmsAlarmIdHistoryGetAsync(
        String alarmId,
        Integer limit,
        String page,
        String status,
        String from,
        String to,
        Consumer<com.oracle.pic.commons.client.model.Page<AlarmHistory>> onSuccess,
        Consumer<Throwable> onError);

    /**
     * Async version of {@link AlarmsHistory#alarmsAlarmIdHistoryGetWithHeaders}.
     */
    void alarmsAlarmIdHistoryGetWithHeadersAsync(
        String alarmId,
        Integer limit,
        String page,
        String status,
        String from,
        String to,
        Consumer<com.oracle.pic.commons.client.model.WithHeaders<com.oracle.pic.commons.client.model.Page<AlarmHistory>>> onSuccess,
        Consumer<Throwable> onError);

    /**
     * Async version of {@link AlarmsHistory#alarmsAlarmIdHistoryPaginationTokensGet}.
     */
    void alarmsAlarmIdHistoryPaginationTokensGetAsync(
        String alarmId,
        String status,
        String from,
        String to,
        String pageSize,
        Consumer<PaginationTokenResponse> onSuccess,
        Consumer<Throwable> onError);

    /**
     * Async version of {@link AlarmsHistory#alarmsAlarmIdHistoryPaginationTokensGetWithHeaders}.
     */
    void alarmsAlarmIdHistoryPaginationTokensGetWithHeadersAsync(
        String alarmId,
        String status,
        String from,
        String to,
        String pageSize,
        Consumer<com.oracle.pic.commons.client.model.WithHeaders<PaginationTokenResponse>> onSuccess,
        Consumer<Throwable> onError);
}
