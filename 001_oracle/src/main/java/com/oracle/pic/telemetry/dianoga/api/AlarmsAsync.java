package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Alarm;
import com.oracle.pic.telemetry.dianoga.model.AlarmEvaluationRequest;
import com.oracle.pic.telemetry.dianoga.model.AlarmEvaluationResult;
import com.oracle.pic.telemetry.dianoga.model.AlarmExpansion;
import com.oracle.pic.telemetry.dianoga.model.CreateUpdateAlarmRequest;

import java.util.function.Consumer;

/**
 * Callback form of Alarms. Results go to onSuccess and failures to onError, and every method
 * returns void. Delete's onSuccess is a Consumer<Void>, so the only value it can receive is null.
 * Unlike Alarms, delete has no WithHeaders variant here. All other operations have one, which
 * passes the response headers along with the body. Paging arguments match the blocking interface.
 * Expansion's documentation lists a 204 reply with no body. Being AutoCloseable, it can be used in
 * try-with-resources.
 */
public interface AlarmsAsync extends AutoCloseable {

    // Operations

    /**
     * Delete the alarm.
     *
     * @param alarmId ocid of the alarm to delete
     * @param onSuccess 200: Void
     * @param onError onFailure
     */
    void alarmsAlarmIdDeleteAsync(String alarmId, Consumer<Void> onSuccess, Consumer<Throwable> onError);

    /**
     * Expand the query values of the alarm.
     *
     * @param alarmId ocid of the alarm to expand
     * @param onSuccess 200: AlarmExpansion, 204: 
     * @param onError onFailure
     */
    void alarmsAlarmIdExpansionGetAsync(String alarmId, Consumer<AlarmExpansion> onSuccess, Consumer<Throwable> onError);

    /**
     * Expand the query values of the alarm.
     *
     * @param alarmId ocid of the alarm to expand
     * @param onSuccess 200: AlarmExpansion, 204: 
     * @param onError onFailure
     */
    void alarmsAlarmIdExpansionGetWithHeadersAsync(String alarmId, Consumer<WithHeaders<AlarmExpansion>> onSuccess, Consumer<Throwable> onError);

    /**
     * Get a single created Alarm
     *
     * @param alarmId ocid of the alarm to get
     * @param onSuccess 200: Alarm
     * @param onError onFailure
     */
    void alarmsAlarmIdGetAsync(String alarmId, Consumer<Alarm> onSuccess, Consumer<Throwable> onError);

    /**
     * Get a single created Alarm
     *
     * @param alarmId ocid of the alarm to get
     * @param onSuccess 200: Alarm
     * @param onError onFailure
     */
    void alarmsAlarmIdGetWithHeadersAsync(String alarmId, Consumer<WithHeaders<Alarm>> onSuccess, Consumer<Throwable> onError);

    /**
     * Validate and update existing alarm.
     *
     * @param alarmId ocid of the alarm to update
     * @param createUpdateAlarmRequest CreateUpdateAlarm
     * @param onSuccess 200: Alarm
     * @param onError onFailure
     */
    void alarmsAlarmIdPutAsync(String alarmId, CreateUpdateAlarmRequest createUpdateAlarmRequest, Consumer<Alarm> onSuccess, Consumer<Throwable> onError);

    /**
     * Validate and update existing alarm.
     *
     * @param alarmId ocid of the alarm to update
     * @param createUpdateAlarmRequest CreateUpdateAlarm
     * @param onSuccess 200: Alarm
     * @param onError onFailure
     */
    void alarmsAlarmIdPutWithHeadersAsync(String alarmId, CreateUpdateAlarmRequest createUpdateAlarmRequest, Consumer<WithHeaders<Alarm>> onSuccess, Consumer<Throwable> onError);

    /**
     * List created alarms in the specified compartment.
     *
     * @param compartmentId ocid of the compartment
     * @param limit limit of the number of objects returned
     * @param page paging token from the previous request
     * @param onSuccess 200: Page<Alarm>
     * @param onError onFailure
     */
    void alarmsGetAsync(String compartmentId, Integer limit, String page, Consumer<Page<Alarm>> onSuccess, Consumer<Throwable> onError);

    /**
     * List created alarms in the specified compartment.
     *
     * @param compartmentId ocid of the compartment
     * @param limit limit of the number of objects returned
     * @param page paging token from the previous request
     * @param onSuccess 200: Page<Alarm>
     * @param onError onFailure
     */
    void alarmsGetWithHeadersAsync(String compartmentId, Integer limit, String page, Consumer<WithHeaders<Page<Alarm>>> onSuccess, Consumer<Throwable> onError);

    /**
     * Get all alarms in the specified compartment managed by the specified manager name
     *
     * @param compartmentId ocid of the compartment
     * @param managerName manager name
     * @param limit limit of the number of objects returned
     * @param page paging token from the previous request
     * @param onSuccess 200: Page<Alarm>
     * @param onError onFailure
     */
    void alarmsManagedByManagerNameGetAsync(String compartmentId, String managerName, Integer limit, String page, Consumer<Page<Alarm>> onSuccess, Consumer<Throwable> onError);

    /**
     * Get all alarms in the specified compartment managed by the specified manager name
     *
     * @param compartmentId ocid of the compartment
     * @param managerName manager name
     * @param limit limit of the number of objects returned
     * @param page paging token from the previous request
     * @param onSuccess 200: Page<Alarm>
     * @param onError onFailure
     */
    void alarmsManagedByManagerNameGetWithHeadersAsync(String compartmentId, String managerName, Integer limit, String page, Consumer<WithHeaders<Page<Alarm>>> onSuccess, Consumer<Throwable> onError);

    /**
     * Validate and create a new Alarm.
     *
     * @param createUpdateAlarmRequest CreateUpdateAlarmRequest
     * @param onSuccess 200: Alarm
     * @param onError onFailure
     */
    void alarmsPostAsync(CreateUpdateAlarmRequest createUpdateAlarmRequest, Consumer<Alarm> onSuccess, Consumer<Throwable> onError);

    /**
     * Validate and create a new Alarm.
     *
     * @param createUpdateAlarmRequest CreateUpdateAlarmRequest
     * @param onSuccess 200: Alarm
     * @param onError onFailure
     */
    void alarmsPostWithHeadersAsync(CreateUpdateAlarmRequest createUpdateAlarmRequest, Consumer<WithHeaders<Alarm>> onSuccess, Consumer<Throwable> onError);

    /**
     * Search created alarms in the specified compartment.
     *
     * @param compartmentId ocid of the compartment
     * @param displayName display name of the alarm
     * @param state state of the alarm, could be one of: active, inactive
     * @param severity severity of the alarm, could be one of: info, warning, critical
     * @param namespace metric namespace target this alarm produces metrics into
     * @param resourceId resource id the alarm is generated to describe
     * @param tag tag of the alarm
     * @param limit limit of the number of objects returned
     * @param page paging token from the previous request
     * @param count count of the number of objects returned
     * @param cursor paging token from the previous request
     * @param onSuccess 200: Page<Alarm>
     * @param onError onFailure
     */
    void alarmsSearchGetAsync(String compartmentId, String displayName, String state, String severity, String namespace, String resourceId, String tag, Integer limit, String page, Integer count, String cursor, Consumer<Page<Alarm>> onSuccess, Consumer<Throwable> onError);

    /**
     * Search created alarms in the specified compartment.
     *
     * @param compartmentId ocid of the compartment
     * @param displayName display name of the alarm
     * @param state state of the alarm, could be one of: active, inactive
     * @param severity severity of the alarm, could be one of: info, warning, critical
     * @param namespace metric namespace target this alarm produces metrics into
     * @param resourceId resource id the alarm is generated to describe
     * @param tag tag of the alarm
     * @param limit limit of the number of objects returned
     * @param page paging token from the previous request
     * @param count count of the number of objects returned
     * @param cursor paging token from the previous request
     * @param onSuccess 200: Page<Alarm>
     * @param onError onFailure
     */
    void alarmsSearchGetWithHeadersAsync(String compartmentId, String displayName, String state, String severity, String namespace, String resourceId, String tag, Integer limit, String page, Integer count, String cursor, Consumer<WithHeaders<Page<Alarm>>> onSuccess, Consumer<Throwable> onError);

    /**
     * Evaluate a possible new alarm using its data.
     *
     * @param alarmEvaluationRequest AlarmEvaluationRequest
     * @param onSuccess 200: AlarmEvaluationResult
     * @param onError onFailure
     */
    void alarmsTestEvaluationPostAsync(AlarmEvaluationRequest alarmEvaluationRequest, Consumer<AlarmEvaluationResult> onSuccess, Consumer<Throwable> onError);

    /**
     * Evaluate a possible new alarm using its data.
     *
     * @param alarmEvaluationRequest AlarmEvaluationRequest
     * @param onSuccess 200: AlarmEvaluationResult
     * @param onError onFailure
     */
    void alarmsTestEvaluationPostWithHeadersAsync(AlarmEvaluationRequest alarmEvaluationRequest, Consumer<WithHeaders<AlarmEvaluationResult>> onSuccess, Consumer<Throwable> onError);

}
