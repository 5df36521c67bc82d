/*
 * Declares the blocking operations of an alarm client. They create, read, update and delete one
 * alarm by id, list alarm summaries or alarm statuses one page at a time, and clear an alarm's
 * managed-by and suppression settings. Every operation has two forms: a plain one, and a
 * WithHeaders twin whose result is wrapped in WithHeaders, or is a MultivaluedMap of strings where
 * the plain form returns void. Extending AutoCloseable lets callers hold an implementation in
 * try-with-resources, so close runs when they are done.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.AlarmStatusSummary;
import com.oracle.pic.telemetry.dianoga.model.AlarmV2;
import com.oracle.pic.telemetry.dianoga.model.AlarmV2Summary;
import com.oracle.pic.telemetry.dianoga.model.CreateAlarmDetails;
import com.oracle.pic.telemetry.dianoga.model.UpdateAlarmDetails;

import javax.ws.rs.core.MultivaluedMap;

public interface AlarmsV2 extends AutoCloseable {
    /**
     * Takes only the alarm id and gives back nothing; the twin below returns a MultivaluedMap of
     * string keys to string values instead of void.
     */
    void alarmsAlarmIdDelete(String alarmId);

    MultivaluedMap<String, String> alarmsAlarmIdDeleteWithHeaders(String alarmId);

    AlarmV2 alarmsAlarmIdGet(String alarmId);

    WithHeaders<AlarmV2> alarmsAlarmIdGetWithHeaders(String alarmId);

    /**
     * Both the id and the update details are inputs; the result is the alarm as an AlarmV2, in the
     * same type that the single-alarm get returns.
     */
    AlarmV2 alarmsAlarmIdPut(String alarmId, UpdateAlarmDetails updateAlarmDetails);

    WithHeaders<AlarmV2> alarmsAlarmIdPutWithHeaders(String alarmId, UpdateAlarmDetails updateAlarmDetails);

    /**
     * The filters are positional Strings, so swapping two of them, such as project and fleet,
     * still compiles. Here limit comes before page, the reverse of listAlarmsStatus.
     */
    Page<AlarmV2Summary> alarmsGet(String compartmentId,
                                   String project, String fleet, String alarmName,
                                   String managerName,
                                   String managedComponent,
                                   String lifecycleState,
                                   String sortBy,
                                   String sortOrder,
                                   Integer limit,
                                   String page);

    WithHeaders<Page<AlarmV2Summary>> alarmsGetWithHeaders(String compartmentId,
                                                           String project, String fleet, String alarmName,
                                                           String managerName,
                                                           String managedComponent,
                                                           String lifecycleState,
                                                           String sortBy,
                                                           String sortOrder,
                                                           Integer limit,
                                                           String page);

    /**
     * Takes no id, only the create details, and returns the new alarm as an AlarmV2.
     */
    AlarmV2 alarmsPost(CreateAlarmDetails createAlarmDetails);

    WithHeaders<AlarmV2> alarmsPostWithHeaders(CreateAlarmDetails createAlarmDetails);

    /**
     * Unlike alarmsGet, this has no lifecycleState filter and puts page before limit. Page and
     * limit differ in type, so the compiler catches a swap of those two.
     */
    Page<AlarmStatusSummary> listAlarmsStatus(String compartmentId,
                                              String project,
                                              String fleet,
                                              String alarmName,
                                              String managerName,
                                              String managedComponent,
                                              String sortBy,
                                              String sortOrder,
                                              String page,
                                              Integer limit);

    WithHeaders<Page<AlarmStatusSummary>> listAlarmsStatusWithHeaders(String compartmentId,
                                                                      String project,
                                                                      String fleet,
                                                                      String alarmName,
                                                                      String managerName,
                                                                      String managedComponent,
                                                                      String sortBy,
                                                                      String sortOrder,
                                                                      String page,
                                                                      Integer limit);

    /**
     * A per-alarm action that takes only the id and returns nothing, like removeAlarmSuppression
     * below; each has a twin returning a MultivaluedMap.
     */
    void removeAlarmManagedBy(String alarmId);

    MultivaluedMap<String, String> removeAlarmManagedByWithHeaders(String alarmId);

    void removeAlarmSuppression(String alarmId);

    MultivaluedMap<String, String> removeAlarmSuppressionWithHeaders(String alarmId);
}
