package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.AlarmEvent;
import com.oracle.pic.telemetry.dianoga.model.AlarmHistoryCollection;
import com.oracle.pic.telemetry.dianoga.model.AlarmsTransitionsSummary;

import java.util.function.Consumer;

/**
 * Callback form of AlarmsHistoryV2. Each method takes the same parameters in the same order,
 * followed by onSuccess and onError, and returns nothing. Results and request failures reach the
 * caller only through those consumers. The shown implementation checks required arguments before
 * handing the request off and throws NullPointerException in the calling thread. Such a failure
 * never reaches onError, so callers need both a try block and an error consumer. Plain and
 * WithHeaders forms must keep identical parameter lists. Extending AutoCloseable allows
 * try-with-resources, with a close() that may throw a checked Exception.
 */
public interface AlarmsHistoryV2Async extends AutoCloseable {

    /**
    * Retrieves the alarm status history records for a specified alarm, a threshold metric ID, or an individual metric ID.
    * @param alarmId ID of alarm to return history for.
    *
    * @param alarmHistoryType The type of alarm history items to include in the response. If omitted or if value is `individualMetricIds`, returns the alarm status and alarm state transition history for the specified alarm. If value is `thresholdMetricId`, returns alarm status and alarm state transition history, plus historical records for each measurement breach and re-arm event that impacted the alarm state, for the specified `thresholdMetricId` of the alarm. If value is `individualMetricId`, returns an alarm status history, plus historical records for each measurement breach and re-arm event that impacted the alarm state, for the specified `individualMetricId` of the alarm.
    *
    * @param page The value of the `opc-next-page` response header from the previous \"List\" call.
    *
    * @param limit The maximum number of items to return.
    *
    * @param timestampGreaterThanOrEqualTo Return records for a time range beginning with this start time.
    Ex. 2019-04-01T12:35:00Z.
    *
    * @param timestampLessThan Return records for a time range ending with this end time.
    Ex. 2019-04-01T12:35:00Z.
    *
    * @param onSuccess consumer that is invoked with AlarmHistoryCollection if the rest call is successful
    *
    * @param onError consumer that is invoked with Throwable if the rest call threw an error
    */
    void alarmsAlarmIdHistoryGetAsync(String alarmId, String alarmHistoryType, String page, Integer limit, java.util.Date timestampGreaterThanOrEqualTo, java.util.Date timestampLessThan, Consumer<AlarmHistoryCollection> onSuccess, Consumer<Throwable> onError);

    /**
    * Retrieves the alarm status history records for a specified alarm, a threshold metric ID, or an individual metric ID.
    * @param alarmId ID of alarm to return history for.
    *
    * @param alarmHistoryType The type of alarm history items to include in the response. If omitted or if value is `individualMetricIds`, returns the alarm status and alarm state transition history for the specified alarm. If value is `thresholdMetricId`, returns alarm status and alarm state transition history, plus historical records for each measurement breach and re-arm event that impacted the alarm state, for the specified `thresholdMetricId` of the alarm. If value is `individualMetricId`, returns an alarm status history, plus historical records for each measurement breach and re-arm event that impacted the alarm state, for the specified `individualMetricId` of the alarm.
    *
    * @param page The value of the `opc-next-page` response header from the previous \"List\" call.
    *
    * @param limit The maximum number of items to return.
    *
    * @param timestampGreaterThanOrEqualTo Return records for a time range beginning with this start time.
    Ex. 2019-04-01T12:35:00Z.
    *
    * @param timestampLessThan Return records for a time range ending with this end time.
    Ex. 2019-04-01T12:35:00Z.
    *
    * @param onSuccess consumer that is invoked with WithHeaders<AlarmHistoryCollection> if the rest call is successful
    *
    * @param onError consumer that is invoked with Throwable if the rest call threw an error
    */
    void alarmsAlarmIdHistoryGetWithHeadersAsync(String alarmId, String alarmHistoryType, String page, Integer limit, java.util.Date timestampGreaterThanOrEqualTo, java.util.Date timestampLessThan, Consumer<WithHeaders<AlarmHistoryCollection>> onSuccess, Consumer<Throwable> onError);

    /**
     * Lists alarm events for all alarms or a specific alarm. Filter to list events based on status, project, compartment, and other filters including dedupeKey and compartmentId.
     * @param alarmId The ID of the alarm. Note: if it's a metric alarm, it will have all the events with the dimensions in the dedupeKey
     *
     * @param eventStatus Return records for alarm status `FIRING`(Metric breached the rule threshold within the latest evaluation), `OK` Metric did not breach the rule threshold within the latest evaluation), `RESET` (Alarm metric data stopped for more than 24 hours to go into a reset state. Also, the alarm was either firing or suppressed when it entered the reset state)
     *
     * @param project Return records for a specific project, this will be different for different namespace of alarms and logging alarms. Metric alarms will have the resourceGroup as the project.
     *
     * @param compartmentId Compartment ID of the alarm
     *
     * @param dedupeKey This will be different for different namespace of alarms and logging alarm events. For metric alarms, this will be the regionName, resourceGroup and the dimension, eg: resourcegroup=compute_instances,availability_domain=US-ASHBURN-AD-2,resourceId=ocid1.instance.oc1.iad.abuwcljtswjxjwjw7pa. For logging alarms, this will be the region name,
     *
     * @param severity Severity code, this is for metric alarms
     *
     * @param hasTicketId To return events which have ticketId associated with them or which do not have ticketId associated
     *
     * @param timestampGreaterThanOrEqualTo the starting time filtering
     *
     * @param timestampLessThan The end time filtering
     *
     * @param page The value of the `opc-next-page` response header from the previous \"List\" call.
     *
     * @param limit The maximum number of items to return.
     *
     * @param onSuccess consumer that is invoked with Page<AlarmEvent> if the rest call is successful
     *
     * @param onError consumer that is invoked with Throwable if the rest call threw an error
     */
    void getEventsAsync(String alarmId, String eventStatus, String project, String compartmentId, String dedupeKey, Integer severity, Boolean hasTicketId, java.util.Date timestampGreaterThanOrEqualTo, java.util.Date timestampLessThan, String page, Integer limit, Consumer<Page<AlarmEvent>> onSuccess, Consumer<Throwable> onError);

    /**
     * Lists alarm events for all alarms or a specific alarm. Filter to list events based on status, project, compartment, and other filters including dedupeKey and compartmentId.
     * @param alarmId The ID of the alarm. Note: if it's a metric alarm, it will have all the events with the dimensions in the dedupeKey
     *
     * @param eventStatus Return records for alarm status `FIRING`(Metric breached the rule threshold within the latest evaluation), `OK` Metric did not breach the rule threshold within the latest evaluation), `RESET` (Alarm metric data stopped for more than 24 hours to go into a reset state. Also, the alarm was either firing or suppressed when it entered the reset state)
     *
     * @param project Return records for a specific project, this will be different for different namespace of alarms and logging alarms. Metric alarms will have the resourceGroup as the project.
     *
     * @param compartmentId Compartment ID of the alarm
     *
     * @param dedupeKey This will be different for different namespace of alarms and logging alarm events. For metric alarms, this will be the regionName, resourceGroup and the dimension, eg: resourcegroup=compute_instances,availability_domain=US-ASHBURN-AD-2,resourceId=ocid1.instance.oc1.iad.abuwcljtswjxjwjw7pa. For logging alarms, this will be the region name,
     *
     * @param severity Severity code, this is for metric alarms
     *
     * @param hasTicketId To return events which have ticketId associated with them or which do not have ticketId associated
     *
     * @param timestampGreaterThanOrEqualTo the starting time filtering
     *
     * @param timestampLessThan The end time filtering
     *
     * @param page The value of the `opc-next-page` response header from the previous \"List\" call.
     *
     * @param limit The maximum number of items to return.
     *
     * @param onSuccess consumer that is invoked with WithHeaders<Page<AlarmEvent>> if the rest call is successful
     *
     * @param onError consumer that is invoked with Throwable if the rest call threw an error
     */
    void getEventsWithHeadersAsync(String alarmId, String eventStatus, String project, String compartmentId, String dedupeKey, Integer severity, Boolean hasTicketId, java.util.Date timestampGreaterThanOrEqualTo, java.util.Date timestampLessThan, String page, Integer limit, Consumer<WithHeaders<Page<AlarmEvent>>> onSuccess, Consumer<Throwable> onError);

    /**
     * List the alarms transitions, total alarms, silenced alarms and transition count at a given ISO 8601 time stamp and compute same summary from the following time stamp and compute reversed diff as transitions When retrieving alarm count and transition count, we use the latest alarm status supplied from PromQL queries on alarm rules.
     * @param compartmentId The ID of the compartment in which to list alarms. &lt;br&gt; __IAM policy__: Customers need to provide the read permissions on all the resources, namespaces, alarms, alarm-events with compartmentId in a @where@ condition from compartment in the policy. Eg:&lt;br&gt; @Allow group sandbox to read metrics in compartment xyz where compartmentId = 'ocid1.compartment.ablah'@ &lt;br&gt; @Allow group sandbox to read metric alarms in compartment xyz where compartmentId = 'ocid1.compartment.ablah'@
     *
     * @param page The value of the `opc-next-page` response header from the previous \"List\" call.
     *
     * @param limit The maximum number of items to return.
     *
     * @param onSuccess consumer that is invoked with Page<AlarmsTransitionsSummary> if the rest call is successful
     *
     * @param onError consumer that is invoked with Throwable if the rest call threw an error
     */
    void listAlarmsTransitionHistoryAsync(String compartmentId, String page, Integer limit, Consumer<Page<AlarmsTransitionsSummary>> onSuccess, Consumer<Throwable> onError);

    /**
     * List the alarms transitions, total alarms, silenced alarms and transition count at a given ISO 8601 time stamp and compute same summary from the following time stamp and compute reversed diff as transitions When retrieving alarm count and transition count, we use the latest alarm status supplied from PromQL queries on alarm rules.
     * @param compartmentId The ID of the compartment in which to list alarms. &lt;br&gt; __IAM policy__: Customers need to provide the read permissions on all the resources, namespaces, alarms, alarm-events with compartmentId in a @where@ condition from compartment in the policy. Eg:&lt;br&gt; @Allow group sandbox to read metrics in compartment xyz where compartmentId = 'ocid1.compartment.ablah'@ &lt;br&gt; @Allow group sandbox to read metric alarms in compartment xyz where compartmentId = 'ocid1.compartment.ablah'@
     *
     * @param page The value of the `opc-next-page` response header from the previous \"List\" call.
     *
     * @param limit The maximum number of items to return.
     *
     * @param onSuccess consumer that is invoked with WithHeaders<Page<AlarmsTransitionsSummary>> if the rest call is successful
     *
     * @param onError consumer that is invoked with Throwable if the rest call threw an error
     */
    void listAlarmsTransitionHistoryWithHeadersAsync(String compartmentId, String page, Integer limit, Consumer<WithHeaders<Page<AlarmsTransitionsSummary>>> onSuccess, Consumer<Throwable> onError);


}
