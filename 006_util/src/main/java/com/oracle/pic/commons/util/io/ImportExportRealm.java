/*
 * Jackson mapping of one realm entry in the region data files, with nested Attributes and Market
 * objects. Unknown keys are ignored on read. At the top level and in Attributes, null fields are
 * omitted on write, and top-level keys are written in alphabetical order. Several fields start
 * with non-null defaults, so a file that lacks those keys still gives usable values.
 */
package com.oracle.pic.commons.util.io;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.oracle.pic.commons.util.MarketOperatingMode;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A realm as written in region data files.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder(alphabetic = true)
@Data
@NoArgsConstructor
public class ImportExportRealm {

    @JsonProperty("name")
    String name;

    @JsonProperty("publicDomainName")
    String publicDomainName;

    @JsonProperty("alternativePublicDnsNames")
    List<String> alternativePublicDnsNames;

    @JsonProperty("iaasDomainName")
    String iaasDomainName;

    @JsonProperty("alternativeIaasDomainNames")
    List<String> alternativeIaasDomainNames;

    /**
     * Starts as an empty Attributes, so a realm read without an attributes key still has a
     * non-null object; an explicit JSON null replaces it.
     */
    @JsonProperty("attributes")
    Attributes attributes = new Attributes();

    @JsonProperty("realmConsoleEndpoint")
    String realmConsoleEndpoint;

    @JsonProperty("realmType")
    String realmType;

    /**
     * The three flags are boxed but default to false, so a missing key reads as false rather than
     * null. Because the value is false and not null, it is still written out.
     */
    @JsonProperty("physicalRealm")
    Boolean physicalRealm = false;

    @JsonProperty("labRealm")
    Boolean labRealm = false;

    @JsonProperty("sovereignRealm")
    Boolean sovereignRealm = false;

    @JsonProperty("complianceRegulations")
    List<String> complianceRegulations;

    @JsonProperty("serviceMetadata")
    Map<String, Map<String, String>> serviceMetadata;

    /**
     * The realm's attributes: test or disconnected realm, its first region, its market.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    @NoArgsConstructor
    public static class Attributes {
        /**
         * Primitive flags, so an absent key reads as false, and both flags are always written
         * despite NON_NULL.
         */
        @JsonProperty("isTest")
        boolean isTest;

        @JsonProperty("isDisconnected")
        boolean isDisconnected;

        @JsonProperty("firstRegion")
        String firstRegion;

        @JsonProperty("market")
        Market market;

        /**
         * Getters named after the JSON keys, returning the primitive flags.
         */
        public boolean getIsTest() {
            return isTest;
        }

        public boolean getIsDisconnected() {
            return isDisconnected;
        }
    }

    /**
     * The market a realm serves: its name and operating mode.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    @NoArgsConstructor
    public static class Market {
        /**
         * Market has no NON_NULL rule, unlike the other classes here, so a null name or mode is
         * written out as null.
         */
        @JsonProperty("name")
        String name;

        @JsonProperty("mode")
        MarketOperatingMode mode;
    }
}
