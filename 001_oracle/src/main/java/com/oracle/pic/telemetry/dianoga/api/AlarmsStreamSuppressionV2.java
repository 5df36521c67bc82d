/*
 * Synchronous contract for managing alarm stream suppressions: add one from a details object, list
 * those for a compartment, and remove one. Each operation has a twin that also returns response
 * headers. Extending AutoCloseable lets callers hold an implementation in try-with-resources.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.AlarmStreamSuppressionDetails;
import com.oracle.pic.telemetry.dianoga.model.AlarmStreamSuppressionRecord;

import java.util.List;

public interface AlarmsStreamSuppressionV2 extends AutoCloseable {

    AlarmStreamSuppressionRecord addAlarmStreamSuppression(AlarmStreamSuppressionDetails addAlarmStreamSuppressionDetails);

    WithHeaders<AlarmStreamSuppressionRecord> addAlarmStreamSuppressionWithHeaders(AlarmStreamSuppressionDetails addAlarmStreamSuppressionDetails);

    /**
     * In the implementation shown, compartmentId may be null, which then sends no compartment
     * filter.
     */
    List<AlarmStreamSuppressionRecord> getAlarmStreamSuppressions(String compartmentId);

    WithHeaders<List<AlarmStreamSuppressionRecord>> getAlarmStreamSuppressionsWithHeaders(String compartmentId);

    AlarmStreamSuppressionRecord removeAlarmStreamSuppression(AlarmStreamSuppressionDetails removeAlarmStreamSuppressionDetails);

    WithHeaders<AlarmStreamSuppressionRecord> removeAlarmStreamSuppressionWithHeaders(AlarmStreamSuppressionDetails removeAlarmStreamSuppressionDetails);

}
