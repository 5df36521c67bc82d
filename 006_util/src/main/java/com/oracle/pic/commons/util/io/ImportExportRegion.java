/*
 * Jackson mapping of one region entry in the region data files. No field has a default, so any key
 * missing from the file stays null and is then left out when written back. Unknown keys are
 * skipped on read, and keys are written in alphabetical order.
 */
package com.oracle.pic.commons.util.io;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A region as written in region data files.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder(alphabetic = true)
@Data
@NoArgsConstructor
public class ImportExportRegion {

    @JsonProperty("name")
    String name;

    @JsonProperty("realmName")
    String realmName;

    @JsonProperty("publicRegionName")
    String publicRegionName;

    @JsonProperty("airportCode")
    String airportCode;

    @JsonProperty("displayName")
    String displayName;

    @JsonProperty("geoRegion")
    String geoRegion;

    @JsonProperty("adIdCodePrefix")
    String adIdCodePrefix;

    @JsonProperty("internalName")
    String internalName;

    @JsonProperty("legacyDataCenterRegion")
    String legacyDataCenterRegion;

    @JsonProperty("countryName")
    String countryName;

    @JsonProperty("tzDataName")
    String tzDataName;

    @JsonProperty("regionComplianceRegulation")
    List<String> regionComplianceRegulation;

    /**
     * Two-level map keyed by strings, shaped like the realm's; null when the key is absent.
     */
    @JsonProperty("serviceMetadata")
    Map<String, Map<String, String>> serviceMetadata;
}
