/*
 * Flat JSON form of an availability domain, filled by from(). When written out, null fields are
 * left out and properties come in alphabetical order; when read back, unknown properties are
 * ignored.
 */
package com.oracle.pic.commons.util.io;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.oracle.pic.commons.util.AvailabilityDomain;

import javax.annotation.Nullable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder(alphabetic = true)
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ImportExportAd {

    @JsonProperty("name")
    String name;

    @JsonProperty("idCode")
    String idCode;

    @JsonProperty("adNumberName")
    String adNumberName;

    @JsonProperty("publicRegionName")
    String publicRegionName;

    @JsonProperty("realmName")
    String realmName;

    /**
     * Null when the domain has no substrate domain name, and then absent from the JSON.
     */
    @JsonProperty("substrateDomainName")
    @Nullable
    String substrateDomainName;

    @JsonProperty("bootstrapFootprint")
    String bootstrapFootprint;

    /**
     * Copies the domain's fields, replacing the region with its public region name and the realm
     * with its name.
     */
    public static ImportExportAd from(final AvailabilityDomain domain) {
        return new ImportExportAd(
                domain.getName(),
                domain.getIdCode(),
                domain.getAdNumberName(),
                domain.getRegion().getPublicRegionName(),
                domain.getRegion().getRealm().getName(),
                domain.getSubstrateDomainName().orElse(null),
                domain.getBootstrapFootprint());
    }
}
