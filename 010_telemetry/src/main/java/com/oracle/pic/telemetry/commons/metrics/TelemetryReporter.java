package com.oracle.pic.telemetry.commons.metrics;

import com.google.common.annotations.VisibleForTesting;
import com.oracle.bmc.monitoring.Monitoring;
import com.oracle.bmc.monitoring.model.PostMetricDataDetails;
import com.oracle.pic.telemetry.commons.metrics.model.MetricName;
import com.oracle.pic.telemetry.commons.metrics.model.Observation;
import com.oracle.pic.telemetry.commons.metrics.model.TimeSeries;
import com.oracle.pic.telemetry.dianoga.model.MetricTimeSeries;
import com.oracle.pic.telemetry.overlay.metrics.PublicTelemetryReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * A telemetry reporter that sends metrics through a PublicTelemetryReporter.
 *
 * The main difference between TelemetryReporter and DianogaReporter is "dimensions" usage:
 *
 * 1. dimensions provided during TelemetryReporter instantiation are added to every time series.
 * 2. dimensions given by end user override the dimensions above if there is any conflict;
 *    an empty user-given value removes the provided dimension.
 */
public class TelemetryReporter extends DianogaReporter {

    private static final String HOSTNAME_DIMENSION_KEY = "host";

    private static final String AD_DIMENSION_KEY = "availabilityDomain";

    private static final String FD_DIMENSION_KEY = "faultDomain";

    private final Map<String, String> providedDimensions;

    private final PublicTelemetryReporter publicTelemetryReporter;

    /**
     * Constructs a TelemetryReporter that will have ability to send metrics to Telemetry intake service.
     *
     * @param project - should be provided, the project name
     * @param fleet - the projects' fleet in which we should emit metrics to
     * @param hostname - hostname, e.g. the value of TAG_HOSTNAME
     * @param availabilityDomain - the value of "availabilityDomain"
     * @param faultDomain - the value of "faultDomain"
     * @param t2Compartment - the default compartment metrics are posted to
     * @param monitoringClient - the monitoring client used for emitting metrics
     * @param shouldOverrideMetricKeys - whether "compartmentId", "namespace" and "resourceGroup" dimensions of a metric
     *                                 override the reporter's defaults
     * @param requestHeaders - custom request headers for the metrics request (post metric data request)
     * @param callback - callback to invoke when metric data could not be posted to monitoring API, inputs are the actual
     *                 PostMetricDataDetails used in the request
     */
    public TelemetryReporter(String project, String fleet, String hostname, String availabilityDomain,
                             String faultDomain, String t2Compartment, Monitoring monitoringClient,
                             boolean shouldOverrideMetricKeys, Map<String, String> requestHeaders,
                             Consumer<PostMetricDataDetails> callback) {
        // The base reporter gets the same project, fleet, AD, FD and hostname, but sending goes
        // through publicTelemetryReporter rather than the base class.
        super(null, project, fleet, availabilityDomain, faultDomain, hostname);
        // May be null when hostname, AD and FD are all null; maybeAddDefaultT2Dimensions then
        // passes series through unchanged.
        this.providedDimensions = initDimensionsMap(hostname, availabilityDomain, faultDomain);
        // Project and fleet become the namespace and resource group defaults of the public
        // reporter.
        this.publicTelemetryReporter = new PublicTelemetryReporter(monitoringClient, t2Compartment,
                project, fleet, shouldOverrideMetricKeys, requestHeaders, callback);
    }

    /**
     * Builds the default dimensions from the non-null values of HOSTNAME_DIMENSION_KEY, AD_DIMENSION_KEY
     * and FD_DIMENSION_KEY.
     *
     * @return the default dimensions, or null if all values are null
     */
    static Map<String, String> initDimensionsMap(String hostname, String availabilityDomain, String faultDomain) {
        // Returning null rather than an empty map lets send skip rebuilding every series when
        // there are no defaults.
        if (hostname == null && availabilityDomain == null && faultDomain == null) {
            return null;
        }

        Map<String, String> toReturn = new HashMap<>();
        if (hostname != null) {
            toReturn.put(HOSTNAME_DIMENSION_KEY, hostname);
        }
        if (availabilityDomain != null) {
            toReturn.put(AD_DIMENSION_KEY, availabilityDomain);
        }
        if (faultDomain != null) {
            toReturn.put(FD_DIMENSION_KEY, faultDomain);
        }

        return toReturn;
    }

    /**
     * Converts the given metricTimeSeries to a TimeSeries that can be processed by PublicTelemetryReporter.
     *
     * @param metricTimeSeries the MetricTimeSeries to convert
     * @return a converted TimeSeries
     */
    static TimeSeries convert(MetricTimeSeries metricTimeSeries) {
        // Every data point in a series shares this one name and dimension set.
        final MetricName metricName = MetricName.of(metricTimeSeries.getName(), metricTimeSeries.getConfig());
        // Each per-second group expands into one Observation per value, all stamped with the
        // group's second, e.g. second 1700 becomes 1700000 ms.
        final List<Observation> observations = metricTimeSeries.getSeries().stream()
                .flatMap(dps -> dps.getValues().stream()
                        .map(dp -> new Observation(
                                (dps.getSecond() * 1000L /* timestamp should contain millis resolution */),
                                dp.getValue(),
                                dp.getCount().intValue())))
                .collect(Collectors.toList());

        return new TimeSeries(metricName, observations);
    }

    public void publishMetrics(final Stream<MetricTimeSeries> metricTimeSeriesStream) {
        // The whole stream is collected before sending, so all series go out in one request.
        send(metricTimeSeriesStream.map(TelemetryReporter::convert).collect(Collectors.toList()));
    }

    public void send(List<TimeSeries> timeSeries) {
        publicTelemetryReporter.send(maybeAddDefaultT2Dimensions(timeSeries));
    }

    /**
     * Add the default dimensions provided during TelemetryReporter instantiation. Dimensions of a time series
     * override the defaults; an empty value removes the default dimension.
     *
     * @param series the time series to add default dimensions
     * @return same time series with default dimensions.
     */
    @VisibleForTesting
    List<TimeSeries> maybeAddDefaultT2Dimensions(List<TimeSeries> series) {
        if (providedDimensions == null) {
            return series;
        }

        // A fresh map per series keeps one series' dimensions from leaking into the next.
        return series.stream().map(timeSeries -> {
            final Map<String, String> dimensions = new HashMap<>(providedDimensions);
            for (final Map.Entry<String, String> entry : timeSeries.getMetricName().getDimensions().entrySet()) {
                // An empty value only deletes a default key; an empty value for a key not in the
                // defaults is kept as is.
                if (StringUtils.isEmpty(entry.getValue()) && dimensions.containsKey(entry.getKey())) {
                    dimensions.remove(entry.getKey());
                } else {
                    dimensions.put(entry.getKey(), entry.getValue());
                }
            }

            // Observations are reused; only the name and dimensions are rebuilt.
            return new TimeSeries(MetricName.of(timeSeries.getMetricName().getName(), dimensions),
                    timeSeries.getObservations());
        }).collect(Collectors.toList());
    }
}
