/*
 * Declares callback-style counterparts of the alarm operations. Each method takes the same inputs
 * as its blocking form plus an onSuccess consumer for the result and an onError consumer for a
 * Throwable, and returns void, so any result can only arrive through the callbacks. Operations
 * with no result take a Consumer<Void>. Delete, removeAlarmManagedBy and removeAlarmSuppression
 * have no WithHeaders form here, while get, put, post and both list operations do. AutoCloseable
 * lets an implementation be closed in try-with-resources.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.AlarmStatusSummary;
import com.oracle.pic.telemetry.dianoga.model.AlarmV2;
import com.oracle.pic.telemetry.dianoga.model.AlarmV2Summary;
import com.oracle.pic.telemetry.dianoga.model.CreateAlarmDetails;
import com.oracle.pic.telemetry.dianoga.model.UpdateAlarmDetails;

import java.util.function.Consumer;

public interface AlarmsV2Async extends AutoCloseable {
    /**
     * The only value a Void can hold is null, so this onSuccess can signal completion but carries
     * no data. There is no WithHeaders twin for delete in this interface.
     */
    void alarmsAlarmIdDeleteAsync(String alarmId, Consumer<Void> onSuccess, Consumer<Throwable> onError);

    void alarmsAlarmIdGetAsync(String alarmId, Consumer<AlarmV2> onSuccess, Consumer<Throwable> onError);

    /**
     * Same input as alarmsAlarmIdGetAsync; only the callback type differs, receiving the alarm
     * wrapped in WithHeaders.
     */
    void alarmsAlarmIdGetWithHeadersAsync(String alarmId, Consumer<WithHeaders<AlarmV2>> onSuccess, Consumer<Throwable> onError);

    void alarmsAlarmIdPutAsync(String alarmId, UpdateAlarmDetails updateAlarmDetails, Consumer<AlarmV2> onSuccess, Consumer<Throwable> onError);

    void alarmsAlarmIdPutWithHeadersAsync(String alarmId, UpdateAlarmDetails updateAlarmDetails, Consumer<WithHeaders<AlarmV2>> onSuccess, Consumer<Throwable> onError);

    /**
     * The callbacks follow page. As in the blocking alarmsGet, limit precedes page and
     * lifecycleState is among the filters.
     */
    void alarmsGetAsync(String compartmentId,
                        String project, String fleet, String alarmName,
                        String managerName,
                        String managedComponent,
                        String lifecycleState,
                        String sortBy,
                        String sortOrder,
                        Integer limit,
                        String page, Consumer<Page<AlarmV2Summary>> onSuccess, Consumer<Throwable> onError);

    void alarmsGetWithHeadersAsync(String compartmentId,
                                   String project, String fleet, String alarmName,
                                   String managerName,
                                   String managedComponent,
                                   String lifecycleState,
                                   String sortBy,
                                   String sortOrder,
                                   Integer limit,
                                   String page, Consumer<WithHeaders<Page<AlarmV2Summary>>> onSuccess, Consumer<Throwable> onError);

    /**
     * Takes no id, because the create details alone describe the new alarm, which is handed to
     * onSuccess as an AlarmV2.
     */
    void alarmsPostAsync(CreateAlarmDetails createAlarmDetails, Consumer<AlarmV2> onSuccess, Consumer<Throwable> onError);

    void alarmsPostWithHeadersAsync(CreateAlarmDetails createAlarmDetails, Consumer<WithHeaders<AlarmV2>> onSuccess, Consumer<Throwable> onError);

    /**
     * Page precedes limit here, so arguments copied from alarmsGetAsync must be reordered. A swap
     * of page and limit fails to compile, but a swap among the String filters does not.
     */
    void listAlarmsStatusAsync(String compartmentId,
                               String project,
                               String fleet,
                               String alarmName,
                               String managerName,
                               String managedComponent,
                               String sortBy,
                               String sortOrder,
                               String page,
                               Integer limit,
                               Consumer<Page<AlarmStatusSummary>> onSuccess,
                               Consumer<Throwable> onError);

    void listAlarmsStatusWithHeadersAsync(String compartmentId,
                                          String project,
                                          String fleet,
                                          String alarmName,
                                          String managerName,
                                          String managedComponent,
                                          String sortBy,
                                          String sortOrder,
                                          String page,
                                          Integer limit,
                                          Consumer<WithHeaders<Page<AlarmStatusSummary>>> onSuccess,
                                          Consumer<Throwable> onError);

    /**
     * Both action methods take only the id and report completion through a Consumer<Void>; unlike
     * the blocking interface, they have no WithHeaders variants.
     */
    void removeAlarmManagedByAsync(String alarmId, Consumer<Void> onSuccess, Consumer<Throwable> onError);

    void removeAlarmSuppressionAsync(String alarmId, Consumer<Void> onSuccess, Consumer<Throwable> onError);
}
