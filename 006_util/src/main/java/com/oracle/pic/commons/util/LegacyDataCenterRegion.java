package com.oracle.pic.commons.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link LegacyDataCenterRegion} is an older, coarser grouping than a {@link Region}, identified by a
 * data center region id.
 */
public enum LegacyDataCenterRegion {

    NA("US001", "North America"),
    EMEA("UK001", "EMEA(Europe)"),
    ME("ME001", "Middle East"),
    APAC("SG001", "APAC"),
    USGOV("USGOV", "US Government"),
    USDOD("USDOD", "USGOV DOD"),
    UKGOV("UKGOV", "UK Government"),
    LAD("LA001", "LAD"),
    DRCC_COLO("DED-COLO", "DRCC dedicated colo"),
    DRCC_ONPREM("DED-ONPREM", "DRCC dedicated on-prem"),
    AUGOV("AUGOV", "AU Government");


    private static final Map<String, LegacyDataCenterRegion> DATA_CENTER_REGION_ID_TO_DATA_CENTER_REGION;

    static {
        // Create a Temporary Map
        final Map<String, LegacyDataCenterRegion> tempLegacyDataCenterRegionMap = new HashMap<>();

        // Ids must be unique; a duplicate fails class initialization.
        for (final LegacyDataCenterRegion legacyDataCenterRegion : LegacyDataCenterRegion.values()) {
            // If we have a duplicate with the same Data Center Region Id, throw an IllegalStateException
            if (null != tempLegacyDataCenterRegionMap.put(
                    legacyDataCenterRegion.getDataCenterRegionId(),
                    legacyDataCenterRegion)) {
                throw new IllegalStateException("Multiple Data Center Regions detected with the same data center region id: " +
                        legacyDataCenterRegion.getDataCenterRegionId());
            }
        }
        DATA_CENTER_REGION_ID_TO_DATA_CENTER_REGION = Collections.unmodifiableMap(tempLegacyDataCenterRegionMap);
    }

    private final String dataCenterRegionId;
    private final String description;

    LegacyDataCenterRegion(final String dataCenterRegionId,
                           final String description) {
        this.dataCenterRegionId = dataCenterRegionId;
        this.description = description;
    }

    /**
     * Resolve a {@link LegacyDataCenterRegion} based on the data center region.
     *
     * @param legacyDataCenterRegionId The Data Center Region Id.
     *
     * @return The data center region that it is associated with.
     */
    @Nullable
    @Deprecated
    public static LegacyDataCenterRegion fromDataCenterRegionId(@Nonnull final String legacyDataCenterRegionId) {
        // Upper-cased with a fixed locale, so "us001" resolves to NA. A null id throws instead of
        // returning null.
        return DATA_CENTER_REGION_ID_TO_DATA_CENTER_REGION.get(legacyDataCenterRegionId.toUpperCase(Locale.ENGLISH));
    }


    @Nonnull
    public static Optional<LegacyDataCenterRegion> fromDataCenterRegionIdOptional(final String legacyDataCenterRegionId) {
        return Optional.ofNullable(fromDataCenterRegionId(legacyDataCenterRegionId));
    }

    public String getDataCenterRegionId() {
        return dataCenterRegionId;
    }

    public String getDescription() {
        return description;
    }
}
