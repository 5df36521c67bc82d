/*
 * Defines a closed, enum-like set of availability domains and points of presence as static
 * constants of a final class, each built from a region, a slot from the nested AdOrPop enum and a
 * bootstrap footprint string, except NO_AD, which has none. The constructors derive a display name
 * and a four-character lowercase id code; the static block then reflects over every field of this
 * type and registers each constant into three lookup maps, rejecting duplicate constant names,
 * display names, id codes and refused id codes. Lookups go through those maps: valueOf by constant
 * name, fromName by display name, fromIdCode by id code, plus listings filtered by region or
 * realm. Equality, ordering, Java serialization and the Jackson serializer and deserializer all
 * key on the constant name. Because static initializers run in text order, constants and maps must
 * be declared above the static block that registers them.
 */
package com.oracle.pic.commons.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;

/**
 * Enum of all valid availability domains, or pseudo availability domains. An availability domain
 * belongs to a single region and always starts with the name of the region that contains it. A
 * pseudo availability domain is not available to customers but may be useful for internal
 * purposes. All availability domains have an externally visible 4-char ad id.
 */
@JsonSerialize(using = AvailabilityDomain.Serializer.class)
@JsonDeserialize(using = AvailabilityDomain.Deserializer.class)
public final class AvailabilityDomain implements Comparable<AvailabilityDomain>, Serializable {

    /**
     * The AD/POP footprint of older legacy ADs.
     */
    public static final String LEGACY_AD_FOOTPRINT = "base.0-0";

    /**
     * The POP footprint of older legacy POPs.
     */
    public static final String LEGACY_POP_FOOTPRINT = "pop.0-0";

    /**
     * AD/POP footprints for modern-built ADs, written as [bootstrapType].[major]-[minor].
     */
    public static final String FOOTPRINT_DRCC_1_0 = "drcc.1-0";
    public static final String FOOTPRINT_DRCC_1_1 = "drcc.1-1";
    public static final String FOOTPRINT_DRCC_1_2 = "drcc.1-2";
    public static final String FOOTPRINT_DRCC_1_3 = "drcc.1-3";
    public static final String FOOTPRINT_DRCC_2_0 = "drcc.2-0";
    public static final String FOOTPRINT_DRCC_2_1 = "drcc.2-1";
    public static final String FOOTPRINT_DRCC_2_2 = "drcc.2-2";
    public static final String FOOTPRINT_BASE_1_0 = "base.1-0";
    public static final String FOOTPRINT_BASE_1_1 = "base.1-1";
    public static final String FOOTPRINT_BASE_1_2 = "base.1-2";
    public static final String FOOTPRINT_BASE_2_0 = "base.2-0";
    public static final String FOOTPRINT_BASE_2_1 = "base.2-1";
    public static final String FOOTPRINT_BASE_2_2 = "base.2-2";
    public static final String FOOTPRINT_BASE_2_3 = "base.2-3";
    /**
     * Footprints are only stored by the constructors and returned by getBootstrapFootprint;
     * nothing in this class parses or compares them, so a new footprint needs only a new constant.
     */
    public static final String FOOTPRINT_POP_2_0 = "pop.2-0";
    public static final String FOOTPRINT_POP_1_0 = "pop.1-0";
    public static final String FOOTPRINT_POP_1_1 = "pop.1-1";

    /**
     * Test slots TEST_AD1 to TEST_AD3 have the names "1" to "3", so display names are the region
     * name plus "-1", "-2" or "-3". Only Region.DEV joins the id prefix and number without a dash,
     * so its prefix must be three characters for the four-character check to pass.
     */
    public static final AvailabilityDomain DEV_1 = new AvailabilityDomain("DEV_1", Region.DEV, AdOrPop.TEST_AD1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain DEV_2 = new AvailabilityDomain("DEV_2", Region.DEV, AdOrPop.TEST_AD2, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain DEV_3 = new AvailabilityDomain("DEV_3", Region.DEV, AdOrPop.TEST_AD3, LEGACY_AD_FOOTPRINT);

    /**
     * DEV2 is not Region.DEV, so these id codes take the dashed form prefix + "-" + number, which
     * needs a two-character prefix to reach exactly four characters.
     */
    public static final AvailabilityDomain DEV2_1 = new AvailabilityDomain("DEV2_1", Region.DEV2, AdOrPop.TEST_AD1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain DEV2_2 = new AvailabilityDomain("DEV2_2", Region.DEV2, AdOrPop.TEST_AD2, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain DEV2_3 = new AvailabilityDomain("DEV2_3", Region.DEV2, AdOrPop.TEST_AD3, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain DEV3_1 = new AvailabilityDomain("DEV3_1", Region.DEV3, AdOrPop.TEST_AD1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain DEV3_2 = new AvailabilityDomain("DEV3_2", Region.DEV3, AdOrPop.TEST_AD2, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain DEV3_3 = new AvailabilityDomain("DEV3_3", Region.DEV3, AdOrPop.TEST_AD3, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain INTEG_NEXT_1 = new AvailabilityDomain("INTEG_NEXT_1", Region.INTEG_NEXT, AdOrPop.TEST_AD1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain INTEG_STABLE_1 = new AvailabilityDomain("INTEG_STABLE_1", Region.INTEG_STABLE, AdOrPop.TEST_AD1, LEGACY_AD_FOOTPRINT);

    /**
     * Production ADs use AD_1 to AD_3, whose display names end in "-ad-1" to "-ad-3" and whose id
     * codes end in "-1" to "-3".
     */
    public static final AvailabilityDomain SEA_AD_1 = new AvailabilityDomain("SEA_AD_1", Region.SEA, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain SEA_AD_2 = new AvailabilityDomain("SEA_AD_2", Region.SEA, AdOrPop.AD_2, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain SEA_AD_3 = new AvailabilityDomain("SEA_AD_3", Region.SEA, AdOrPop.AD_3, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain SOL_SATURN_1_AD_1 = new AvailabilityDomain("SOL_SATURN_1_AD_1", Region.SOL_SATURN_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain SOL_TITAN_1_AD_1 = new AvailabilityDomain("SOL_TITAN_1_AD_1", Region.SOL_TITAN_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain SOL_MIMAS_1_AD_1 = new AvailabilityDomain("SOL_MIMAS_1_AD_1", Region.SOL_MIMAS_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain SOL_HYPERION_1_AD_1 = new AvailabilityDomain("SOL_HYPERION_1_AD_1", Region.SOL_HYPERION_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain SOL_PHOEBE_1_AD_1 = new AvailabilityDomain("SOL_PHOEBE_1_AD_1", Region.SOL_PHOEBE_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain SOL_JANUS_1_AD_1 = new AvailabilityDomain("SOL_JANUS_1_AD_1", Region.SOL_JANUS_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain SOL_JANUS_1_AD_2 = new AvailabilityDomain("SOL_JANUS_1_AD_2", Region.SOL_JANUS_1, AdOrPop.AD_2, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain SOL_JANUS_1_AD_3 = new AvailabilityDomain("SOL_JANUS_1_AD_3", Region.SOL_JANUS_1, AdOrPop.AD_3, LEGACY_AD_FOOTPRINT);
    /**
     * POPs go through the five-argument constructor; the suffix "4" gives the id code prefix +
     * "-4", which stays apart from this region's AD codes ending in "-1" to "-3", so register does
     * not reject it as a duplicate id code.
     */
    public static final AvailabilityDomain SOL_JANUS_1_POP_1 = new AvailabilityDomain("SOL_JANUS_1_POP_1", Region.SOL_JANUS_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain SOL_FENRIR_1_AD_1 = new AvailabilityDomain("SOL_FENRIR_1_AD_1", Region.SOL_FENRIR_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain SOL_FENRIR_1_AD_2 = new AvailabilityDomain("SOL_FENRIR_1_AD_2", Region.SOL_FENRIR_1, AdOrPop.AD_2, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain SOL_FENRIR_1_AD_3 = new AvailabilityDomain("SOL_FENRIR_1_AD_3", Region.SOL_FENRIR_1, AdOrPop.AD_3, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain SOL_FENRIR_1_POP_1 = new AvailabilityDomain("SOL_FENRIR_1_POP_1", Region.SOL_FENRIR_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain SOL_JUPITER_1_AD_1 = new AvailabilityDomain("SOL_JUPITER_1_AD_1", Region.SOL_JUPITER_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain SOL_JUPITER_1_AD_2 = new AvailabilityDomain("SOL_JUPITER_1_AD_2", Region.SOL_JUPITER_1, AdOrPop.AD_2, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain SOL_JUPITER_1_AD_3 = new AvailabilityDomain("SOL_JUPITER_1_AD_3", Region.SOL_JUPITER_1, AdOrPop.AD_3, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain SOL_JUPITER_1_POP_1 = new AvailabilityDomain("SOL_JUPITER_1_POP_1", Region.SOL_JUPITER_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain SOL_MERCURY_1_AD_1 = new AvailabilityDomain("SOL_MERCURY_1_AD_1", Region.SOL_MERCURY_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain SOL_VENUS_1_AD_1 = new AvailabilityDomain("SOL_VENUS_1_AD_1", Region.SOL_VENUS_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain SOL_VENUS_1_AD_2 = new AvailabilityDomain("SOL_VENUS_1_AD_2", Region.SOL_VENUS_1, AdOrPop.AD_2, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain SOL_VENUS_1_AD_3 = new AvailabilityDomain("SOL_VENUS_1_AD_3", Region.SOL_VENUS_1, AdOrPop.AD_3, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain SOL_VENUS_1_POP_1 = new AvailabilityDomain("SOL_VENUS_1_POP_1", Region.SOL_VENUS_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);
    /**
     * A second POP in one region needs its own suffix, here "5", because two POPs with the same
     * suffix in a region would build the same id code and fail registration.
     */
    public static final AvailabilityDomain SOL_VENUS_1_POP_2 = new AvailabilityDomain("SOL_VENUS_1_POP_2", Region.SOL_VENUS_1, AdOrPop.POP_2, "5", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain SOL_MARS_1_AD_1 = new AvailabilityDomain("SOL_MARS_1_AD_1", Region.SOL_MARS_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain SOL_MARS_1_AD_2 = new AvailabilityDomain("SOL_MARS_1_AD_2", Region.SOL_MARS_1, AdOrPop.AD_2, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain SOL_MARS_1_AD_3 = new AvailabilityDomain("SOL_MARS_1_AD_3", Region.SOL_MARS_1, AdOrPop.AD_3, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain SOL_MARS_1_POP_1 = new AvailabilityDomain("SOL_MARS_1_POP_1", Region.SOL_MARS_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain SOL_DEIMOS_1_AD_1 = new AvailabilityDomain("SOL_DEIMOS_1_AD_1", Region.SOL_DEIMOS_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain SOL_URANUS_1_AD_1 = new AvailabilityDomain("SOL_URANUS_1_AD_1", Region.SOL_URANUS_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain SOL_URANUS_1_AD_2 = new AvailabilityDomain("SOL_URANUS_1_AD_2", Region.SOL_URANUS_1, AdOrPop.AD_2, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain SOL_URANUS_1_AD_3 = new AvailabilityDomain("SOL_URANUS_1_AD_3", Region.SOL_URANUS_1, AdOrPop.AD_3, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain SOL_URANUS_1_POP_1 = new AvailabilityDomain("SOL_URANUS_1_POP_1", Region.SOL_URANUS_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain SOL_ARIEL_1_AD_1 = new AvailabilityDomain("SOL_ARIEL_1_AD_1", Region.SOL_ARIEL_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain SOL_NEPTUNE_1_AD_1 = new AvailabilityDomain("SOL_NEPTUNE_1_AD_1", Region.SOL_NEPTUNE_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain SOL_TRITON_1_AD_1 = new AvailabilityDomain("SOL_TRITON_1_AD_1", Region.SOL_TRITON_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain SOL_PLUTO_1_AD_1 = new AvailabilityDomain("SOL_PLUTO_1_AD_1", Region.SOL_PLUTO_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain SOL_HYDRA_1_AD_1 = new AvailabilityDomain("SOL_HYDRA_1_AD_1", Region.SOL_HYDRA_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain SOL_CERES_1_AD_1 = new AvailabilityDomain("SOL_CERES_1_AD_1", Region.SOL_CERES_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain SOL_PALLAS_1_AD_1 = new AvailabilityDomain("SOL_PALLAS_1_AD_1", Region.SOL_PALLAS_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain SOL_PUCK_1_AD_1 = new AvailabilityDomain("SOL_PUCK_1_AD_1", Region.SOL_PUCK_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain SOL_CORDELIA_1_AD_1 = new AvailabilityDomain("SOL_CORDELIA_1_AD_1", Region.SOL_CORDELIA_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain SOL_UMBRIEL_1_AD_1 = new AvailabilityDomain("SOL_UMBRIEL_1_AD_1", Region.SOL_UMBRIEL_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain SOL_CALIBAN_1_AD_1 = new AvailabilityDomain("SOL_CALIBAN_1_AD_1", Region.SOL_CALIBAN_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain SOL_OBERON_1_AD_1 = new AvailabilityDomain("SOL_OBERON_1_AD_1", Region.SOL_OBERON_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain US_RENTON_1_AD_1 = new AvailabilityDomain("US_RENTON_1_AD_1", Region.US_RENTON_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain US_SCOTTSDALE_1_AD_1 = new AvailabilityDomain("US_SCOTTSDALE_1_AD_1", Region.US_SCOTTSDALE_1, AdOrPop.AD_1, FOOTPRINT_DRCC_1_3);

    public static final AvailabilityDomain PHX_AD_1 = new AvailabilityDomain("PHX_AD_1", Region.PHX, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain PHX_AD_2 = new AvailabilityDomain("PHX_AD_2", Region.PHX, AdOrPop.AD_2, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain PHX_AD_3 = new AvailabilityDomain("PHX_AD_3", Region.PHX, AdOrPop.AD_3, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain IAD_AD_1 = new AvailabilityDomain("IAD_AD_1", Region.IAD, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain IAD_AD_2 = new AvailabilityDomain("IAD_AD_2", Region.IAD, AdOrPop.AD_2, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain IAD_AD_3 = new AvailabilityDomain("IAD_AD_3", Region.IAD, AdOrPop.AD_3, LEGACY_AD_FOOTPRINT);
    /**
     * IAD is the one region whose POP id codes use "p" instead of "-" before the suffix, so these
     * become prefix + "p1" and prefix + "p2"; with a two-character prefix both are four
     * characters.
     */
    public static final AvailabilityDomain IAD_POP_1 = new AvailabilityDomain("IAD_POP_1", Region.IAD, AdOrPop.POP_1, "1", LEGACY_POP_FOOTPRINT);
    public static final AvailabilityDomain IAD_POP_2 = new AvailabilityDomain("IAD_POP_2", Region.IAD, AdOrPop.POP_2, "2", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain EU_FRANKFURT_1_AD_1 = new AvailabilityDomain("EU_FRANKFURT_1_AD_1", Region.EU_FRANKFURT_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain EU_FRANKFURT_1_AD_2 = new AvailabilityDomain("EU_FRANKFURT_1_AD_2", Region.EU_FRANKFURT_1, AdOrPop.AD_2, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain EU_FRANKFURT_1_AD_3 = new AvailabilityDomain("EU_FRANKFURT_1_AD_3", Region.EU_FRANKFURT_1, AdOrPop.AD_3, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain EU_FRANKFURT_1_POP_1 = new AvailabilityDomain("EU_FRANKFURT_1_POP_1", Region.EU_FRANKFURT_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain UK_LONDON_1_AD_1 = new AvailabilityDomain("UK_LONDON_1_AD_1", Region.UK_LONDON_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain UK_LONDON_1_AD_2 = new AvailabilityDomain("UK_LONDON_1_AD_2", Region.UK_LONDON_1, AdOrPop.AD_2, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain UK_LONDON_1_AD_3 = new AvailabilityDomain("UK_LONDON_1_AD_3", Region.UK_LONDON_1, AdOrPop.AD_3, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain UK_LONDON_1_POP_1 = new AvailabilityDomain("UK_LONDON_1_POP_1", Region.UK_LONDON_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);
    public static final AvailabilityDomain UK_LONDON_1_POP_2 = new AvailabilityDomain("UK_LONDON_1_POP_2", Region.UK_LONDON_1, AdOrPop.POP_2, "5", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain CA_TORONTO_1_AD_1 = new AvailabilityDomain("CA_TORONTO_1_AD_1", Region.CA_TORONTO_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain CA_TORONTO_1_POP_1 = new AvailabilityDomain("CA_TORONTO_1_POP_1", Region.CA_TORONTO_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain AP_TOKYO_1_AD_1 = new AvailabilityDomain("AP_TOKYO_1_AD_1", Region.AP_TOKYO_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain AP_TOKYO_1_POP_1 = new AvailabilityDomain("AP_TOKYO_1_POP_1", Region.AP_TOKYO_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain AP_SEOUL_1_AD_1 = new AvailabilityDomain("AP_SEOUL_1_AD_1", Region.AP_SEOUL_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain AP_SEOUL_1_POP_1 = new AvailabilityDomain("AP_SEOUL_1_POP_1", Region.AP_SEOUL_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain AP_MUMBAI_1_AD_1 = new AvailabilityDomain("AP_MUMBAI_1_AD_1", Region.AP_MUMBAI_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain AP_MUMBAI_1_POP_1 = new AvailabilityDomain("AP_MUMBAI_1_POP_1", Region.AP_MUMBAI_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain SA_SAOPAULO_1_AD_1 = new AvailabilityDomain("SA_SAOPAULO_1_AD_1", Region.SA_SAOPAULO_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain SA_SAOPAULO_1_POP_1 = new AvailabilityDomain("SA_SAOPAULO_1_POP_1", Region.SA_SAOPAULO_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain EU_ZURICH_1_AD_1 = new AvailabilityDomain("EU_ZURICH_1_AD_1", Region.EU_ZURICH_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain EU_ZURICH_1_POP_1 = new AvailabilityDomain("EU_ZURICH_1_POP_1", Region.EU_ZURICH_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain AP_SYDNEY_1_AD_1 = new AvailabilityDomain("AP_SYDNEY_1_AD_1", Region.AP_SYDNEY_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain AP_SYDNEY_1_POP_1 = new AvailabilityDomain("AP_SYDNEY_1_POP_1", Region.AP_SYDNEY_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain EU_AMSTERDAM_1_AD_1 = new AvailabilityDomain("EU_AMSTERDAM_1_AD_1", Region.EU_AMSTERDAM_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain EU_AMSTERDAM_1_POP_1 = new AvailabilityDomain("EU_AMSTERDAM_1_POP_1", Region.EU_AMSTERDAM_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);
    public static final AvailabilityDomain EU_AMSTERDAM_1_POP_2 = new AvailabilityDomain("EU_AMSTERDAM_1_POP_2", Region.EU_AMSTERDAM_1, AdOrPop.POP_2, "5", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain ME_JEDDAH_1_AD_1 = new AvailabilityDomain("ME_JEDDAH_1_AD_1", Region.ME_JEDDAH_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain AP_OSAKA_1_AD_1 = new AvailabilityDomain("AP_OSAKA_1_AD_1", Region.AP_OSAKA_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain AP_OSAKA_1_POP_1 = new AvailabilityDomain("AP_OSAKA_1_POP_1", Region.AP_OSAKA_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain AP_MELBOURNE_1_AD_1 = new AvailabilityDomain("AP_MELBOURNE_1_AD_1", Region.AP_MELBOURNE_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain AP_MELBOURNE_1_POP_1 = new AvailabilityDomain("AP_MELBOURNE_1_POP_1", Region.AP_MELBOURNE_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain CA_MONTREAL_1_AD_1 = new AvailabilityDomain("CA_MONTREAL_1_AD_1", Region.CA_MONTREAL_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain CA_MONTREAL_1_POP_1 = new AvailabilityDomain("CA_MONTREAL_1_POP_1", Region.CA_MONTREAL_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain AP_HYDERABAD_1_AD_1 = new AvailabilityDomain("AP_HYDERABAD_1_AD_1", Region.AP_HYDERABAD_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain AP_CHUNCHEON_1_AD_1 = new AvailabilityDomain("AP_CHUNCHEON_1_AD_1", Region.AP_CHUNCHEON_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain UK_CARDIFF_1_AD_1 = new AvailabilityDomain("UK_CARDIFF_1_AD_1", Region.UK_CARDIFF_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain US_SANJOSE_1_AD_1 = new AvailabilityDomain("US_SANJOSE_1_AD_1", Region.US_SANJOSE_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain ME_DUBAI_1_AD_1 = new AvailabilityDomain("ME_DUBAI_1_AD_1", Region.ME_DUBAI_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain ME_DUBAI_1_POP_1 = new AvailabilityDomain("ME_DUBAI_1_POP_1", Region.ME_DUBAI_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain AP_SINGAPORE_1_AD_1 = new AvailabilityDomain("AP_SINGAPORE_1_AD_1", Region.AP_SINGAPORE_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain AP_SINGAPORE_1_POP_1 = new AvailabilityDomain("AP_SINGAPORE_1_POP_1", Region.AP_SINGAPORE_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain ME_ABUDHABI_1_AD_1 = new AvailabilityDomain("ME_ABUDHABI_1_AD_1", Region.ME_ABUDHABI_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    /**
     * REMAPPED_ID_CODES, declared further down, reads this constant's id code in its initializer,
     * so this field must stay above that map.
     */
    public static final AvailabilityDomain SA_SANTIAGO_1_AD_1 = new AvailabilityDomain("SA_SANTIAGO_1_AD_1", Region.SA_SANTIAGO_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain SA_VINHEDO_1_AD_1 = new AvailabilityDomain("SA_VINHEDO_1_AD_1", Region.SA_VINHEDO_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain EU_MILAN_1_AD_1 = new AvailabilityDomain("EU_MILAN_1_AD_1", Region.EU_MILAN_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain EU_MILAN_1_POP_1 = new AvailabilityDomain("EU_MILAN_1_POP_1", Region.EU_MILAN_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain EU_STOCKHOLM_1_AD_1 = new AvailabilityDomain("EU_STOCKHOLM_1_AD_1", Region.EU_STOCKHOLM_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain EU_STOCKHOLM_1_POP_1 = new AvailabilityDomain("EU_STOCKHOLM_1_POP_1", Region.EU_STOCKHOLM_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain EU_MARSEILLE_1_AD_1 = new AvailabilityDomain("EU_MARSEILLE_1_AD_1", Region.EU_MARSEILLE_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain AF_JOHANNESBURG_1_AD_1 = new AvailabilityDomain("AF_JOHANNESBURG_1_AD_1", Region.AF_JOHANNESBURG_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain IL_JERUSALEM_1_AD_1 = new AvailabilityDomain("IL_JERUSALEM_1_AD_1", Region.IL_JERUSALEM_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain EU_PARIS_1_AD_1 = new AvailabilityDomain("EU_PARIS_1_AD_1", Region.EU_PARIS_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain EU_PARIS_1_POP_1 = new AvailabilityDomain("EU_PARIS_1_POP_1", Region.EU_PARIS_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain MX_QUERETARO_1_AD_1 = new AvailabilityDomain("MX_QUERETARO_1_AD_1", Region.MX_QUERETARO_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain EU_MADRID_1_AD_1 = new AvailabilityDomain("EU_MADRID_1_AD_1", Region.EU_MADRID_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain EU_MADRID_1_POP_1 = new AvailabilityDomain("EU_MADRID_1_POP_1", Region.EU_MADRID_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);

    /**
     * The footprint is set per constant, so ADs and POPs of one region may carry different
     * footprints, as the legacy POP footprint next to a base footprint shows here.
     */
    public static final AvailabilityDomain US_CHICAGO_1_AD_1 = new AvailabilityDomain("US_CHICAGO_1_AD_1", Region.US_CHICAGO_1, AdOrPop.AD_1, FOOTPRINT_BASE_1_0);
    public static final AvailabilityDomain US_CHICAGO_1_AD_2 = new AvailabilityDomain("US_CHICAGO_1_AD_2", Region.US_CHICAGO_1, AdOrPop.AD_2, FOOTPRINT_BASE_1_0);
    public static final AvailabilityDomain US_CHICAGO_1_AD_3 = new AvailabilityDomain("US_CHICAGO_1_AD_3", Region.US_CHICAGO_1, AdOrPop.AD_3, FOOTPRINT_BASE_1_0);
    public static final AvailabilityDomain US_CHICAGO_1_POP_1 = new AvailabilityDomain("US_CHICAGO_1_POP_1", Region.US_CHICAGO_1, AdOrPop.POP_1, "4", LEGACY_POP_FOOTPRINT);
    public static final AvailabilityDomain US_CHICAGO_1_POP_2 = new AvailabilityDomain("US_CHICAGO_1_POP_2", Region.US_CHICAGO_1, AdOrPop.POP_2, "5", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain ME_NEOM_1_AD_1 = new AvailabilityDomain("ME_NEOM_1_AD_1", Region.ME_NEOM_1, AdOrPop.AD_1, FOOTPRINT_BASE_2_1);

    public static final AvailabilityDomain EU_KRAGUJEVAC_1_AD_1 = new AvailabilityDomain("EU_KRAGUJEVAC_1_AD_1", Region.EU_KRAGUJEVAC_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain MX_MONTERREY_1_AD_1 = new AvailabilityDomain("MX_MONTERREY_1_AD_1", Region.MX_MONTERREY_1, AdOrPop.AD_1, FOOTPRINT_BASE_1_2);
    public static final AvailabilityDomain MX_MONTERREY_1_POP_1 = new AvailabilityDomain("MX_MONTERREY_1_POP_1", Region.MX_MONTERREY_1, AdOrPop.POP_1, "4", FOOTPRINT_POP_1_0);

    public static final AvailabilityDomain SA_VALPARAISO_1_AD_1 = new AvailabilityDomain("SA_VALPARAISO_1_AD_1", Region.SA_VALPARAISO_1, AdOrPop.AD_1, FOOTPRINT_BASE_2_1);

    public static final AvailabilityDomain SA_BOGOTA_1_AD_1 = new AvailabilityDomain("SA_BOGOTA_1_AD_1", Region.SA_BOGOTA_1, AdOrPop.AD_1, FOOTPRINT_BASE_2_2);
    public static final AvailabilityDomain SA_BOGOTA_1_POP_1 = new AvailabilityDomain("SA_BOGOTA_1_POP_1", Region.SA_BOGOTA_1, AdOrPop.POP_1, "4", FOOTPRINT_POP_2_0);

    /**
     * Deprecated constants are still registered, because registerConstants selects fields only by
     * type and ignores annotations; valueOf, fromName and the deserializer still resolve them.
     */
    @Deprecated
    public static final AvailabilityDomain US_SALTLAKE_1_AD_1 = new AvailabilityDomain("US_SALTLAKE_1_AD_1", Region.US_SALTLAKE_1, AdOrPop.AD_1, FOOTPRINT_BASE_1_2);
    @Deprecated
    public static final AvailabilityDomain US_SALTLAKE_1_POP_1 = new AvailabilityDomain("US_SALTLAKE_1_POP_1", Region.US_SALTLAKE_1, AdOrPop.POP_1, "4", FOOTPRINT_POP_1_0);

    public static final AvailabilityDomain US_SALTLAKE_2_AD_1 = new AvailabilityDomain("US_SALTLAKE_2_AD_1", Region.US_SALTLAKE_2, AdOrPop.AD_1, FOOTPRINT_BASE_1_2);
    public static final AvailabilityDomain US_SALTLAKE_2_POP_1 = new AvailabilityDomain("US_SALTLAKE_2_POP_1", Region.US_SALTLAKE_2, AdOrPop.POP_1, "4", FOOTPRINT_POP_1_1);

    public static final AvailabilityDomain AP_SINGAPORE_2_AD_1 = new AvailabilityDomain("AP_SINGAPORE_2_AD_1", Region.AP_SINGAPORE_2, AdOrPop.AD_1, FOOTPRINT_BASE_2_3);
    public static final AvailabilityDomain AP_SINGAPORE_2_POP_1 = new AvailabilityDomain("AP_SINGAPORE_2_POP_1", Region.AP_SINGAPORE_2, AdOrPop.POP_1, "4", FOOTPRINT_POP_2_0);

    public static final AvailabilityDomain US_LUKE_1_AD_1 = new AvailabilityDomain("US_LUKE_1_AD_1", Region.US_LUKE_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    /**
     * This region has only AD_1, whose id code ends in "-1", so the POP suffix "2" still yields a
     * distinct code.
     */
    public static final AvailabilityDomain US_LUKE_1_POP_1 = new AvailabilityDomain("US_LUKE_1_POP_1", Region.US_LUKE_1, AdOrPop.POP_1, "2", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain US_LANGLEY_1_AD_1 = new AvailabilityDomain("US_LANGLEY_1_AD_1", Region.US_LANGLEY_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain US_LANGLEY_1_POP_1 = new AvailabilityDomain("US_LANGLEY_1_POP_1", Region.US_LANGLEY_1, AdOrPop.POP_1, "2", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain US_GOV_ASHBURN_1_AD_1 = new AvailabilityDomain("US_GOV_ASHBURN_1_AD_1", Region.US_GOV_ASHBURN_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);
    public static final AvailabilityDomain US_GOV_ASHBURN_1_POP_1 = new AvailabilityDomain("US_GOV_ASHBURN_1_POP_1", Region.US_GOV_ASHBURN_1, AdOrPop.POP_1, "2", LEGACY_POP_FOOTPRINT);

    public static final AvailabilityDomain US_GOV_PHOENIX_1_AD_1 = new AvailabilityDomain("US_GOV_PHOENIX_1_AD_1", Region.US_GOV_PHOENIX_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain US_GOV_CHICAGO_1_AD_1 = new AvailabilityDomain("US_GOV_CHICAGO_1_AD_1", Region.US_GOV_CHICAGO_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain UK_GOV_LONDON_1_AD_1 = new AvailabilityDomain("UK_GOV_LONDON_1_AD_1", Region.UK_GOV_LONDON_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain UK_GOV_CARDIFF_1_AD_1 = new AvailabilityDomain("UK_GOV_CARDIFF_1_AD_1", Region.UK_GOV_CARDIFF_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain US_TACOMA_1_AD_1 = new AvailabilityDomain("US_TACOMA_1_AD_1", Region.US_TACOMA_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain US_GOV_FORTWORTH_1_AD_1 = new AvailabilityDomain("US_GOV_FORTWORTH_1_AD_1", Region.US_GOV_FORTWORTH_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain US_GOV_STERLING_2_AD_1 = new AvailabilityDomain("US_GOV_STERLING_2_AD_1", Region.US_GOV_STERLING_2, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain US_GOV_STERLING_1_AD_1 = new AvailabilityDomain("US_GOV_STERLING_1_AD_1", Region.US_GOV_STERLING_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain US_GOV_FORTWORTH_2_AD_1 = new AvailabilityDomain("US_GOV_FORTWORTH_2_AD_1", Region.US_GOV_FORTWORTH_2, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain AP_CHIYODA_1_AD_1 = new AvailabilityDomain("AP_CHIYODA_1_AD_1", Region.AP_CHIYODA_1, AdOrPop.AD_1, FOOTPRINT_DRCC_1_0);

    public static final AvailabilityDomain AP_IBARAKI_1_AD_1 = new AvailabilityDomain("AP_IBARAKI_1_AD_1", Region.AP_IBARAKI_1, AdOrPop.AD_1, FOOTPRINT_DRCC_1_0);

    public static final AvailabilityDomain ME_DCC_MUSCAT_1_AD_1 = new AvailabilityDomain("ME_DCC_MUSCAT_1_AD_1", Region.ME_DCC_MUSCAT_1, AdOrPop.AD_1, FOOTPRINT_DRCC_1_1);

    public static final AvailabilityDomain ME_DUQM_1_AD_1 = new AvailabilityDomain("ME_DUQM_1_AD_1", Region.ME_DUQM_1, AdOrPop.AD_1, FOOTPRINT_DRCC_2_1);

    public static final AvailabilityDomain AP_DCC_CANBERRA_1_AD_1 = new AvailabilityDomain("AP_DCC_CANBERRA_1_AD_1", Region.AP_DCC_CANBERRA_1, AdOrPop.AD_1, FOOTPRINT_DRCC_1_1);

    public static final AvailabilityDomain US_GOV_STERLING_3_AD_1 = new AvailabilityDomain("US_GOV_STERLING_3_AD_1", Region.US_GOV_STERLING_3, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain US_GOV_BOYERS_1_AD_1 = new AvailabilityDomain("US_GOV_BOYERS_1_AD_1", Region.US_GOV_BOYERS_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain US_GOV_PHOENIX_3_AD_1 = new AvailabilityDomain("US_GOV_PHOENIX_3_AD_1", Region.US_GOV_PHOENIX_3, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain US_GOV_FORTWORTH_3_AD_1 = new AvailabilityDomain("US_GOV_FORTWORTH_3_AD_1", Region.US_GOV_FORTWORTH_3, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain US_GOV_PHOENIX_2_AD_1 = new AvailabilityDomain("US_GOV_PHOENIX_2_AD_1", Region.US_GOV_PHOENIX_2, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain US_GOV_ASHBURN_2_AD_1 = new AvailabilityDomain("US_GOV_ASHBURN_2_AD_1", Region.US_GOV_ASHBURN_2, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    @Deprecated
    public static final AvailabilityDomain US_GOV_SALTLAKECITY_1_AD_1 = new AvailabilityDomain("US_GOV_SALTLAKECITY_1_AD_1", Region.US_GOV_SALTLAKECITY_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain US_GOV_SALTLAKE_1_AD_1 = new AvailabilityDomain("US_GOV_SALTLAKE_1_AD_1", Region.US_GOV_SALTLAKE_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    @Deprecated
    public static final AvailabilityDomain US_GOV_MANASSAS_1_AD_1 = new AvailabilityDomain("US_GOV_MANASSAS_1_AD_1", Region.US_GOV_MANASSAS_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain ME_DCC_NEOM_1_AD_1 = new AvailabilityDomain("ME_DCC_NEOM_1_AD_1", Region.ME_DCC_NEOM_1, AdOrPop.AD_1, FOOTPRINT_DRCC_2_1);

    public static final AvailabilityDomain EU_DCC_MILAN_1_AD_1 = new AvailabilityDomain("EU_DCC_MILAN_1_AD_1", Region.EU_DCC_MILAN_1, AdOrPop.AD_1, FOOTPRINT_DRCC_1_1);

    public static final AvailabilityDomain EU_DCC_MILAN_2_AD_1 = new AvailabilityDomain("EU_DCC_MILAN_2_AD_1", Region.EU_DCC_MILAN_2, AdOrPop.AD_1, FOOTPRINT_DRCC_2_0);

    public static final AvailabilityDomain EU_DCC_DUBLIN_1_AD_1 = new AvailabilityDomain("EU_DCC_DUBLIN_1_AD_1", Region.EU_DCC_DUBLIN_1, AdOrPop.AD_1, FOOTPRINT_DRCC_2_0);

    public static final AvailabilityDomain EU_DCC_DUBLIN_2_AD_1 = new AvailabilityDomain("EU_DCC_DUBLIN_2_AD_1", Region.EU_DCC_DUBLIN_2, AdOrPop.AD_1, FOOTPRINT_DRCC_2_0);

    public static final AvailabilityDomain EU_DCC_RATING_1_AD_1 = new AvailabilityDomain("EU_DCC_RATING_1_AD_1", Region.EU_DCC_RATING_1, AdOrPop.AD_1, FOOTPRINT_DRCC_2_0);

    public static final AvailabilityDomain EU_DCC_RATING_2_AD_1 = new AvailabilityDomain("EU_DCC_RATING_2_AD_1", Region.EU_DCC_RATING_2, AdOrPop.AD_1, FOOTPRINT_DRCC_2_0);

    public static final AvailabilityDomain AP_DCC_GAZIPUR_1_AD_1 = new AvailabilityDomain("AP_DCC_GAZIPUR_1_AD_1", Region.AP_DCC_GAZIPUR_1, AdOrPop.AD_1, FOOTPRINT_DRCC_1_2);

    public static final AvailabilityDomain US_WESTJORDAN_1_AD_1 = new AvailabilityDomain("US_WESTJORDAN_1_AD_1", Region.US_WESTJORDAN_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain US_DCC_PHOENIX_1_AD_1 = new AvailabilityDomain("US_DCC_PHOENIX_1_AD_1", Region.US_DCC_PHOENIX_1, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain US_DCC_PHOENIX_2_AD_1 = new AvailabilityDomain("US_DCC_PHOENIX_2_AD_1", Region.US_DCC_PHOENIX_2, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain US_DCC_PHOENIX_4_AD_1 = new AvailabilityDomain("US_DCC_PHOENIX_4_AD_1", Region.US_DCC_PHOENIX_4, AdOrPop.AD_1, FOOTPRINT_DRCC_2_1);

    @Deprecated
    public static final AvailabilityDomain US_DCC_PHOENIX_3_AD_1 = new AvailabilityDomain("US_DCC_PHOENIX_3_AD_1", Region.US_DCC_PHOENIX_3, AdOrPop.AD_1, LEGACY_AD_FOOTPRINT);

    public static final AvailabilityDomain EU_MADRID_2_AD_1 = new AvailabilityDomain("EU_MADRID_2_AD_1", Region.EU_MADRID_2, AdOrPop.AD_1, FOOTPRINT_BASE_2_0);
    public static final AvailabilityDomain EU_MADRID_2_POP_1 = new AvailabilityDomain("EU_MADRID_2_POP_1", Region.EU_MADRID_2, AdOrPop.POP_1, "4", FOOTPRINT_POP_2_0);

    public static final AvailabilityDomain EU_FRANKFURT_2_AD_1 = new AvailabilityDomain("EU_FRANKFURT_2_AD_1", Region.EU_FRANKFURT_2, AdOrPop.AD_1, FOOTPRINT_BASE_2_0);
    public static final AvailabilityDomain EU_FRANKFURT_2_POP_1 = new AvailabilityDomain("EU_FRANKFURT_2_POP_1", Region.EU_FRANKFURT_2, AdOrPop.POP_1, "4", FOOTPRINT_POP_2_0);

    public static final AvailabilityDomain EU_JOVANOVAC_1_AD_1 = new AvailabilityDomain("EU_JOVANOVAC_1_AD_1", Region.EU_JOVANOVAC_1, AdOrPop.AD_1, FOOTPRINT_BASE_1_1);

    public static final AvailabilityDomain EU_DCC_ROME_1_AD_1 = new AvailabilityDomain("EU_DCC_ROME_1_AD_1", Region.EU_DCC_ROME_1, AdOrPop.AD_1, FOOTPRINT_DRCC_2_2);

    public static final AvailabilityDomain EU_DCC_ZURICH_1_AD_1 = new AvailabilityDomain("EU_DCC_ZURICH_1_AD_1", Region.EU_DCC_ZURICH_1, AdOrPop.AD_1, FOOTPRINT_DRCC_2_2);

    /**
     * The no-argument constructor gives NO_AD a null region, slot and footprint; its enumName
     * equals its field name, so it passes the reflective check, is registered like the rest and
     * appears in values().
     */
    public static final AvailabilityDomain NO_AD = new AvailabilityDomain();

    /**
     * Keyed by constant name; the LinkedHashMap keeps registration order, which values() and
     * ordinal() expose, and the synchronized wrapper serializes individual puts and gets.
     */
    private static final Map<String, AvailabilityDomain> AD_BY_ENUM_NAME = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Keyed by getName() exactly as stored; fromName lowercases its argument before looking up
     * here.
     */
    private static final Map<String, AvailabilityDomain> NAME_TO_AD_MAP = new ConcurrentHashMap<>();
    /**
     * Keyed by the lowercase id code; fromIdCode looks up without changing case, so "ABCD" would
     * not find a code stored as "abcd".
     */
    private static final Map<String, AvailabilityDomain> ID_CODE_TO_AD = new ConcurrentHashMap<>();
    /**
     * The greedy first group takes everything before the final digit: "ad1" splits into "ad" and
     * "1", "pop2" into "pop" and "2"; group 2 only ever holds that one last digit.
     */
    private static final Pattern AD_NAME_PATTERN = Pattern.compile("(.*)(\\d+)$");
    /**
     * Both slot constructors reject any computed id code whose length differs from this.
     */
    private static final int AD_ID_LENGTH = 4;

    /**
     * register refuses any AD whose id code is a key here; the single initial entry maps "sl-1" to
     * the Santiago AD's code. It is declared after the constants because the initializer reads
     * SA_SANTIAGO_1_AD_1, and before the static block because register consults it.
     */
    public static final Map<String, String> REMAPPED_ID_CODES = new ConcurrentHashMap<>(
            Collections.singletonMap("sl-1", SA_SANTIAGO_1_AD_1.getIdCode()));

    /**
     * The only field used by equals, hashCode, compareTo, toString, readResolve and the JSON
     * serializer, so it must be unique among registered constants, which register enforces.
     */
    private final String enumName;
    /**
     * Null only for NO_AD, which the listing helpers rely on to leave it out.
     */
    private final Region region;
    /**
     * Lowercase and four characters for every constant built by the two slot constructors;
     * register keeps it unique across registered ADs.
     */
    private final String idCode;

    /**
     * Name intended for user-facing displays.
     */
    private final String displayName;

    /**
     * Null only for NO_AD; each method here that dereferences it checks for NO_AD or null first.
     */
    @VisibleForTesting
    private final AdOrPop adOrPop;

    /**
     * Stored and returned unchanged, with no validation of its form.
     */
    private final String bootstrapFootprint;

    static {
        // Runs after every constant and map above has been initialized in text order; a constant
        // declared below this block would still be null when read reflectively, and dereferencing
        // it would fail class initialization.
        registerConstants();
    }

    /**
     * Builds an AD, never a POP. The id code is the region prefix plus the slot number, with a
     * dash except in Region.DEV: prefix "ab" and AD_2 give "ab-2". The result must be exactly four
     * characters and is then lowercased with an English locale so the outcome does not depend on
     * the default locale. The display name is region name + "-" + slot name, such as
     * "<region>-ad-2", which fromName later matches.
     */
    AvailabilityDomain(String enumName, Region region, AdOrPop adOrPop, String bootstrapFootprint) {
        // Rejects a POP slot, so a POP always goes through the constructor that takes an explicit
        // suffix.
        if (!adOrPop.isAd()) {
            throw new IllegalArgumentException("Wrong CTOR called for POP " + region + ", " + adOrPop);
        }

        String idCodeToUse;
        if (region.equals(Region.DEV)) {
            idCodeToUse = region.getAdIdCodePrefix() + adOrPop.getAdNumber();
        } else {
            idCodeToUse = region.getAdIdCodePrefix() + "-" + adOrPop.getAdNumber();
        }

        // A prefix of the wrong length fails here while the class is initializing, so no constant
        // with a code of another length can be registered.
        if (idCodeToUse.length() != AD_ID_LENGTH) {
            throw new IllegalArgumentException(String.format("idCode %s must be %d chars", idCodeToUse, AD_ID_LENGTH));
        }

        this.enumName = enumName;
        this.displayName = region.getName() + "-" + adOrPop.getName();
        this.idCode = idCodeToUse.toLowerCase(Locale.ENGLISH);
        this.region = region;
        this.adOrPop = adOrPop;
        this.bootstrapFootprint = bootstrapFootprint;
    }

    /**
     * Builds a POP from a region, a POP slot and a caller-chosen suffix; the suffix, not the slot
     * number, decides the id code. In IAD the separator is "p", elsewhere "-": prefix "ab" with
     * suffix "4" gives "ab-4". The same four-character check and English-locale lowercasing
     * follow.
     */
    AvailabilityDomain(String enumName, Region region, AdOrPop adOrPop, String popAdIdCodeSuffix, String bootstrapFootprint) {
        if (adOrPop.isAd()) {
            throw new IllegalArgumentException("Wrong CTOR called for AD " + region + ", " + adOrPop);
        }

        String idCodeToUse;
        if (region.equals(Region.IAD)) {
            idCodeToUse = region.getAdIdCodePrefix() + "p" + popAdIdCodeSuffix;
        } else {
            idCodeToUse = region.getAdIdCodePrefix() + "-" + popAdIdCodeSuffix;
        }

        if (idCodeToUse.length() != AD_ID_LENGTH) {
            throw new IllegalArgumentException(String.format("idCode %s must be %d chars", idCodeToUse, AD_ID_LENGTH));
        }

        this.enumName = enumName;
        this.displayName = region.getName() + "-" + adOrPop.getName();
        this.idCode = idCodeToUse.toLowerCase(Locale.ENGLISH);
        this.region = region;
        this.adOrPop = adOrPop;
        this.bootstrapFootprint = bootstrapFootprint;
    }

    /**
     * Used only for NO_AD: region, slot and footprint stay null, so getRegion and
     * getBootstrapFootprint return null for it and the slot-dependent methods test for NO_AD
     * before use.
     */
    AvailabilityDomain() {
        this.enumName = "NO_AD";
        this.displayName = "RESERVED_NO_AD".toLowerCase(Locale.ENGLISH);
        this.idCode = new String(new byte[]{0, 0, 0, 0}, StandardCharsets.UTF_8);
        this.region = null;
        this.adOrPop = null;
        this.bootstrapFootprint = null;
    }

    /**
     * Get the human readable name of the availability domain - though this is currently intended for displays only
     * @return  In display AD name
     */
    public String getName() {
        // Also the key under which register stores this AD in NAME_TO_AD_MAP, so it has to be
        // unique among registered ADs.
        return displayName;
    }

    /**
     * @deprecated Returns the enum-style name of this availability domain, which is seldom useful.
     * Prefer getAdNumber() and getName().
     */
    @Deprecated
    public String name() {
        // Same value as toString(); the JSON serializer writes it and valueOf accepts it back.
        return enumName;
    }

    /**
     * @deprecated Returns the registration position of this availability domain, which is not a stable value.
     */
    @Deprecated
    public int ordinal() {
        // Finds the position by walking the keys of AD_BY_ENUM_NAME in insertion order, so the
        // cost grows with the number of ADs, the result shifts if clear() and re-registration
        // change the order, and an unregistered instance throws.
        int i = 0;
        for (String enumName : AD_BY_ENUM_NAME.keySet()) {
            if (this.enumName.equals(enumName)) {
                return i;
            }
            ++i;
        }
        throw new IllegalStateException("AD is not registered");
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which also compares only enumName.
        return enumName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AvailabilityDomain) {
            // can do a cheap comparison because each enum instance has a different enumName
            return enumName.equals(((AvailabilityDomain) obj).enumName);
        }

        return false;
    }

    @Override
    public int compareTo(AvailabilityDomain other) {
        // Orders alphabetically by constant name, not by registration order, so a sorted list
        // differs from values(); for example "AP_TOKYO_1_AD_1" sorts before "DEV_1".
        return enumName.compareTo(other.enumName);
    }

    @Override
    public String toString() {
        return enumName;
    }

    /**
     * Used by serialization code to deserialize into the original {@link AvailabilityDomain} instance.
     */
    private Object readResolve() {
        // Replaces each Java-deserialized copy with the registered constant of the same name, so
        // identity comparisons and map lookups keep working after a round trip; if that name is
        // not registered, for instance after clear(), valueOf throws IllegalArgumentException.
        return AvailabilityDomain.valueOf(enumName);
    }

    /**
     * @return name of the AD number substrate resource (e.g. "ad1")
     */
    public String getAdNumberName() {
        // NO_AD has no slot, so a fixed name is returned instead of dereferencing the null
        // adOrPop.
        if (this.equals(NO_AD)) {
            return "adreserved_no_ad";
        }

        return adOrPop.getAdNumberName();
    }

    /**
     * @return the AD or POP number, starting with 1
     */
    public int getAdNumber() {
        // NO_AD reports -1, outside the 1-based range that every real slot uses.
        if (this.equals(NO_AD)) {
            return -1;
        }

        return adOrPop.getAdNumber();
    }

    public boolean isAvailabilityDomain() {
        // Goes through the getter and a null check, so NO_AD counts as not an AD rather than
        // throwing.
        return getAdOrPop() != null && getAdOrPop().isAd();
    }

    /**
     * @return the substrate domain name, or empty if the domain is NO_AD.
     */
    public Optional<String> getSubstrateDomainName() {
        if (this.equals(NO_AD)) {
            return Optional.empty();
        }

        // Joins the slot's substrate name with the region's internal name, giving "ad1." or
        // "pop1." followed by that name; test slots also use "ad1" to "ad3".
        return Optional.of(this.adOrPop.adNumberName + "." + this.region.getInternalName());
    }

    /**
     * Return the AvailabilityDomain constant with the given internal name, matched case-insensitively.
     */
    public static AvailabilityDomain fromName(@NonNull String name) {
        // Lowercases the argument with an English locale first, so "X-AD-1" and "x-ad-1" reach the
        // same key, which finds an entry only if that display name was registered in lowercase.
        AvailabilityDomain availabilityDomain = NAME_TO_AD_MAP.get(name.toLowerCase(Locale.ENGLISH));

        if (availabilityDomain == null) {
            throw new IllegalArgumentException(String.format("AD internal name %s is not valid", name));
        }

        return availabilityDomain;
    }

    /**
     * Return the AvailabilityDomain constant with the given public ad id. For example, "aaaa"
     *
     * @param idCode the ad id code
     * @return an AvailabilityDomain
     */
    public static AvailabilityDomain fromIdCode(@NonNull String idCode) {
        AvailabilityDomain availabilityDomain = ID_CODE_TO_AD.get(idCode);

        if (availabilityDomain == null) {
            throw new IllegalArgumentException(String.format("AD code %s is not valid", idCode));
        }

        return availabilityDomain;
    }

    public static AvailabilityDomain fromRegionAndAdNumberName(Region region, String adNumberName) {
        // The groups are read after find(), so adNumberName must end in a digit; "ad1" gives "ad"
        // and "1", "pop2" gives "pop" and "2".
        final Matcher matcher = AD_NAME_PATTERN.matcher(adNumberName);
        matcher.find();

        final String adInternalName;
        // Any region whose name contains "dev" keeps only the number from adNumberName.
        if (region.getName().contains("dev")) {
            adInternalName = String.join("-", region.getName(), matcher.group(2)); // e.g., "dev-1"
        } else {
            // With "pop1" this builds "<region>-pop-1", the same shape the POP constructor gives
            // as a display name, so fromName can resolve POPs as well as ADs.
            adInternalName = String.join("-", region.getName(), matcher.group(1), matcher.group(2));  // e.g., "<region>-ad-1"
        }

        // Throws IllegalArgumentException from fromName when no registered AD has the built
        // display name.
        return fromName(adInternalName);
    }

    public static AvailabilityDomain[] getAvailabilityDomains(Realm realm) {
        // Collects the ADs of every region in the realm, in registration order.
        return getExclusiveAdOrPop(realm, true);
    }

    public static AvailabilityDomain[] getPointOfPresences(Realm realm) {
        // Same as above but keeps only POPs, whose slot reports isAd false.
        return getExclusiveAdOrPop(realm, false);
    }

    public static AvailabilityDomain[] getAvailabilityDomains(Region region) {
        return getExclusiveAdOrPop(region, true);
    }

    public static AvailabilityDomain[] getPointOfPresences(Region region) {
        return getExclusiveAdOrPop(region, false);
    }

    /**
     * Filters a fresh values() snapshot by slot kind and region; NO_AD drops out because
     * region.equals(null) is false. The result keeps registration order and is an empty array when
     * nothing matches.
     */
    private static AvailabilityDomain[] getExclusiveAdOrPop(Region region, boolean isAd) {
        return Arrays.stream(AvailabilityDomain.values())
                .filter(ad -> ad.isAvailabilityDomain() == isAd && region.equals(ad.getRegion()))
                .toArray(AvailabilityDomain[]::new);
    }

    private static AvailabilityDomain[] getExclusiveAdOrPop(Realm realm, boolean isAd) {
        // The explicit null check removes NO_AD before getRealm() would be called on its null
        // region.
        return Arrays.stream(AvailabilityDomain.values())
                .filter(ad -> ad.isAvailabilityDomain() == isAd && ad.getRegion() != null && realm.equals(ad.getRegion().getRealm()))
                .toArray(AvailabilityDomain[]::new);
    }

    /**
     * Register all the static availability domain fields defined in this class into the internal data structures. An
     * exception is thrown on duplicates.
     *
     * <p>This does not need to be used in release code. A static block will call this method anyway. But the test code
     * may clear the enums to test the lookup functions.
     */
    static void registerConstants() {
        // Reads every declared field whose type is exactly this class; the field order comes from
        // getDeclaredFields, which the JDK does not promise to be declaration order, and that
        // order becomes the registration order.
        for (Field field : AvailabilityDomain.class.getDeclaredFields()) {
            if (field.getType() == AvailabilityDomain.class) {
                try {
                    // These fields are static, so get(null) reads them, and private fields are
                    // readable because the call runs inside the declaring class.
                    AvailabilityDomain newAd = (AvailabilityDomain) field.get(null);

                    // Requires each constant's enumName to equal its field name, so
                    // valueOf(name()), readResolve and the JSON deserializer all land on the same
                    // field.
                    if (!newAd.enumName.equals(field.getName())) {
                        throw new IllegalStateException("field name does not match enum name");
                    }

                    // Any duplicate reported by register stops the loop and, during static
                    // initialization, makes loading the class fail.
                    register(newAd);
                } catch (IllegalAccessException exc) {
                    throw new IllegalStateException("unexpected failure to dynamically register regions", exc);
                }
            }
        }
    }

    /**
     * Register a single new availability domain.
     *
     * @param newAd the new availability domain
     */
    static void register(AvailabilityDomain newAd) {
        // Checks run in this order: constant name, refused id codes, display name, then id code;
        // the constant-name map is written last, so valueOf and values() only see an AD whose name
        // and code were accepted.
        if (AD_BY_ENUM_NAME.containsKey(newAd.enumName)) {
            throw new IllegalStateException(
                    String.format("an availability-domain with the name '%s' is already registered", newAd.enumName));
        }

        if (REMAPPED_ID_CODES.containsKey(newAd.getIdCode())) {
            throw new IllegalStateException("Not allowed to use blacklisted id code: " + newAd.getIdCode());
        }

        // put both inserts and detects a clash: when this throws, the newer AD has already
        // replaced the older one in this map, and for a duplicate id code the display-name entry
        // also stays behind.
        if (null != NAME_TO_AD_MAP.put(newAd.getName(), newAd)) {
            throw new IllegalStateException("Multiple ADs detected with the same name: " + newAd.getName());
        }

        if (null != ID_CODE_TO_AD.put(newAd.getIdCode(), newAd)) {
            throw new IllegalStateException("Multiple ADs detected with the same id code: " + newAd.getIdCode());
        }

        AD_BY_ENUM_NAME.put(newAd.enumName, newAd);
    }

    @VisibleForTesting
    static void clear() {
        // Empties the three lookup maps but leaves REMAPPED_ID_CODES and the constants themselves
        // untouched; registerConstants can then refill them, while calling it again without
        // clear() fails on the first duplicate name.
        AD_BY_ENUM_NAME.clear();
        NAME_TO_AD_MAP.clear();
        ID_CODE_TO_AD.clear();
    }

    /**
     * @return an array of availability domains, in registration order
     */
    public static AvailabilityDomain[] values() {
        // Builds a new array on each call, so callers may change it without affecting the
        // registry.
        return AD_BY_ENUM_NAME.values().toArray(new AvailabilityDomain[0]).clone();
    }

    /**
     * Get the AvailabilityDomain instance by name (the .enum name, not getName()).
     *
     * @throws IllegalArgumentException if an AvailabilityDomain by the given name is not registered
     */
    public static AvailabilityDomain valueOf(String name) {
        // Exact, case-sensitive match on the constant name such as "SEA_AD_1"; display names from
        // getName() are not accepted here.
        AvailabilityDomain ad = AD_BY_ENUM_NAME.get(name);
        if (ad == null) {
            throw new IllegalArgumentException("No AvailabilityDomain by the name " + name + " found");
        }
        return ad;
    }

    public Region getRegion() {
        return region;
    }

    public String getIdCode() {
        return idCode;
    }

    AdOrPop getAdOrPop() {
        return adOrPop;
    }

    /**
     * Returns the bootstrap footprint of this AD.
     */
    public String getBootstrapFootprint() {
        return bootstrapFootprint;
    }

    @VisibleForTesting
    enum AdOrPop {

        /**
         * Each slot carries its display suffix, substrate name, 1-based number and whether it is
         * an AD; the test slots share substrate names and numbers with AD_1 to AD_3, but their
         * display suffix is only the digit.
         */
        TEST_AD1("1", "ad1", 1, true),
        TEST_AD2("2", "ad2", 2, true),
        TEST_AD3("3", "ad3", 3, true),
        AD_1("ad-1", "ad1", 1, true),
        AD_2("ad-2", "ad2", 2, true),
        AD_3("ad-3", "ad3", 3, true),
        POP_1("pop-1", "pop1", 1, false),
        POP_2("pop-2", "pop2", 2, false);

        private final String name;
        private final String adNumberName;
        private final int adNumber;
        private final boolean isAd;

        /**
         * Picks the slot from the tail of a display name: after the last "-ad-" it builds "AD_" +
         * rest, after the last "-pop-" "POP_" + rest, otherwise "TEST_AD" + the text after the
         * last "-". So "x-ad-2" gives AD_2, "x-pop-1" POP_1 and "dev-3" TEST_AD3, while a tail
         * such as "-ad-4" makes valueOf throw IllegalArgumentException.
         */
        public static AdOrPop fromName(String name) {
            int pos;
            // pos > 0 means a name that begins with "-ad-" skips this branch and falls through to
            // the later ones.
            if ((pos = name.lastIndexOf("-ad-")) > 0) {
                return AdOrPop.valueOf("AD_" + name.substring(pos + 4));
            } else if ((pos = name.lastIndexOf("-pop-")) > 0) {
                return AdOrPop.valueOf("POP_" + name.substring(pos + 5));
            } else {
                // With no "-" at all, lastIndexOf gives -1 and the whole name is appended after
                // "TEST_AD".
                pos = name.lastIndexOf('-');
                return AdOrPop.valueOf("TEST_AD" + name.substring(pos + 1));
            }
        }

        AdOrPop(String name, String adNumberName, int adNumber, boolean isAd) {
            this.name = name;
            this.adNumberName = adNumberName;
            this.adNumber = adNumber;
            this.isAd = isAd;
        }

        /**
         * @return the name of this AD or POP as appended to the region name (e.g. "ad-1", "pop-1")
         */
        public String getName() {
            return name;
        }

        /**
         * @return the name of the substrate resource for this AD/POP. It usually starts with either "ad" or "pop".
         */
        public String getAdNumberName() {
            return adNumberName;
        }

        /**
         * @return the AD or POP number, starting with 1
         */
        public int getAdNumber() {
            return adNumber;
        }

        public boolean isAd() {
            return isAd;
        }
    }

    public static class Deserializer extends StdDeserializer<AvailabilityDomain> {

        protected Deserializer() {
            // Jackson creates this through the annotation on the class; the handled type passed to
            // the superclass is null.
            this(null);
        }

        protected Deserializer(Class<?> vc) {
            super(vc);
        }

        @Override
        public AvailabilityDomain deserialize(JsonParser jsonParser, DeserializationContext ctx) throws IOException {
            // Normalizes the JSON string into constant-name form: spaces, newlines, carriage
            // returns and tabs removed, "-" and "." turned into "_", then uppercased, so
            // "sea-ad-1" and "SEA_AD_1" both become "SEA_AD_1" before valueOf, which throws
            // IllegalArgumentException for a name that is not registered.
            String value = jsonParser.getValueAsString()
                    .replace(" ", "")
                    .replace("\n", "")
                    .replace("\r", "")
                    .replace("\t", "")
                    .replace('-', '_')
                    .replace('.', '_')
                    .toUpperCase(Locale.getDefault());
            return AvailabilityDomain.valueOf(value);
        }
    }

    public static class Serializer extends StdSerializer<AvailabilityDomain> {

        protected Serializer() {
            // Jackson creates this through the annotation on the class, again passing a null
            // handled type.
            this(null);
        }

        protected Serializer(Class<AvailabilityDomain> t) {
            super(t);
        }

        @Override
        public void serialize(AvailabilityDomain ad, JsonGenerator output, SerializerProvider provider) throws IOException {
            // Writes the constant name, which the deserializer maps back unchanged, so a
            // serialize-then-deserialize round trip returns the same registered instance.
            output.writeString(ad.name());
        }
    }
}
