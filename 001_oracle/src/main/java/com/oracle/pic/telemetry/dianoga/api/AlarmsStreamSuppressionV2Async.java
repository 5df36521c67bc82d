/*
 * Callback form of the stream suppression contract: every method returns void and delivers its
 * outcome through the consumers, onSuccess with the decoded result or onError with the failure.
 * The operations and their headers-returning twins match the synchronous interface one for one.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.AlarmStreamSuppressionDetails;
import com.oracle.pic.telemetry.dianoga.model.AlarmStreamSuppressionRecord;

import java.util.List;
import java.util.function.Consumer;

public interface AlarmsStreamSuppressionV2Async extends AutoCloseable {

    /**
     * In the implementation shown, a null details argument throws on the caller's thread instead
     * of reaching onError.
     */
    void addAlarmStreamSuppressionAsync(AlarmStreamSuppressionDetails addAlarmStreamSuppressionDetails, Consumer<AlarmStreamSuppressionRecord> onSuccess, Consumer<Throwable> onError);

    void addAlarmStreamSuppressionWithHeadersAsync(AlarmStreamSuppressionDetails addAlarmStreamSuppressionDetails, Consumer<WithHeaders<AlarmStreamSuppressionRecord>> onSuccess, Consumer<Throwable> onError);

    void getAlarmStreamSuppressionsAsync(String compartmentId, Consumer<List<AlarmStreamSuppressionRecord>> onSuccess, Consumer<Throwable> onError);

    void getAlarmStreamSuppressionsWithHeadersAsync(String compartmentId, Consumer<WithHeaders<List<AlarmStreamSuppressionRecord>>> onSuccess, Consumer<Throwable> onError);

    void removeAlarmStreamSuppressionAsync(AlarmStreamSuppressionDetails removeAlarmStreamSuppressionDetails, Consumer<AlarmStreamSuppressionRecord> onSuccess, Consumer<Throwable> onError);

    void removeAlarmStreamSuppressionWithHeadersAsync(AlarmStreamSuppressionDetails removeAlarmStreamSuppressionDetails, Consumer<WithHeaders<AlarmStreamSuppressionRecord>> onSuccess, Consumer<Throwable> onError);

}
