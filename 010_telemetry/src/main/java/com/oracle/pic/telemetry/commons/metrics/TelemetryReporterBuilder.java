/*
 * Collects reporter settings through chained setters, then build() checks the required fields,
 * fills in missing location values, picks a compartment id from the resolved region and constructs
 * a TelemetryReporter. Location values come first from the setters, then from the environment
 * files, and last from instance metadata, which is asked only when useMetadataService was set. The
 * builder keeps its state in fields, so build() changes them in place, and values it fills in stay
 * set on the builder afterward.
 */
package com.oracle.pic.telemetry.commons.metrics;

import com.oracle.bmc.monitoring.Monitoring;
import com.oracle.bmc.monitoring.model.PostMetricDataDetails;
import com.oracle.pic.commons.configuration.location.Location;
import com.oracle.pic.commons.util.Realm;
import com.oracle.pic.commons.util.Region;
import com.oracle.pic.telemetry.overlay.clients.InstanceMetadata;
import com.oracle.pic.telemetry.overlay.clients.OverlayInstanceMetadataClient;

import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

/**
 * Telemetry Reporter should be instantiated through this builder.
 */
@Slf4j
public class TelemetryReporterBuilder {

    private String project;

    private String fleet;

    private Monitoring monitoringClient;

    // TAG_HOSTNAME
    private String hostname;

    private String availabilityDomain;

    private String faultDomain;

    private String region;

    /**
     * Off by default, so build() reads no instance metadata unless this is turned on.
     */
    private boolean useMetadataService;

    /**
     * Handed unchanged to the metadata client created in getInstanceMetadata, and unused when
     * useMetadataService is false.
     */
    private String instanceMetadataEndpointOverride;

    /**
     * True unless changed, so by default a metric's "compartmentId", "namespace" and
     * "resourceGroup" dimensions take precedence over the reporter's own values.
     */
    private boolean shouldOverrideMetricKeys = true;

    private Map<String, String> requestHeaders;

    private Consumer<PostMetricDataDetails> callback;

    public TelemetryReporterBuilder monitoringClient(Monitoring monitoringClient) {
        this.monitoringClient = monitoringClient;
        return this;
    }

    public TelemetryReporterBuilder project(String project) {
        this.project = project;
        return this;
    }

    public TelemetryReporterBuilder fleet(String fleet) {
        this.fleet = fleet;
        return this;
    }

    public TelemetryReporterBuilder hostname(String hostname) {
        this.hostname = hostname;
        return this;
    }

    public TelemetryReporterBuilder availabilityDomain(String availabilityDomain) {
        this.availabilityDomain = availabilityDomain;
        return this;
    }

    public TelemetryReporterBuilder faultDomain(String faultDomain) {
        this.faultDomain = faultDomain;
        return this;
    }

    public TelemetryReporterBuilder region(String region) {
        this.region = region;
        return this;
    }

    public TelemetryReporterBuilder useMetadataService(boolean useMetadataService) {
        this.useMetadataService = useMetadataService;
        return this;
    }

    public TelemetryReporterBuilder instanceMetadataEndpointOverride(String instanceMetadataEndpointOverride) {
        this.instanceMetadataEndpointOverride = instanceMetadataEndpointOverride;
        return this;
    }

    public TelemetryReporterBuilder shouldOverrideMetricKeys(boolean val) {
        this.shouldOverrideMetricKeys = val;
        return this;
    }

    public TelemetryReporterBuilder postMetricsRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
        return this;
    }

    public TelemetryReporterBuilder invokeWithCallBack(Consumer<PostMetricDataDetails> callback) {
        this.callback = callback;
        return this;
    }

    public TelemetryReporter build() {
        // Validation runs first so that a missing client, project or fleet fails before any
        // environment file or metadata lookup. Filling must come before the compartment lookup
        // because region may only be known after it.
        validateRequiredFields();
        fillInDefaultT2Fields();

        // Region must be non-null here, whether it came from the setter, the environment files or
        // metadata, because getT2CompartmentIdForRegion calls equals on it.
        final String t2Compartment = getT2CompartmentIdForRegion(region);
        return new TelemetryReporter(project, fleet, hostname, availabilityDomain, faultDomain, t2Compartment,
                monitoringClient, shouldOverrideMetricKeys, requestHeaders, callback);
    }

    private void validateRequiredFields() {
        if (monitoringClient == null) {
            throw new IllegalArgumentException("monitoring client must be provided");
        }

        if (project == null || project.isEmpty()) {
            throw new IllegalArgumentException("project name can not be null or empty string");
        }

        if (fleet == null || fleet.isEmpty()) {
            throw new IllegalArgumentException("fleet name can not be null or empty string");
        }
    }

    private void fillInDefaultT2Fields() {
        Integer envFD = null;
        String envAd = null;
        String envRegion = null;
        try {
            Location location = Location.fromEnvironmentFiles();
            // A location without a fault domain yields 0, so once the environment files load,
            // faultDomain becomes "0" rather than null and the metadata fault domain is no longer
            // used. If a later getter throws, values read before it stay set, for example envFD
            // without envAd.
            envFD = location.getFaultDomain().orElse(0);
            envAd = location.getAvailabilityDomain().getName();
            envRegion = location.getRegion().getPublicRegionName();
        } catch (Exception e) {
            log.debug("Failed to get location from env files.");
        }

        try {
            // Explicitly set values win; otherwise fall back to the location from the environment files.
            faultDomain = Optional.ofNullable(faultDomain).orElse(envFD == null ? null : String.valueOf(envFD));
            availabilityDomain = Optional.ofNullable(availabilityDomain).orElse(envAd);
            region = Optional.ofNullable(region).orElse(envRegion);
        } catch (Exception e) {
            log.debug("Failed to set location information from overrides");
        }

        if (!useMetadataService) {
            return;
        }

        // Then try instance metadata if it's still null
        final InstanceMetadata instanceMetadata = this.getInstanceMetadata();
        // Metadata only fills fields that are still null. Hostname can come only from the setter
        // or the metadata display name, never from the environment files.
        if (instanceMetadata != null) {
            if (faultDomain == null && instanceMetadata.getFaultDomain() != null) {
                faultDomain = instanceMetadata.getFaultDomain();
            }

            if (hostname == null && instanceMetadata.getDisplayName() != null) {
                hostname = instanceMetadata.getDisplayName();
            }

            if (availabilityDomain == null && instanceMetadata.getAvailabilityDomain() != null) {
                availabilityDomain = instanceMetadata.getAvailabilityDomain();
            }

            if (region == null && instanceMetadata.getRegion() != null) {
                region = instanceMetadata.getRegion();
            }
        }
    }

    /**
     * @return the compartment OCID for the realm of the given region;
     *         "r1", "sea" and "us-seattle-1" map to the region1 compartment
     */
    String getT2CompartmentIdForRegion(String region) {
        final String defaultCompartmentId =
                "ocid1.compartment.region1..aaaaaaaasfm6ym4xn4o7bk27vwt6mswiibyqwqxo654hkf4l27whzlhcbvka";

        // These three names return the default without consulting Region. "us-seattle-1" matches
        // in any letter case, while "r1" and "sea" must match exactly.
        if (region.equals("r1") || region.equals("sea")) {
            return defaultCompartmentId;
        } else if (region.equalsIgnoreCase("us-seattle-1")) {
            return defaultCompartmentId;
        }

        // Any other name is resolved to its realm. OC1 to OC4 each have a fixed id, and any other
        // realm gets its name formatted into a shared template.
        final Realm realm = Region.fromPublicRegionName(region).getRealm();
        if (realm == Realm.OC1) {
            return "ocid1.compartment.oc1..aaaaaaaagixeyxsjv643gwx5vf6dkuwmvvf4dlf7k6sobwzbjrtce4lvndwq";
        } else if (realm == Realm.OC2) {
            return "ocid1.compartment.oc2..aaaaaaaaxdh2pzeumdaqc4oukomeqzqnuwvdgyqg524k536ifbhiicmdt6aa";
        } else if (realm == Realm.OC3) {
            return "ocid1.compartment.oc3..aaaaaaaapa74z64fu5zpjwntqbmfp6mh7vgeboswqd4wo6prnkgancwpkaoq";
        } else if (realm == Realm.OC4) {
            return "ocid1.compartment.oc4..aaaaaaaazhf44ssrbzgrz4plybe2q6mzsdyafjb3bwc67jgkimhaldwurpva";
        } else {
            return String.format("ocid1.compartment.%s..aaaaaaaawratuwq6uxcid7nnfe64rk7l5yr4zrnlkgy7ufw733ft2njfsjda",
                    realm.getName());
        }
    }

    private InstanceMetadata getInstanceMetadata() {
        // A new client is created on every call; build() calls this at most once, through
        // fillInDefaultT2Fields.
        OverlayInstanceMetadataClient metadataClient =
                new OverlayInstanceMetadataClient(instanceMetadataEndpointOverride);
        return metadataClient.getInstanceMetadata();
    }
}
