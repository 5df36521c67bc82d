package com.oracle.pic.commons.util;

import com.google.common.annotations.VisibleForTesting;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;

/**
 * Enumeration of OCI availability domains and points of presence (PoP).
 * An AD can be identified by any of the following:
 * <ul>
 * <li>Its name, in the form <code>&lt;region-name>-&lt;ad-name&gt;</code>, e.g. <code>ca-montreal-1-ad-1</code></li>
 * <li>Its 4-character ID code, e.g. "yu-1"</li>
 * </ul>
 */
@SuppressWarnings({"PMD.TooManyMethods", "PMD.ExcessiveImports"})
public enum AvailabilityDomain {
    // Dev
    DEV_1(Region.DEV, AdOrPop.TEST_AD1, "dev1"),
    DEV_2(Region.DEV, AdOrPop.TEST_AD2, "dev2"),
    DEV_3(Region.DEV, AdOrPop.TEST_AD3, "dev3"),
    // DEV2
    DEV2_1(Region.DEV2, AdOrPop.TEST_AD1, "d2-1"),
    DEV2_2(Region.DEV2, AdOrPop.TEST_AD2, "d2-2"),
    DEV2_3(Region.DEV2, AdOrPop.TEST_AD3, "d2-3"),
    // DEV3
    DEV3_1(Region.DEV3, AdOrPop.TEST_AD1, "d3-1"),
    DEV3_2(Region.DEV3, AdOrPop.TEST_AD2, "d3-2"),
    DEV3_3(Region.DEV3, AdOrPop.TEST_AD3, "d3-3"),
    // Integ-Next
    INTEG_NEXT_1(Region.INTEG_NEXT, AdOrPop.TEST_AD1, "in-1"),
    // Integ-Stable
    INTEG_STABLE_1(Region.INTEG_STABLE, AdOrPop.TEST_AD1, "is-1"),
    // sea
    SEA_AD_1(Region.SEA, AdOrPop.AD_1, "se-1"),
    SEA_AD_2(Region.SEA, AdOrPop.AD_2, "se-2"),
    SEA_AD_3(Region.SEA, AdOrPop.AD_3, "se-3"),
    // us-renton-1
    US_RENTON_1_AD_1(Region.US_RENTON_1, AdOrPop.AD_1, "rt-1"),
    // phx
    PHX_AD_1(Region.PHX, AdOrPop.AD_1, "px-1"),
    PHX_AD_2(Region.PHX, AdOrPop.AD_2, "px-2"),
    PHX_AD_3(Region.PHX, AdOrPop.AD_3, "px-3"),
    // iad
    IAD_AD_1(Region.IAD, AdOrPop.AD_1, "ia-1"),
    IAD_AD_2(Region.IAD, AdOrPop.AD_2, "ia-2"),
    IAD_AD_3(Region.IAD, AdOrPop.AD_3, "ia-3"),
    // iad edge pop
    IAD_POP_1(Region.IAD, AdOrPop.POP_1, "iap1"),
    IAD_POP_2(Region.IAD, AdOrPop.POP_2, "iap2"),
    // eu-frankfurt-1
    EU_FRANKFURT_1_AD_1(Region.EU_FRANKFURT_1, AdOrPop.AD_1, "fr-1"),
    EU_FRANKFURT_1_AD_2(Region.EU_FRANKFURT_1, AdOrPop.AD_2, "fr-2"),
    EU_FRANKFURT_1_AD_3(Region.EU_FRANKFURT_1, AdOrPop.AD_3, "fr-3"),
    EU_FRANKFURT_1_POP_1(Region.EU_FRANKFURT_1, AdOrPop.POP_1, "fr-4"),
    // uk-london-1
    UK_LONDON_1_AD_1(Region.UK_LONDON_1, AdOrPop.AD_1, "ld-1"),
    UK_LONDON_1_AD_2(Region.UK_LONDON_1, AdOrPop.AD_2, "ld-2"),
    UK_LONDON_1_AD_3(Region.UK_LONDON_1, AdOrPop.AD_3, "ld-3"),
    UK_LONDON_1_POP_1(Region.UK_LONDON_1, AdOrPop.POP_1, "ld-4"),
    UK_LONDON_1_POP_2(Region.UK_LONDON_1, AdOrPop.POP_2, "ld-5"),
    // ca-toronto-1
    CA_TORONTO_1_AD_1(Region.CA_TORONTO_1, AdOrPop.AD_1, "to-1"),
    CA_TORONTO_1_POP_1(Region.CA_TORONTO_1, AdOrPop.POP_1, "to-4"),
    // ap-tokyo-1
    AP_TOKYO_1_AD_1(Region.AP_TOKYO_1, AdOrPop.AD_1, "nt-1"),
    AP_TOKYO_1_POP_1(Region.AP_TOKYO_1, AdOrPop.POP_1, "nt-4"),
    // ap-seoul-1
    AP_SEOUL_1_AD_1(Region.AP_SEOUL_1, AdOrPop.AD_1, "ic-1"),
    AP_SEOUL_1_POP_1(Region.AP_SEOUL_1, AdOrPop.POP_1, "ic-4"),
    // ap-mumbai-1
    AP_MUMBAI_1_AD_1(Region.AP_MUMBAI_1, AdOrPop.AD_1, "bo-1"),
    AP_MUMBAI_1_POP_1(Region.AP_MUMBAI_1, AdOrPop.POP_1, "bo-4"),
    // sa-saopaulo-1
    SA_SAOPAULO_1_AD_1(Region.SA_SAOPAULO_1, AdOrPop.AD_1, "gr-1"),
    SA_SAOPAULO_1_POP_1(Region.SA_SAOPAULO_1, AdOrPop.POP_1, "gr-4"),
    // eu-zurich-1
    EU_ZURICH_1_AD_1(Region.EU_ZURICH_1, AdOrPop.AD_1, "zr-1"),
    EU_ZURICH_1_POP_1(Region.EU_ZURICH_1, AdOrPop.POP_1, "zr-4"),
    // ap-sydney-1
    AP_SYDNEY_1_AD_1(Region.AP_SYDNEY_1, AdOrPop.AD_1, "sy-1"),
    AP_SYDNEY_1_POP_1(Region.AP_SYDNEY_1, AdOrPop.POP_1, "sy-4"),
    // eu-amsterdam-1
    EU_AMSTERDAM_1_AD_1(Region.EU_AMSTERDAM_1, AdOrPop.AD_1, "am-1"),
    EU_AMSTERDAM_1_POP_1(Region.EU_AMSTERDAM_1, AdOrPop.POP_1, "am-4"),
    EU_AMSTERDAM_1_POP_2(Region.EU_AMSTERDAM_1, AdOrPop.POP_2, "am-5"),
    // me-jeddah-1
    ME_JEDDAH_1_AD_1(Region.ME_JEDDAH_1, AdOrPop.AD_1, "je-1"),
    // ap-osaka-1
    AP_OSAKA_1_AD_1(Region.AP_OSAKA_1, AdOrPop.AD_1, "ki-1"),
    AP_OSAKA_1_POP_1(Region.AP_OSAKA_1, AdOrPop.POP_1, "ki-4"),
    // ap-melbourne-1
    AP_MELBOURNE_1_AD_1(Region.AP_MELBOURNE_1, AdOrPop.AD_1, "me-1"),
    AP_MELBOURNE_1_POP_1(Region.AP_MELBOURNE_1, AdOrPop.POP_1, "me-4"),
    // ca-montreal-1
    CA_MONTREAL_1_AD_1(Region.CA_MONTREAL_1, AdOrPop.AD_1, "yu-1"),
    CA_MONTREAL_1_POP_1(Region.CA_MONTREAL_1, AdOrPop.POP_1, "yu-4"),
    // ap-hyderabad-1
    AP_HYDERABAD_1_AD_1(Region.AP_HYDERABAD_1, AdOrPop.AD_1, "hy-1"),
    // ap-chuncheon-1
    AP_CHUNCHEON_1_AD_1(Region.AP_CHUNCHEON_1, AdOrPop.AD_1, "yn-1"),
    // uk-cardiff-1
    UK_CARDIFF_1_AD_1(Region.UK_CARDIFF_1, AdOrPop.AD_1, "cw-1"),
    // us-sanjose-1
    US_SANJOSE_1_AD_1(Region.US_SANJOSE_1, AdOrPop.AD_1, "sj-1"),
    // me-dubai-1
    ME_DUBAI_1_AD_1(Region.ME_DUBAI_1, AdOrPop.AD_1, "dx-1"),
    ME_DUBAI_1_POP_1(Region.ME_DUBAI_1, AdOrPop.POP_1, "dx-4"),
    // ap-singapore-1
    AP_SINGAPORE_1_AD_1(Region.AP_SINGAPORE_1, AdOrPop.AD_1, "si-1"),
    AP_SINGAPORE_1_POP_1(Region.AP_SINGAPORE_1, AdOrPop.POP_1, "si-4"),
    // me-abudhabi-1
    ME_ABUDHABI_1_AD_1(Region.ME_ABUDHABI_1, AdOrPop.AD_1, "au-1"),
    ME_ABUDHABI_1_POP_1(Region.ME_ABUDHABI_1, AdOrPop.POP_1, "au-4"),
    // us-luke-1
    US_LUKE_1_AD_1(Region.US_LUKE_1, AdOrPop.AD_1, "lu-1"),
    US_LUKE_1_POP_1(Region.US_LUKE_1, AdOrPop.POP_1, "lu-2"),
    // us-langley-1
    US_LANGLEY_1_AD_1(Region.US_LANGLEY_1, AdOrPop.AD_1, "lf-1"),
    US_LANGLEY_1_POP_1(Region.US_LANGLEY_1, AdOrPop.POP_1, "lf-2"),
    // us-gov-ashburn-1
    US_GOV_ASHBURN_1_AD_1(Region.US_GOV_ASHBURN_1, AdOrPop.AD_1, "ri-1"),
    US_GOV_ASHBURN_1_POP_1(Region.US_GOV_ASHBURN_1, AdOrPop.POP_1, "ri-2"),
    // us-gov-phoenix-1
    US_GOV_PHOENIX_1_AD_1(Region.US_GOV_PHOENIX_1, AdOrPop.AD_1, "tu-1"),
    // us-gov-chicago-1
    US_GOV_CHICAGO_1_AD_1(Region.US_GOV_CHICAGO_1, AdOrPop.AD_1, "pi-1"),
    // uk-gov-london-1
    UK_GOV_LONDON_1_AD_1(Region.UK_GOV_LONDON_1, AdOrPop.AD_1, "lt-1"),
    // uk-gov-cardiff-1
    UK_GOV_CARDIFF_1_AD_1(Region.UK_GOV_CARDIFF_1, AdOrPop.AD_1, "br-1"),
    // us-tacoma-1
    US_TACOMA_1_AD_1(Region.US_TACOMA_1, AdOrPop.AD_1, "ti-1"),
    // us-gov-fortworth-1
    US_GOV_FORTWORTH_1_AD_1(Region.US_GOV_FORTWORTH_1, AdOrPop.AD_1, "ft-1"),
    // us-gov-sterling-1
    US_GOV_STERLING_1_AD_1(Region.US_GOV_STERLING_1, AdOrPop.AD_1, "bw-1"),
    // ap-chiyoda-1
    AP_CHIYODA_1_AD_1(Region.AP_CHIYODA_1, AdOrPop.AD_1, "nj-1"),

    // Reserved placeholder without region or AD.
    NO_AD;

    private static final Map<String, AvailabilityDomain> nameToADMap;

    private static final Map<String, AvailabilityDomain> idCodeToAD;

    // The prefix group is greedy and the second group takes the trailing digits. "ad3" splits into
    // "ad" and "3", while "pop12" splits into "pop1" and "2", because only the last digit is left
    // for group 2.
    private static final Pattern adNamePattern = Pattern.compile("(.*)(\\d+)$");

    static {
        Map<String, AvailabilityDomain> tempNameMap = new HashMap<>();
        Map<String, AvailabilityDomain> tempIdCodeMap = new HashMap<>();

        for (AvailabilityDomain ad : AvailabilityDomain.values()) {
            // Map.put returns the previous value, so a non-null result means two constants share a
            // name. This makes class initialization fail at first use instead of letting one
            // constant shadow another in lookups.
            if (null != tempNameMap.put(ad.getName(), ad)) {
                throw new IllegalStateException("Multiple ADs detected with the same name: " + ad.getName());
            }
            // The same rule applies to ID codes. Every idCode, including the one NO_AD has, must
            // be unique across the enum.
            if (null != tempIdCodeMap.put(ad.getIdCode(), ad)) {
                throw new IllegalStateException("Multiple ADs detected with the same id code: " + ad.getIdCode());
            }
        }

        nameToADMap = Collections.unmodifiableMap(tempNameMap);
        idCodeToAD = Collections.unmodifiableMap(tempIdCodeMap);
    }

    // This must remain a compile-time constant. An enum constructor may read a static field only
    // if it is a constant variable, because the constants are built before other static fields are
    // set.
    private static final int adIdLength = 4;
    // Intrinsic data
    private final Region region;
    private final String idCode;
    private final String name;
    @VisibleForTesting
    private final AdOrPop adOrPop;

    AvailabilityDomain(Region region, AdOrPop adOrPop, String idCode) {
        // The length is checked before lower-casing, and only the region/AD constructor checks it.
        if (idCode.length() != adIdLength) {
            throw new IllegalArgumentException(String.format("idCode %s must be %d chars", idCode, adIdLength));
        }
        // The name is the region name, '-', then the AdOrPop name. AD_1 adds "-ad-1", POP_1 adds
        // "-pop-1", and the TEST_AD values add only the bare digit, e.g. "-1".
        this.name = region.getName() + '-' + adOrPop.getName();
        // Codes are stored in lower case. fromIdCode does not lower-case its argument, so an
        // upper-case code will not be found.
        this.idCode = idCode.toLowerCase();
        this.region = region;
        this.adOrPop = adOrPop;
    }

    AvailabilityDomain() {
        // This yields "reserved_no_ad". fromName lower-cases its input, so "RESERVED_NO_AD" also
        // resolves to NO_AD.
        this.name = "RESERVED_NO_AD".toLowerCase();
        this.idCode = new String(new byte[]{0, 0, 0, 0}, StandardCharsets.UTF_8);
        // NO_AD has no region and no AdOrPop. Every method that dereferences them must test for
        // NO_AD or null first.
        this.region = null;
        this.adOrPop = null;
    }

    public String getAdNumberName() {
        // Without this check, adOrPop is null and the next line would throw NullPointerException.
        if (this == NO_AD) {
            return "adreserved_no_ad";
        }

        return adOrPop.getAdNumberName();
    }

    public int getAdNumber() {
        // -1 marks NO_AD. Real ADs and PoPs always return 1 or more.
        if (this == NO_AD) {
            return -1;
        }

        return adOrPop.getAdNumber();
    }

    /**
     * Check if this {@link AvailabilityDomain} corresponds to an actual AD. This method
     * will return false for PoPs.
     *
     * @return true iff this {@link AvailabilityDomain} corresponds to an actual AD.
     */
    public boolean isAvailabilityDomain() {
        // we need to check if getAdOrPop() == null, so that we don't throw NPE when called on NO_AD
        return getAdOrPop() != null && getAdOrPop().isAd();
    }

    /**
     * Get the substrate domain name of this {@link AvailabilityDomain}.
     *
     * @return The substrate domain name of this {@link AvailabilityDomain}.
     * Returns an empty {@link Optional} for {@link #NO_AD},
     * and returns the substrate domain name otherwise.
     */
    public Optional<String> getSubstrateDomainName()  {
        if (this == NO_AD) {
            return Optional.empty();
        }
        // This reads the field directly, e.g. AD_3 gives "ad3." followed by the region's internal
        // name.
        return Optional.of(adOrPop.adNumberName + "." + region.getInternalName());
    }

    /**
     * Get the AD by its per-realm unique name.
     *
     * @param name The AD name.
     * @return The AD instance with that name.
     * @throws IllegalArgumentException if no such AD exists.
     */
    public static AvailabilityDomain fromName(@NonNull String name) {
        // The lookup is case-insensitive because every stored name is already lower case.
        AvailabilityDomain availabilityDomain = nameToADMap.get(name.toLowerCase());
        if (availabilityDomain == null) {
            throw new IllegalArgumentException(String.format("AD internal name %s is not valid", name));
        }
        return availabilityDomain;
    }

    /**
     * Get the AD by its given 4-character ID code.
     *
     * @param idCode The AD ID code.
     * @return The AD instance with that ID.
     * @throws IllegalArgumentException if no such AD exists.
     */
    public static AvailabilityDomain fromIdCode(@NonNull String idCode) {
        // The lookup is exact. Stored codes are lower case.
        AvailabilityDomain availabilityDomain = idCodeToAD.get(idCode);
        if (availabilityDomain == null) {
            throw new IllegalArgumentException(String.format("AD code %s is not valid", idCode));
        }
        return availabilityDomain;
    }

    /**
     * Get the AD from region name and the substrate's short AD name (e.g., "ad3", "pop1").
     *
     * @param region The region.
     * @param adNumberName the ad short name.
     * @return The AD instance in that region, identified by its adNumberName.
     */
    public static AvailabilityDomain fromRegionAndAdNumberName(Region region, String adNumberName) {
        String adInternalName;
        Matcher matcher = adNamePattern.matcher(adNumberName);
        matcher.find();
        // Any region whose name contains "dev" takes this branch. Here only the number from the
        // short name is appended, without the prefix.
        if (region.getName().contains("dev")) {
            /*
             * Dev regions: only the number of the short name is appended (e.g. "ad3" to "3")
             */
            adInternalName = String.join("-", region.getName(), matcher.group(2));
        } else {
            /*
             * Other regions: the short name is split into prefix and number (e.g. "ad3" to "ad-3")
             */
            adInternalName = String.join("-", region.getName(), matcher.group(1), matcher.group(2));
        }

        // An unknown combination surfaces as IllegalArgumentException from fromName.
        return fromName(adInternalName);
    }

    /**
     * Returns the list of EveryRegion availability domains.
     *
     * @param realm The realm to get the AD list for.
     * @return The list of availability domains in the given realm;
     *     an empty list if realm is unsupported or has no ADs.
     */
    public static AvailabilityDomain[] getAvailabilityDomains(Realm realm) {
        return getExclusiveAdOrPop(realm, true);
    }

    /**
     * Returns the list of EveryRegion PoPs (Point of Presence).
     *
     * @param realm The realm to get the PoP list for.
     * @return The list of PoPs in the given realm;
     *     an empty list if realm is unsupported or has no PoPs.
     */
    public static AvailabilityDomain[] getPointOfPresences(Realm realm) {
        return getExclusiveAdOrPop(realm, false);
    }

    /**
     * Returns the list of EveryRegion availability domains within a region.
     *
     * @param region The region to get the AD list for.
     * @return The list of availability domains in the given region;
     *     an empty list if region is unsupported or has no ADs.
     */
    public static AvailabilityDomain[] getAvailabilityDomains(Region region) {
        return getExclusiveAdOrPop(region, true);
    }

    /**
     * Returns the list of EveryRegion PoPs (Point of Presence) within a region.
     *
     * @param region The region to get the PoP list for.
     * @return The list of PoPs in the given region;
     *     an empty list if region is unsupported or has no PoPs.
     */
    public static AvailabilityDomain[] getPointOfPresences(Region region) {
        return getExclusiveAdOrPop(region, false);
    }

    /**
     * @param region The region whose {@link AvailabilityDomain}s are to be returned.
     * @param isAd If true, this will return a list of ADs, else a list of PoPs.
     * @return Returns a list of {@link AvailabilityDomain}s, where {@link AvailabilityDomain#isAvailabilityDomain()}
     *         is equal to isAd.
     */
    private static AvailabilityDomain[] getExclusiveAdOrPop(Region region, boolean isAd) {
        // Results come back in enum declaration order. NO_AD never matches because
        // region.equals(null) is false. A null region argument throws NullPointerException.
        return Arrays.stream(AvailabilityDomain.values())
                .filter(ad -> ad.isAvailabilityDomain() == isAd && region.equals(ad.getRegion()))
                .toArray(AvailabilityDomain[]::new);
    }

    /**
     * @param realm The realm whose {@link AvailabilityDomain}s are to be returned.
     * @param isAd If true, this will return a list of ADs, else a list of PoPs.
     * @return Returns a list of {@link AvailabilityDomain}s, where {@link AvailabilityDomain#isAvailabilityDomain()}
     *         is equal to isAd.
     */
    private static AvailabilityDomain[] getExclusiveAdOrPop(Realm realm, boolean isAd) {
        return Arrays.stream(AvailabilityDomain.values())
                .filter(ad -> ad.isAvailabilityDomain() == isAd
                        && (ad.getRegion() != null
                        && realm.equals(ad.getRegion().getRealm())))
                .toArray(AvailabilityDomain[]::new);
    }

    /**
     * Return the region of which this AD is a part.
     *
     * @return The region.
     */
    public Region getRegion() {
        return region;
    }

    /**
     * Return the AD ID code.
     *
     * @return The 4-character ID code, in lower case.
     */
    public String getIdCode() {
        return idCode;
    }

    /**
     * Return the unique AD name.
     *
     * @return The name, which is of the form {@code <region-name>-<ad-name>}.
     */
    public String getName() {
        return name;
    }

    AdOrPop getAdOrPop() {
        return adOrPop;
    }

    /**
     * Enum describing the relationship between "number" and "name".
     * fromRegionAndAdNumberName will fail if this is changed.
     */
    @VisibleForTesting
    enum AdOrPop {

        /**
         * Test ADs use the bare digit as their name, so dev AD names end in "-1", "-2" or "-3"
         * instead of "-ad-1".
         */
        TEST_AD1("1", "ad1", 1, true),
        TEST_AD2("2", "ad2", 2, true),
        TEST_AD3("3", "ad3", 3, true),
        AD_1("ad-1", "ad1", 1, true),
        AD_2("ad-2", "ad2", 2, true),
        AD_3("ad-3", "ad3", 3, true),
        /**
         * PoP numbers restart at 1. getAdNumber alone cannot tell AD_1 from POP_1; use isAd for
         * that.
         */
        POP_1("pop-1", "pop1", 1, false),
        POP_2("pop-2", "pop2", 2, false),
        ;

        private final String name;
        private final String adNumberName;
        private final int adNumber;
        private final boolean isAd;

        AdOrPop(String name, String adNumberName, int adNumber, boolean isAd) {
            this.name = name;
            this.adNumberName = adNumberName;
            this.adNumber = adNumber;
            this.isAd = isAd;
        }
        public String getName() {
            return this.name;
        }
        public String getAdNumberName() {
            return this.adNumberName;
        }
        public int getAdNumber() {
            return this.adNumber;
        }
        public boolean isAd() {
            return this.isAd;
        }
    }
}
