package com.oracle.pic.commons.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * <em>Note that the name of the {@link Region} may differ from the
 * name of the corresponding {@link Realm} since we have
 * exceeded the 15 characters limit imposed by Realm names.</em>
 *
 * The airport codes listed in {@link Region} do not have linear reliable mappings (or even direct mappings) to
 * most of the underlying cloud hosts, so all logic using airport codes for mapping should always map the airport
 * code to a Region and then use the other components of {@link Region} to map to another string pattern that is used by
 * the underlying cloud hosts.  The exceptions to this are the integ realms and region 1, which have defined
 * airport codes per their realms
 */
public enum Region {
    /**
     * DEV, DEV2 and DEV3 share the internal name "local", so optionalFromInternalName("local") may
     * return any one of them.
     */
    DEV(Realm.DEV, "dev", "DEV", Optional.empty(), Optional.of("local")),
    DEV2(Realm.DEV, "dev2", "DEV2", Optional.empty(), Optional.of("local")),
    DEV3(Realm.DEV, "dev3", "DEV3", Optional.empty(), Optional.of("local")),
    /**
     * INTEG_NEXT and INTEG_STABLE share "r0". optionalFromInternalName always resolves "r0" to
     * INTEG_STABLE.
     */
    INTEG_NEXT(Realm.INTEG_NEXT, "integ-next", "INTEG-NEXT", Optional.empty(), Optional.of("r0")),
    INTEG_STABLE(Realm.INTEG_STABLE, "integ-stable", "INTEG-STABLE", Optional.empty(), Optional.of("r0")),
    /**
     * The name "sea" and internal name "r1" override the defaults. For example, getIaasDomainName
     * gives "r1.oracleiaas.com", while fromName needs "sea", not "us-seattle-1".
     */
    SEA(Realm.REGION1, "us-seattle-1", "SEA", Optional.of("sea"), Optional.of("r1")),
    US_RENTON_1(Realm.OC0, "us-renton-1", "RNT"),
    PHX(Realm.OC1, "us-phoenix-1", "PHX", Optional.of("phx"), Optional.of("r2")),
    /**
     * With no internal name given, it falls back to the public name, so getIaasDomainName gives
     * "us-ashburn-1.oracleiaas.com".
     */
    IAD(Realm.OC1, "us-ashburn-1", "IAD", Optional.of("iad"), Optional.empty()),
    EU_FRANKFURT_1(Realm.OC1, "eu-frankfurt-1", "FRA"),
    UK_LONDON_1(Realm.OC1, "uk-london-1", "LHR"),
    CA_TORONTO_1(Realm.OC1, "ca-toronto-1", "YYZ"),
    AP_TOKYO_1(Realm.OC1, "ap-tokyo-1", "NRT"),
    AP_SEOUL_1(Realm.OC1, "ap-seoul-1", "ICN"),
    AP_MUMBAI_1(Realm.OC1, "ap-mumbai-1", "BOM"),
    SA_SAOPAULO_1(Realm.OC1, "sa-saopaulo-1", "GRU"),
    EU_ZURICH_1(Realm.OC1, "eu-zurich-1", "ZRH"),
    AP_SYDNEY_1(Realm.OC1, "ap-sydney-1", "SYD"),
    EU_AMSTERDAM_1(Realm.OC1, "eu-amsterdam-1", "AMS"),
    ME_JEDDAH_1(Realm.OC1, "me-jeddah-1", "JED"),
    AP_OSAKA_1(Realm.OC1, "ap-osaka-1", "KIX"),
    AP_MELBOURNE_1(Realm.OC1, "ap-melbourne-1", "MEL"),
    CA_MONTREAL_1(Realm.OC1, "ca-montreal-1", "YUL"),
    AP_HYDERABAD_1(Realm.OC1, "ap-hyderabad-1", "HYD"),
    AP_CHUNCHEON_1(Realm.OC1, "ap-chuncheon-1", "YNY"),
    UK_CARDIFF_1(Realm.OC1, "uk-cardiff-1", "CWL"),
    US_SANJOSE_1(Realm.OC1, "us-sanjose-1", "SJC"),
    ME_DUBAI_1(Realm.OC1, "me-dubai-1", "DXB"),
    AP_SINGAPORE_1(Realm.OC1, "ap-singapore-1", "SIN"),
    ME_ABUDHABI_1(Realm.OC1, "me-abudhabi-1", "AUH"),
    US_LUKE_1(Realm.OC2, "us-luke-1", "LUF"),
    US_LANGLEY_1(Realm.OC2, "us-langley-1", "LFI"),
    US_GOV_ASHBURN_1(Realm.OC3, "us-gov-ashburn-1", "RIC"),
    US_GOV_PHOENIX_1(Realm.OC3, "us-gov-phoenix-1", "TUS"),
    US_GOV_CHICAGO_1(Realm.OC3, "us-gov-chicago-1", "PIA"),
    UK_GOV_LONDON_1(Realm.OC4, "uk-gov-london-1", "LTN"),
    UK_GOV_CARDIFF_1(Realm.OC4, "uk-gov-cardiff-1", "BRS"),
    US_TACOMA_1(Realm.OC5, "us-tacoma-1", "TIW"),
    US_GOV_FORTWORTH_1(Realm.OC6, "us-gov-fortworth-1", "FTW"),
    US_GOV_STERLING_1(Realm.OC7, "us-gov-sterling-1", "BWI"),
    AP_CHIYODA_1(Realm.OC8, "ap-chiyoda-1", "NJA");

    /**
     * Each map's key must be unique across all constants. The internal name is not indexed because
     * it repeats.
     */
    private static final Map<String, Region> nameToRegion;
    private static final Map<String, Region> publicRegionNameToRegion;
    private static final Map<String, Region> airportCodeToRegion;

    private final Realm realm;
    private final String name;
    private final String internalName;
    private final String publicRegionName;
    private final String airportCode;

    static {
        final Map<String, Region> tempNameMap = new HashMap<>();
        final Map<String, Region> tempPublicRegionNameMap = new HashMap<>();
        final Map<String, Region> tempAirportCodeMap = new HashMap<>();

        // A duplicate name, public region name or airport code throws here and leaves Region
        // unusable.
        for (Region region : values()) {
            if (null != tempNameMap.put(region.getName(), region)) {
                throw new IllegalStateException("Multiple Regions detected with the same name: " + region.getName());
            }

            if (null != tempPublicRegionNameMap.put(region.getPublicRegionName(), region)) {
                throw new IllegalStateException("Multiple Regions detected with the same public region name: " +
                        region.getPublicRegionName());
            }

            // Airport codes are stored as declared, while fromAirportCode and isAirportCode
            // upper-case the query, so declared codes must be upper case to be found.
            if (null != tempAirportCodeMap.put(region.getAirportCode(), region)) {
                throw new IllegalStateException("Multiple Regions detected with the same airport code: " +
                        region.getAirportCode());
            }
        }

        nameToRegion = Collections.unmodifiableMap(tempNameMap);
        publicRegionNameToRegion = Collections.unmodifiableMap(tempPublicRegionNameMap);
        airportCodeToRegion = Collections.unmodifiableMap(tempAirportCodeMap);

        // static block to make sure all regions are registered when we are able to
        PublicSdkRegionRegistrar.registerAllRegions();
    }

    /**
     * The name and internal name both default to the lower-cased public region name.
     */
    Region(Realm realm, String publicRegionName, String airportCode) {
        this(realm, publicRegionName, airportCode, Optional.empty(), Optional.empty());
    }

    Region(Realm realm, String publicRegionName, String airportCode, Optional<String> name, Optional<String> internalName) {
        this.publicRegionName = publicRegionName.toLowerCase();
        this.realm = realm;
        this.airportCode = airportCode;
        // For example, SEA gets "sea" and AP_TOKYO_1 gets "ap-tokyo-1".
        this.name = name.orElse(publicRegionName).toLowerCase();
        this.internalName = internalName.orElse(publicRegionName).toLowerCase();
    }

    /**
     * For example, PHX gives "us-phoenix-1.oraclecloud.com". The result is empty when the realm
     * has no public domain, as for DEV.
     */
    public Optional<String> getPublicDomainName() {
        return this.realm.getPublicDomainName().map(dn -> this.publicRegionName + "." + dn);
    }

    public Optional<String> getOciPublicDomainName() {
        return this.realm.getPublicDomainName().map(dn -> this.publicRegionName + ".oci." + dn);
    }

    /**
     * Uses the internal name. PHX gives "r2.oracleiaas.com", and the Oci variant gives
     * "r2.oci.oracleiaas.com".
     */
    public Optional<String> getIaasDomainName() {
        return this.realm.getIaasDomainName().map(dn -> this.internalName + "." + dn);
    }

    public Optional<String> getOciIaasDomainName() {
        return this.realm.getIaasDomainName().map(dn -> this.internalName + ".oci." + dn);
    }

    /**
     * Matches the name field, not the public region name. "SEA" and "sea" both resolve, but
     * "us-seattle-1" throws. A null name throws NullPointerException.
     */
    public static Region fromName(String regionName) {
        final Region r = nameToRegion.get(regionName.toLowerCase());

        if (r == null) {
            throw new IllegalArgumentException(String.format("Region name %s is not valid", regionName));
        }

        return r;
    }

    /**
     * Compares realms by identity and keeps declaration order. The array is empty for realms with
     * no regions, such as DESKTOP.
     */
    public static Region[] getRegions(Realm realm) {
        return Arrays.stream(values())
                .filter(region -> region.getRealm() == realm)
                .toArray(Region[]::new);
    }

    /**
     * Return the region matching {@code publicRegionName} ignoring case.
     */
    public static Region fromPublicRegionName(String publicRegionName) {
        final Region r = publicRegionNameToRegion.get(publicRegionName.toLowerCase());

        if (r == null) {
            throw new IllegalArgumentException(String.format("Public region name %s is not valid", publicRegionName));
        }

        return r;
    }

    /**
     * Return the region with the matching {@code airportCode} ignoring case.
     */
    public static Region fromAirportCode(String airportCode) {
        // Map keys are the declared upper-case codes, so "phx" finds PHX.
        final Region r = airportCodeToRegion.get(airportCode.toUpperCase());

        if (r == null) {
            throw new IllegalArgumentException(String.format("Airport code %s is not valid", airportCode));
        }

        return r;
    }

    /**
     * This method is unsafe.
     *
     * @param internalRegionName The internal name, such as "r1".
     * @return The corresponding Region.
     * @throws java.util.NoSuchElementException If there is no match for the internal name.
     */
    public static Region fromInternalName(String internalRegionName) {
        return optionalFromInternalName(internalRegionName).get();
    }

    public static Optional<Region> optionalFromInternalName(String internalRegionName) {
        // Matching here is exact and case-sensitive, unlike the other lookups. "R1" finds nothing.
        // "LKE" and "r0" map to INTEG_STABLE. A null input gives empty.
        if (Arrays.asList("LKE", "r0").contains(internalRegionName)) {
            return Optional.of(INTEG_STABLE);
        } else {
            return Stream.of(values()).filter(r -> r.getInternalName().equals(internalRegionName)).findAny();
        }
    }

    /**
     * Returns {@code true} if the specified {@code region} is an airport code associated with a region,
     * otherwise {@code false}.
     */
    public static boolean isAirportCode(String region) {
        // A null argument throws NullPointerException from toUpperCase.
        return airportCodeToRegion.containsKey(region.toUpperCase());
    }

    public Realm getRealm() {
        return realm;
    }

    public String getName() {
        return name;
    }

    public String getInternalName() {
        return internalName;
    }

    /**
     * @return The lower-cased region name that is intended to be visible externally (e.g. us-phoenix-1).
     */
    public String getPublicRegionName() {
        return publicRegionName;
    }

    public String getAirportCode() {
        return airportCode;
    }

    /**
     * If the format of the name of the region changes, please update the size constants, in addition
     * to any other related changes.
     */
    public static final String VALID_PATTERN = "^[a-z][a-z0-9-_]*[a-z0-9]+$";
    /**
     * This limit is not enforced in this enum. The longest current public region name,
     * "us-gov-fortworth-1", is 18 characters.
     */
    public static final int MAX_LENGTH = 24;
}
