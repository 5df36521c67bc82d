package com.oracle.pic.telemetry.dianoga.v2;

import com.oracle.bmc.SdkClients;

/**
 * Lists the SDK client classes of this package.
 */
@SdkClients(
        {AlarmsHistoryVTwoAsyncClient.class, AlarmsHistoryVTwoClient.class,
                AlarmsStreamSuppressionVAsyncClient.class, AlarmsStreamSuppressionVClient.class,
                AlarmsVTwoAsyncClient.class, AlarmsVTwoClient.class,
                MonitoringAsyncClient.class, MonitoringClient.class,
                OciMonitoringWhitelistAsyncClient.class, OciMonitoringWhitelistClient.class,
                TelemetryWhitelistAsyncClient.class, TelemetryWhitelistClient.class
        }
)
public final class SdkClientsMetadata {
}
