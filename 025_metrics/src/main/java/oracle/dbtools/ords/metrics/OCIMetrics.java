/*
 * Sets up one telemetry reporter in the Metrics library through either initPublicMetrics or
 * initInternalMetrics, and then turns access log records and named events into metric samples. The
 * init methods must run before record or emit. Each init sets the shared host dimension, and only
 * the public one sets a timestamp rounding step. emit builds a metric per HTTP status code with
 * host and tenant dimensions. It sends the count of 1 either through a sensor or directly,
 * depending on the static sensorMode flag, which defaults to the sensor path.
 */
package oracle.dbtools.ords.metrics;

import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.Region;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.ConfigFileAuthenticationDetailsProvider;
import com.oracle.bmc.auth.InstancePrincipalsAuthenticationDetailsProvider;
import com.oracle.bmc.monitoring.MonitoringClient;
import com.oracle.bmc.monitoring.model.PostMetricDataDetails;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.pic.telemetry.commons.metrics.Metrics;
import com.oracle.pic.telemetry.commons.metrics.Sensors;
import com.oracle.pic.telemetry.commons.metrics.TelemetryReporter;
import com.oracle.pic.telemetry.commons.metrics.TelemetryReporterBuilder;
import com.oracle.pic.telemetry.commons.metrics.model.MetricName;
import com.oracle.pic.telemetry.overlay.metrics.PublicTelemetryReporter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * OCI (service) metrics integration.
 *
 **/
public class OCIMetrics {

    private static final Logger log = LoggerFactory.getLogger(OCIMetrics.class);

    private static final String TENANT = "tenant";

    static final String DEFAULT_NAMESPACE = "dbtools_ords";
    static final String DEFAULT_RESOURCE_GROUP = "ords";
    private static final String HTTP_STATUS_PREFIX = "HttpStatus";
    private static final String DIMENSION_HOST = "host";

    /**
     * Static state shared by every caller. It is not reset by init, so setSensorMode and setPrefix
     * take effect for every later emit and record.
     */
    private static boolean sensorMode = true;
    private static String prefix = "";
    private static int resolution = 0;

    /**
     * Carries host "unknown" until an init method replaces it with the given host.
     */
    private static Map<String, String> defaultDimension = Map.of(DIMENSION_HOST, "unknown");

    /**
     * A non-null profile selects config-file credentials for that profile; otherwise instance
     * principal credentials are used.
     */
    static void initPublicMetrics(String compartment, String namespace, String resource, String host, String profile) throws IOException {

        MonitoringClient monitoringClient = MonitoringClient.builder()
                .configuration(ClientConfiguration.builder()
                        .retryConfiguration(RetryConfiguration.SDK_DEFAULT_RETRY_CONFIGURATION)
                        .build())
                .build(profile != null ? (AbstractAuthenticationDetailsProvider) new ConfigFileAuthenticationDetailsProvider(profile) :
                        InstancePrincipalsAuthenticationDetailsProvider.builder().build());

        // post to the telemetry ingestion endpoint
        monitoringClient.setEndpoint(monitoringClient.getEndpoint().replace("telemetry","telemetry-ingestion"));

        // The client's endpoint has already been rewritten: String.replace substitutes every
        // "telemetry" in the base endpoint with "telemetry-ingestion".
        PublicTelemetryReporter reporter = new PublicTelemetryReporter(monitoringClient, compartment, namespace, resource,
                false, null, new PostMetricsHandler());

        // record dimensions
        defaultDimension = Map.of(DIMENSION_HOST, host);

        log.info("Starting public OCI metrics service");
        Metrics.init(reporter, defaultDimension);
        // From here on, emit rounds sensor timestamps down to a multiple of 5 milliseconds. The
        // internal init leaves resolution unchanged.
        resolution = 5;
    }

    static void initInternalMetrics(String project, String fleet, String host) {
        MonitoringClient monitoringClient = MonitoringClient.builder()
                .configuration(
                        ClientConfiguration.builder()
                                .retryConfiguration(RetryConfiguration.SDK_DEFAULT_RETRY_CONFIGURATION)
                                .build())
                .build(InstancePrincipalsAuthenticationDetailsProvider.builder().build());
        // post to the telemetry ingestion endpoint
        monitoringClient.setEndpoint(monitoringClient.getEndpoint().replace("telemetry","telemetry-ingestion"));

        // Registers the region from the instance metadata service before the reporter is built
        // with useMetadataService(true).
        Region.registerFromInstanceMetadataService();
        TelemetryReporter reporter = new TelemetryReporterBuilder()
                .monitoringClient(monitoringClient)
                .project(project)
                .fleet(fleet)
                .useMetadataService(true)
                .invokeWithCallBack(OCIMetrics::postMetricDetailsLog)
                .build();

        defaultDimension = Map.of(DIMENSION_HOST, host);

        log.info("Starting internal OCI metrics service");
        Metrics.init(reporter, defaultDimension);
    }

    /**
     * Passed to the internal reporter as its callback; it logs the full details of a post that
     * failed.
     */
    static void postMetricDetailsLog(PostMetricDataDetails details) {
        log.warn("Post metrics failed: {}", details.toString(true));
    }

    /**
     * The given name gets the same prefix as the status metrics, so with prefix "x" a "Heartbeat"
     * event is recorded as "xHeartbeat".
     */
    static void record(String name) {
        Metrics.record(String.format("%s%s",prefix,name));
    }

    static void emit(AccessLogRecord record) {
        // Copies the default dimensions so the per-record tenant does not alter the shared map,
        // which Map.of makes immutable anyway.
        Map<String, String> dimension = new HashMap<>(defaultDimension);
        dimension.put(TENANT, record.getTenantId());
        // With an empty prefix, status 404 gives "HttpStatus404", so each distinct status code
        // becomes its own metric.
        MetricName name = MetricName.of(String.format("%s%s%d", prefix, HTTP_STATUS_PREFIX, record.getStatusCode()), dimension);
        if (sensorMode) {
            long timestamp = record.getTimestamp();
            // With resolution 5, a timestamp of 1003 becomes 1000. With resolution 0, the
            // timestamp is passed unchanged.
            if (resolution > 0)
                // round down to a multiple of the resolution
                timestamp = timestamp - (timestamp % resolution);

            Sensors.getOrCreate(name).record(timestamp,1.0000,1);
        }
        else
            Metrics.emit(name, 1.0000, record.getTimestamp());
    }

    static void setSensorMode(boolean flag) {
        sensorMode = flag;
    }

    static void setPrefix(String tag) {
        prefix = tag;
    }

    static void shutdown() {
        Metrics.shutdown();
    }

}
