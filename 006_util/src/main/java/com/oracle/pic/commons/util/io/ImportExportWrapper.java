/*
 * Top-level document of a region data file, holding each kind of entry either as a single object
 * or as a list. Reading fills only the keys present and leaves the rest null. Writing omits every
 * null field, so a wrapper with only regions set is written with only the regions key.
 */
package com.oracle.pic.commons.util.io;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A region data file: single or listed realms, geo regions and regions, and ADs.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder(alphabetic = true)
@Data
@NoArgsConstructor
public class ImportExportWrapper {

    @JsonProperty("realm")
    ImportExportRealm realm;

    @JsonProperty("realms")
    List<ImportExportRealm> realms;

    @JsonProperty("geoRegion")
    ImportExportGeoRegion geoRegion;

    @JsonProperty("geoRegions")
    List<ImportExportGeoRegion> geoRegions;

    @JsonProperty("region")
    ImportExportRegion region;

    @JsonProperty("regions")
    List<ImportExportRegion> regions;

    @JsonProperty("availabilityDomains")
    List<ImportExportAd> availabilityDomains;
}
