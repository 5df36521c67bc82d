package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.Alarm;
import com.oracle.pic.telemetry.dianoga.model.AlarmEvaluationRequest;
import com.oracle.pic.telemetry.dianoga.model.AlarmEvaluationResult;
import com.oracle.pic.telemetry.dianoga.model.AlarmExpansion;
import com.oracle.pic.telemetry.dianoga.model.CreateUpdateAlarmRequest;

import javax.ws.rs.core.MultivaluedMap;

/**
 * Blocking alarm operations. Each has a WithHeaders variant that also returns the response
 * headers. For delete, which has no body, the header variant returns the raw header map. Listing
 * and search results come back as a Page. The page argument takes the paging token from the
 * previous request, and limit caps the number of objects returned. Search also accepts count and
 * cursor alongside limit and page. Per its documentation, expansion may answer 204 with no body.
 * Being AutoCloseable, it can be used in try-with-resources.
 */
public interface Alarms extends AutoCloseable {

    // Operations

    /**
     * Delete the alarm.
     *
     * @param alarmId ocid of the alarm to delete
     */
    void alarmsAlarmIdDelete(String alarmId);

    /**
     * Delete the alarm.
     *
     * @param alarmId ocid of the alarm to delete
     */
    MultivaluedMap<String, String> alarmsAlarmIdDeleteWithHeaders(String alarmId);

    /**
     * Expand the query values of the alarm.
     *
     * @param alarmId ocid of the alarm to expand
     * @return OneOf<200: AlarmExpansion, 204: >
     */
    AlarmExpansion alarmsAlarmIdExpansionGet(String alarmId);

    /**
     * Expand the query values of the alarm.
     *
     * @param alarmId ocid of the alarm to expand
     * @return OneOf<200: AlarmExpansion, 204: >
     */
    WithHeaders<AlarmExpansion> alarmsAlarmIdExpansionGetWithHeaders(String alarmId);

    /**
     * Get a single created Alarm
     *
     * @param alarmId ocid of the alarm to get
     * @return OneOf<200: Alarm>
     */
    Alarm alarmsAlarmIdGet(String alarmId);

    /**
     * Get a single created Alarm
     *
     * @param alarmId ocid of the alarm to get
     * @return OneOf<200: Alarm>
     */
    WithHeaders<Alarm> alarmsAlarmIdGetWithHeaders(String alarmId);

    /**
     * Validate and update existing alarm.
     *
     * @param alarmId ocid of the alarm to update
     * @param createUpdateAlarmRequest CreateUpdateAlarm
     * @return OneOf<200: Alarm>
     */
    Alarm alarmsAlarmIdPut(String alarmId, CreateUpdateAlarmRequest createUpdateAlarmRequest);

    /**
     * Validate and update existing alarm.
     *
     * @param alarmId ocid of the alarm to update
     * @param createUpdateAlarmRequest CreateUpdateAlarm
     * @return OneOf<200: Alarm>
     */
    WithHeaders<Alarm> alarmsAlarmIdPutWithHeaders(String alarmId, CreateUpdateAlarmRequest createUpdateAlarmRequest);

    /**
     * List created alarms in the specified compartment.
     *
     * @param compartmentId ocid of the compartment
     * @param limit limit of the number of objects returned
     * @param page paging token from the previous request
     * @return OneOf<200: Page<Alarm>>
     */
    Page<Alarm> alarmsGet(String compartmentId, Integer limit, String page);

    /**
     * List created alarms in the specified compartment.
     *
     * @param compartmentId ocid of the compartment
     * @param limit limit of the number of objects returned
     * @param page paging token from the previous request
     * @return OneOf<200: Page<Alarm>>
     */
    WithHeaders<Page<Alarm>> alarmsGetWithHeaders(String compartmentId, Integer limit, String page);

    /**
     * Get all alarms in the specified compartment managed by the specified manager name
     *
     * @param compartmentId ocid of the compartment
     * @param managerName manager name
     * @param limit limit of the number of objects returned
     * @param page paging token from the previous request
     * @return OneOf<200: Page<Alarm>>
     */
    Page<Alarm> alarmsManagedByManagerNameGet(String compartmentId, String managerName, Integer limit, String page);

    /**
     * Get all alarms in the specified compartment managed by the specified manager name
     *
     * @param compartmentId ocid of the compartment
     * @param managerName manager name
     * @param limit limit of the number of objects returned
     * @param page paging token from the previous request
     * @return OneOf<200: Page<Alarm>>
     */
    WithHeaders<Page<Alarm>> alarmsManagedByManagerNameGetWithHeaders(String compartmentId, String managerName, Integer limit, String page);

    /**
     * Validate and create a new Alarm.
     *
     * @param createUpdateAlarmRequest CreateUpdateAlarmRequest
     * @return OneOf<200: Alarm>
     */
    Alarm alarmsPost(CreateUpdateAlarmRequest createUpdateAlarmRequest);

    /**
     * Validate and create a new Alarm.
     *
     * @param createUpdateAlarmRequest CreateUpdateAlarmRequest
     * @return OneOf<200: Alarm>
     */
    WithHeaders<Alarm> alarmsPostWithHeaders(CreateUpdateAlarmRequest createUpdateAlarmRequest);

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
     * @return OneOf<200: Page<Alarm>>
     */
    Page<Alarm> alarmsSearchGet(String compartmentId, String displayName, String state, String severity, String namespace, String resourceId, String tag, Integer limit, String page, Integer count, String cursor);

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
     * @return OneOf<200: Page<Alarm>>
     */
    WithHeaders<Page<Alarm>> alarmsSearchGetWithHeaders(String compartmentId, String displayName, String state, String severity, String namespace, String resourceId, String tag, Integer limit, String page, Integer count, String cursor);

    /**
     * Evaluate a possible new alarm using its data.
     *
     * @param alarmEvaluationRequest AlarmEvaluationRequest
     * @return OneOf<200: AlarmEvaluationResult>
     */
    AlarmEvaluationResult alarmsTestEvaluationPost(AlarmEvaluationRequest alarmEvaluationRequest);

    /**
     * Evaluate a possible new alarm using its data.
     *
     * @param alarmEvaluationRequest AlarmEvaluationRequest
     * @return OneOf<200: AlarmEvaluationResult>
     */
    WithHeaders<AlarmEvaluationResult> alarmsTestEvaluationPostWithHeaders(AlarmEvaluationRequest alarmEvaluationRequest);

}
