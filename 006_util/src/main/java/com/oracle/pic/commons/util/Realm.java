/*
 * Defines a fixed set of Realm constants and keeps them in two static registries, one keyed by
 * enum name and one keyed by lowercase display name. Each constant carries domain names,
 * attributes, a console endpoint, marketplace flags, compliance lists and service metadata. Class
 * initialization runs in order: it first builds every constant, then creates the two registries,
 * then a static block registers each Realm-typed field through reflection. Lookups through
 * valueOf, fromName, values and ordinal only succeed once that block has run. Equality, ordering,
 * toString and Jackson JSON all work on the enum name, and Java deserialization swaps each object
 * it reads for the registered instance. Derived getters return domain names with the "oci." prefix
 * added.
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
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSortedMap;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Enumeration that represents the realms that OCI regions operate in.
 */

@JsonSerialize(using = Realm.Serializer.class)
@JsonDeserialize(using = Realm.Deserializer.class)
public final class Realm implements Comparable<Realm>, Serializable {

    // The following realms are used for testing and dev onboarding.

    //DEV Realm used by teams while working on their services
    public static final Realm DEV = new Realm("DEV",
            "dev",
            null,
            null,
            RealmAttributes.builder()
                    .test(true)
                    .firstRegion("dev")
                    .market(MarketRegulationsHelper.TEST_MARKET)
                    .build(),
            "https://cloud.oracle.com",
            "Development",
            false,
            false,
            false,
            Optional.empty(),
            buildServiceMetadata("")
    );

    //Desktop Realm used by teams while working on their services locally
    public static final Realm DESKTOP = new Realm("DESKTOP",
            "desktop",
            null,
            null,
            RealmAttributes.builder()
                    .test(true)
                    .firstRegion(null)
                    .market(MarketRegulationsHelper.TEST_MARKET)
                    .build(),
            "https://cloud.oracle.com",
            "Development",
            false,
            false,
            false,
            Optional.empty(),
            buildServiceMetadata("")
    );

    //Integ-next test Realm
    public static final Realm INTEG_NEXT = new Realm("INTEG_NEXT",
            "integ-next",
            null,
            null,
            RealmAttributes.builder()
                    .test(true)
                    .firstRegion("integ-next")
                    .market(MarketRegulationsHelper.TEST_MARKET)
                    .build(),
            "https://cloud.oracle.com",
            "Development",
            false,
            false,
            false,
            Optional.empty(),
            buildServiceMetadata("")
    );

    //Integ-Stable test Realm
    public static final Realm INTEG_STABLE = new Realm("INTEG_STABLE",
            "integ-stable",
            null,
            null,
            RealmAttributes.builder()
                    .test(true)
                    .firstRegion("integ-stable")
                    .market(MarketRegulationsHelper.TEST_MARKET)
                    .build(),
            "https://cloud.oracle.com",
            "Development",
            false,
            false,
            false,
            Optional.empty(),
            buildServiceMetadata("")
    );

    //REGION1 Realm located in us-seattle-1 region
    public static final Realm REGION1 = new Realm("REGION1",
            "region1",
            ImmutableList.of("oracleiaas.com"),
            ImmutableList.of("oracleiaas.com"),
            RealmAttributes.builder()
                    .test(true)
                    .firstRegion("us-seattle-1")
                    .market(MarketRegulationsHelper.createTestCommercial())
                    .build(),
            "https://console.r1.oracleiaas.com",
            "Development",
            true,
            false,
            false,
            Optional.empty(),
            buildServiceMetadata("")
    );

    //RB1 lab Realm is used for testing
    public static final Realm RB1 = new Realm("RB1",
            "rb1",
            ImmutableList.of("oraclecloudrb1.com"),
            ImmutableList.of("oraclerealmrb1.com"),
            RealmAttributes.builder()
                    .test(true)
                    .firstRegion("sol-saturn-1")
                    .market(MarketRegulationsHelper.createTestCommercial())
                    .build(),
            "https://cloud.oracle.com",
            "Development",
            false,
            true,
            false,
            Optional.empty(),
            buildServiceMetadata("")
    );
    //RB2 lab Realm is used for testing
    public static final Realm RB2 = new Realm("RB2",
            "rb2",
            ImmutableList.of("oraclecloudrb2.com"),
            ImmutableList.of("oraclerealmrb2.com"),
            RealmAttributes.builder()
                    .test(true)
                    .firstRegion("sol-jupiter-1")
                    .market(MarketRegulationsHelper.createTestCommercial())
                    .build(),
            "https://cloud.oracle.com",
            "Development",
            false,
            true,
            false,
            Optional.empty(),
            buildServiceMetadata("")
    );
    //RB3 lab Realm is used for testing
    public static final Realm RB3 = new Realm("RB3",
            "rb3",
            ImmutableList.of("oraclecloudrb3.com"),
            ImmutableList.of("oraclerealmrb3.com"),
            RealmAttributes.builder()
                    .test(true)
                    .firstRegion("sol-mercury-1")
                    .market(MarketRegulationsHelper.createTestCommercial())
                    .build(),
            "https://cloud.oracle.com",
            "Development",
            false,
            true,
            false,
            Optional.empty(),
            buildServiceMetadata("")
    );
    //RB4 lab Realm is used for testing
    public static final Realm RB4 = new Realm("RB4",
            "rb4",
            ImmutableList.of("oraclecloudrb4.com"),
            ImmutableList.of("oraclerealmrb4.com"),
            RealmAttributes.builder()
                    .test(true)
                    .firstRegion("sol-venus-1")
                    .market(MarketRegulationsHelper.createTestCommercial())
                    .build(),
            "https://cloud.oracle.com",
            "Development",
            false,
            true,
            false,
            Optional.empty(),
            buildServiceMetadata("")
    );
    //RB5 lab Realm is used for testing
    public static final Realm RB5 = new Realm("RB5",
            "rb5",
            ImmutableList.of("oraclecloudrb5.com"),
            ImmutableList.of("oraclerealmrb5.com"),
            RealmAttributes.builder()
                    .test(true)
                    .firstRegion("sol-mars-1")
                    .market(MarketRegulationsHelper.createTestCommercial())
                    .build(),
            "https://cloud.oracle.com",
            "Development",
            false,
            true,
            false,
            Optional.empty(),
            buildServiceMetadata("")
    );
    //RB6 lab Realm is used for testing
    public static final Realm RB6 = new Realm("RB6",
            "rb6",
            ImmutableList.of("oraclecloudrb6.com"),
            ImmutableList.of("oraclerealmrb6.com"),
            RealmAttributes.builder()
                    .test(true)
                    .firstRegion("sol-uranus-1")
                    .market(MarketRegulationsHelper.createTestCommercial())
                    .build(),
            "https://cloud.oracle.com",
            "Development",
            false,
            true,
            false,
            Optional.empty(),
            buildServiceMetadata("")
    );
    //RB7 lab Realm is used for testing
    public static final Realm RB7 = new Realm("RB7",
            "rb7",
            ImmutableList.of("oraclecloudrb7.com"),
            ImmutableList.of("oraclerealmrb7.com"),
            RealmAttributes.builder()
                    .test(true)
                    .firstRegion("sol-neptune-1")
                    .market(MarketRegulationsHelper.createTestCommercial())
                    .build(),
            "https://cloud.oracle.com",
            "Development",
            false,
            true,
            false,
            Optional.empty(),
            buildServiceMetadata("")
    );
    //RB8 lab Realm is used for testing
    public static final Realm RB8 = new Realm("RB8",
            "rb8",
            ImmutableList.of("oraclecloudrb8.com"),
            ImmutableList.of("oraclerealmrb8.com"),
            RealmAttributes.builder()
                    .test(true)
                    .firstRegion("sol-pluto-1")
                    .market(MarketRegulationsHelper.createTestCommercial())
                    .build(),
            "https://cloud.oracle.com",
            "Development",
            false,
            true,
            false,
            Optional.empty(),
            buildServiceMetadata("")
    );
    //RB9 lab Realm is used for testing
    public static final Realm RB9 = new Realm("RB9",
            "rb9",
            ImmutableList.of("oraclecloudrb9.com"),
            ImmutableList.of("oraclerealmrb9.com"),
            RealmAttributes.builder()
                    .test(true)
                    .firstRegion("sol-ceres-1")
                    .market(MarketRegulationsHelper.createTestCommercial())
                    .build(),
            "https://cloud.oracle.com",
            "Development",
            false,
            true,
            false,
            Optional.empty(),
            buildServiceMetadata("")
    );

    //RB13 lab Realm is used for testing
    public static final Realm RB13 = new Realm("RB13",
            "rb13",
            ImmutableList.of("oraclecloudrb13.com"),
            ImmutableList.of("oraclerealmrb13.com"),
            RealmAttributes.builder()
                    .disconnected(false)
                    .test(true)
                    .firstRegion("sol-puck-1")
                    .market(MarketRegulationsHelper.createTestCommercial())
                    .build(),
            "https://cloud.oracle.com",
            "Development",
            false,
            true,
            false,
            Optional.of(ImmutableList.of("ISO 9001")),
            buildServiceMetadata("testvibe")
    );

    //RB14 lab Realm is used for testing
    public static final Realm RB14 = new Realm("RB14",
            "rb14",
            ImmutableList.of("oraclecloudrb14.com"),
            ImmutableList.of("oraclerealmrb14.com"),
            RealmAttributes.builder()
                    .disconnected(false)
                    .test(true)
                    .firstRegion("sol-cordelia-1")
                    .market(MarketRegulationsHelper.createTestCommercial())
                    .build(),
            "https://cloud.oracle.com",
            "Development",
            false,
            true,
            false,
            Optional.of(ImmutableList.of("ISO 9001")),
            buildServiceMetadata("testvibe")
    );

    //RB15 lab Realm is used for testing
    public static final Realm RB15 = new Realm("RB15",
            "rb15",
            ImmutableList.of("oraclecloudrb15.com"),
            ImmutableList.of("oraclerealmrb15.com"),
            RealmAttributes.builder()
                    .disconnected(false)
                    .test(true)
                    .firstRegion("sol-umbriel-1")
                    .market(MarketRegulationsHelper.createTestCommercial())
                    .build(),
            "https://cloud.oracle.com",
            "Development",
            false,
            true,
            false,
            Optional.of(ImmutableList.of("ISO 9001")),
            buildServiceMetadata("testvibe")
    );

    //RB16 lab Realm is used for testing
    public static final Realm RB16 = new Realm("RB16",
            "rb16",
            ImmutableList.of("oraclecloudrb16.com"),
            ImmutableList.of("oraclerealmrb16.com"),
            RealmAttributes.builder()
                    .disconnected(false)
                    .test(true)
                    .firstRegion("sol-caliban-1")
                    .market(MarketRegulationsHelper.createTestCommercial())
                    .build(),
            "https://cloud.oracle.com",
            "Development",
            false,
            true,
            false,
            Optional.of(ImmutableList.of("ISO 9001")),
            buildServiceMetadata("testvibe")
    );

    //RB17 lab Realm is used for testing
    public static final Realm RB17 = new Realm("RB17",
            "rb17",
            ImmutableList.of("oraclecloudrb17.com"),
            ImmutableList.of("oraclerealmrb17.com"),
            RealmAttributes.builder()
                    .disconnected(false)
                    .test(true)
                    .firstRegion("sol-oberon-1")
                    .market(MarketRegulationsHelper.createTestCommercial())
                    .build(),
            "https://cloud.oracle.com",
            "Development",
            false,
            true,
            false,
            Optional.of(ImmutableList.of("ISO 9001")),
            buildServiceMetadata("testvibe")
    );

    //OC0 lab realm
    public static final Realm OC0 = new Realm("OC0",
            "oc0",
            ImmutableList.of("oraclecloud0.com"),
            ImmutableList.of("oraclerealm0.com"),
            RealmAttributes.builder()
                    .test(true)
                    .firstRegion("us-scottsdale-1")
                    .market(MarketRegulationsHelper.createDedicated("test"))
                    .build(),
            "https://oc0.cloud.oracle.com",
            "Development",
            true,
            true,
            false,
            Optional.empty(),
            buildServiceMetadata("")
    );

    //OC1 physical realm
    public static final Realm OC1 = new Realm("OC1",
            "oc1",
            ImmutableList.of("oraclecloud.com"),
            ImmutableList.of("oracleiaas.com"),
            RealmAttributes.builder()
                    .disconnected(false)
                    .firstRegion("us-phoenix-1")
                    .secondRegion("us-ashburn-1")
                    .market(MarketRegulationsHelper.createCommercial("commercial"))
                    .build(),
            "https://cloud.oracle.com",
            "Commercial",
            true,
            false,
            false,
            Optional.of(ImmutableList.of("SOC 1",
                    "SOC 2",
                    "HIPAA",
                    "C5",
                    "CSA STAR Attestation",
                    "CSA STAR Certification",
                    "PCI-DSS",
                    "HDS",
                    "ISO 9001",
                    "ISO 20000-1",
                    "ISO 27001",
                    "ISO 27017",
                    "ISO 27018",
                    "ISO 27701")),
            buildServiceMetadata("US Commercial")
    );

    //OC2 physical realm
    public static final Realm OC2 = new Realm("OC2",
            "oc2",
            ImmutableList.of("oraclegovcloud.com"),
            ImmutableList.of("oraclegoviaas.com"),
            RealmAttributes.builder()
                    .disconnected(false)
                    .firstRegion("us-langley-1")
                    .secondRegion("us-luke-1")
                    .market(MarketRegulationsHelper.createGovernment("us"))
                    .build(),
            "https://oc2.cloud.oracle.com",
            "Government",
            true,
            false,
            false,
            Optional.of(ImmutableList.of("SOC 1",
                    "SOC 2",
                    "HIPAA",
                    "C5",
                    "CSA STAR Attestation",
                    "CSA STAR Certification",
                    "PCI-DSS",
                    "HDS",
                    "FEDRAMP Mod",
                    "FedRAMP High/IL5",
                    "ISO 9001",
                    "ISO 20000-1",
                    "ISO 27001",
                    "ISO 27017",
                    "ISO 27018",
                    "ISO 27701")),
            buildServiceMetadata("US Government")
    );

    //OC3
    public static final Realm OC3 = new Realm("OC3",
            "oc3",
            ImmutableList.of("oraclegovcloud.com"),
            ImmutableList.of("oraclegoviaas.com"),
            RealmAttributes.builder()
                    .disconnected(false)
                    .firstRegion("us-gov-ashburn-1")
                    .secondRegion("us-gov-phoenix-1")
                    .market(MarketRegulationsHelper.createGovernment("us"))
                    .build(),
            "https://oc3.cloud.oracle.com",
            "Government",
            true,
            false,
            false,
            Optional.of(ImmutableList.of("SOC 1",
                    "SOC 2",
                    "HIPAA",
                    "C5",
                    "CSA STAR Attestation",
                    "CSA STAR Certification",
                    "PCI-DSS",
                    "HDS",
                    "FedRAMP High/IL5",
                    "ISO 9001",
                    "ISO 20000-1",
                    "ISO 27001",
                    "ISO 27017",
                    "ISO 27018",
                    "ISO 27701")),
            buildServiceMetadata("US Department of Defense")
    );

    //OC4
    public static final Realm OC4 = new Realm("OC4",
            "oc4",
            ImmutableList.of("oraclegovcloud.uk"),
            ImmutableList.of("oraclegoviaas.uk"),
            RealmAttributes.builder()
                    .disconnected(false)
                    .firstRegion("uk-gov-london-1")
                    .secondRegion("uk-gov-cardiff-1")
                    .market(MarketRegulationsHelper.createGovernment("uk"))
                    .build(),
            "https://console.uk-gov-london-1.oraclegovcloud.uk",
            "Government",
            true,
            false,
            false,
            Optional.of(ImmutableList.of("SOC 1",
                    "SOC 2",
                    "HIPAA",
                    "C5",
                    "CSA STAR Attestation",
                    "CSA STAR Certification",
                    "PCI-DSS",
                    "Cyber Essentials Plus(UK)",
                    "ISO 9001",
                    "ISO 20000-1",
                    "ISO 27001",
                    "ISO 27017",
                    "ISO 27018",
                    "ISO 27701")),
            buildServiceMetadata("UK Government")
    );

    //OC5
    public static final Realm OC5 = new Realm("OC5",
            "oc5",
            ImmutableList.of("oraclecloud5.com"),
            ImmutableList.of("oraclerealm5.com"),
            RealmAttributes.builder()
                    .test(true)
                    .disconnected(true)
                    .firstRegion("us-tacoma-1")
                    .market(MarketRegulationsHelper.createCommercial("test-disconnected"))
                    .build(),
            "https://console.us-tacoma-1.oraclecloud5.com",
            "Development",
            true,
            false,
            false,
            Optional.of(ImmutableList.of("SOC 1",
                    "SOC 2",
                    "FedRAMP High/IL5",
                    "ICD 503",
                    "PCI-DSS",
                    "HIPAA",
                    "IRAP",
                    "Cyber Essentials Plus(UK)",
                    "HDS",
                    "ISO 9001",
                    "ISO 27001",
                    "ISO 27017",
                    "ISO 27018",
                    "ISO 20000-1",
                    "ISO 27701",
                    "C5",
                    "CSA STAR Attestation",
                    "CSA STAR Certification")),
            buildServiceMetadata("US Government Classified Test")
    );

    //OC6
    public static final Realm OC6 = new Realm("OC6",
            "oc6",
            ImmutableList.of("oraclecloud.ic.gov"),
            ImmutableList.of("oraclerealm.ic.gov"),
            RealmAttributes.builder()
                    .disconnected(true)
                    .firstRegion("us-gov-fortworth-1")
                    .secondRegion("us-gov-sterling-2")
                    .market(MarketRegulationsHelper.createGovernment("us"))
                    .build(),
            "https://console.us-gov-fortworth-1.oraclecloud.ic.gov",
            "ONSR",
            true,
            false,
            false,
            Optional.of(ImmutableList.of("ICD 503",
                    "FedRAMP High/IL5")),
            buildServiceMetadata("US Government Secret ONSR")
    );

    //OC7
    public static final Realm OC7 = new Realm("OC7",
            "oc7",
            ImmutableList.of("oc.ic.gov"),
            ImmutableList.of("oci.ic.gov"),
            RealmAttributes.builder()
                    .disconnected(true)
                    .firstRegion("us-gov-sterling-1")
                    .secondRegion("us-gov-fortworth-2")
                    .market(MarketRegulationsHelper.createGovernment("us"))
                    .build(),
            "https://console.us-gov-sterling-1.oc.ic.gov",
            "ONSR",
            true,
            false,
            false,
            Optional.of(ImmutableList.of("ICD 503",
                    "FedRAMP High/IL5")),
            buildServiceMetadata("US Government Top Secret ONSR")
    );

    //OC8 Japan
    public static final Realm OC8 = new Realm("OC8",
            "oc8",
            ImmutableList.of("oraclecloud8.com"),
            ImmutableList.of("oraclerealm8.com"),
            RealmAttributes.builder()
                    .disconnected(false)
                    .firstRegion("ap-chiyoda-1")
                    .secondRegion("ap-ibaraki-1")
                    .market(MarketRegulationsHelper.createDedicated("nri"))
                    .build(),
            "https://oc8.cloud.oracle.com",
            "Dedicated",
            true,
            false,
            false,
            Optional.of(ImmutableList.of("SOC 1",
                    "SOC 2",
                    "PCI-DSS",
                    "HIPAA",
                    "ISMAP",
                    "ISO 27001",
                    "ISO 27017",
                    "ISO 27018")),
            buildServiceMetadata("Japan Commercial")
    );

    //OC9 Oman
    public static final Realm OC9 = new Realm("OC9",
            "oc9",
            ImmutableList.of("oraclecloud9.com"),
            ImmutableList.of("oraclerealm9.com"),
            RealmAttributes.builder()
                    .disconnected(false)
                    .firstRegion("me-dcc-muscat-1")
                    .market(MarketRegulationsHelper.createDedicated("oman"))
                    .build(),
            "https://oc9.cloud.oracle.com",
            "Dedicated",
            true,
            false,
            false,
            Optional.of(ImmutableList.of("SOC 1",
                    "SOC 2",
                    "PCI-DSS",
                    "HIPAA",
                    "ISO 27001",
                    "ISO 27017",
                    "ISO 27018")),
            buildServiceMetadata("Oman Commercial")
    );

    //OC10 Australia Canberra
    public static final Realm OC10 = new Realm("OC10",
            "oc10",
            ImmutableList.of("oraclecloud10.com"),
            ImmutableList.of("oraclerealm10.com"),
            RealmAttributes.builder()
                    .disconnected(false)
                    .firstRegion("ap-dcc-canberra-1")
                    .market(MarketRegulationsHelper.createDedicated("canberra"))
                    .build(),
            "https://oc10.cloud.oracle.com",
            "Dedicated",
            true,
            false,
            false,
            Optional.of(ImmutableList.of("SOC 1",
                    "SOC 2",
                    "PCI-DSS",
                    "HIPAA",
                    "IRAP",
                    "ISO 27001",
                    "ISO 27017",
                    "ISO 27018")),
            buildServiceMetadata("Australia Commercial")
    );

    //OC11 smil
    public static final Realm OC11 = new Realm("OC11",
            "oc11",
            ImmutableList.of("oraclecloud.smil.mil"),
            ImmutableList.of("oraclerealm.smil.mil"),
            RealmAttributes.builder()
                    .disconnected(true)
                    .firstRegion("us-gov-fortworth-3")
                    .secondRegion("us-gov-sterling-3")
                    .market(MarketRegulationsHelper.createGovernment("us"))
                    .build(),
            "https://console.us-gov-sterling-3.oraclecloud.smil.mil",
            "ONSR",
            true,
            false,
            false,
            Optional.of(ImmutableList.of("ICD 503",
                    "FedRAMP High/IL5")),
            buildServiceMetadata("US Government Secret")
    );

    //OC12
    public static final Realm OC12 = new Realm("OC12",
            "oc12",
            ImmutableList.of("oracledodcloud.ic.gov"),
            ImmutableList.of("oracledodrealm.ic.gov"),
            RealmAttributes.builder()
                    .disconnected(true)
                    .firstRegion("us-gov-phoenix-2")
                    .secondRegion("us-gov-ashburn-2")
                    .market(MarketRegulationsHelper.createGovernment("us"))
                    .build(),
            "https://console.us-gov-phoenix-2.oracledodcloud.ic.gov",
            "ONSR",
            true,
            false,
            false,
            Optional.of(ImmutableList.of("ICD 503",
                    "FedRAMP High/IL5")),
            buildServiceMetadata("US Government Top Secret")
    );

    //OC13 Saudi Arabia NEOM
    public static final Realm OC13 = new Realm("OC13",
            "oc13",
            ImmutableList.of("oraclecloud13.com"),
            ImmutableList.of("oraclerealm13.com"),
            RealmAttributes.builder()
                    .disconnected(false)
                    .firstRegion("me-dcc-neom-1")
                    .market(MarketRegulationsHelper.createDedicated("neomdrcc"))
                    .build(),
            "https://oc13.cloud.oracle.com",
            "Dedicated",
            true,
            false,
            false,
            Optional.of(ImmutableList.of("SOC 1",
                    "SOC 2",
                    "PCI-DSS",
                    "HIPAA",
                    "ISO 27001",
                    "ISO 27017",
                    "ISO 27018")),
            buildServiceMetadata("Saudi Arabia Commercial")
    );

    //OC14 Italy Milan
    public static final Realm OC14 = new Realm("OC14",
            "oc14",
            ImmutableList.of("oraclecloud14.com"),
            ImmutableList.of("oraclerealm14.com"),
            RealmAttributes.builder()
                    .disconnected(false)
                    .firstRegion("eu-dcc-milan-1")
                    .secondRegion("eu-dcc-dublin-1")
                    .market(MarketRegulationsHelper.createDedicated("vodafone"))
                    .build(),
            "https://oc14.cloud.oracle.com",
            "Dedicated",
            true,
            false,
            false,
            Optional.of(ImmutableList.of("SOC 1",
                    "SOC 2",
                    "PCI-DSS",
                    "HIPAA",
                    "ISO 27001",
                    "ISO 27017",
                    "ISO 27018")),
            buildServiceMetadata("Italy Commercial")
    );

    //OC15 Bangladesh Gazipur
    public static final Realm OC15 = new Realm("OC15",
            "oc15",
            ImmutableList.of("oraclecloud15.com"),
            ImmutableList.of("oraclerealm15.com"),
            RealmAttributes.builder()
                    .disconnected(false)
                    .test(false)
                    .firstRegion("ap-dcc-gazipur-1")
                    .market(MarketRegulationsHelper.createDedicated("BDCCL"))
                    .build(),
            "https://oc15.cloud.oracle.com",
            "Dedicated",
            true,
            false,
            false,
            Optional.of(ImmutableList.of("SOC 1",
                    "SOC 2",
                    "PCI-DSS",
                    "HIPAA",
                    "ISO 27001",
                    "ISO 27017",
                    "ISO 27018")),
            buildServiceMetadata("Bangladesh Commercial")
    );

    //OC16 UScommercial lab
    public static final Realm OC16 = new Realm("OC16",
            "oc16",
            ImmutableList.of("oraclecloud16.com"),
            ImmutableList.of("oraclerealm16.com"),
            RealmAttributes.builder()
                    .test(true)
                    .firstRegion("us-westjordan-1")
                    .market(MarketRegulationsHelper.createTestCommercial())
                    .build(),
            "https://oc16.cloud.oracle.com",
            "Development",
            true,
            false,
            false,
            Optional.of(ImmutableList.of("SOC 1",
                    "SOC 2",
                    "HIPAA",
                    "C5",
                    "CSA STAR Attestation",
                    "CSA STAR Certification",
                    "PCI-DSS",
                    "HDS",
                    "ISO 9001",
                    "ISO 20000-1",
                    "ISO 27001",
                    "ISO 27017",
                    "ISO 27018",
                    "ISO 27701")),
            buildServiceMetadata("US Dev West Lab Commercial")
    );

    //OC17 dcc lab
    public static final Realm OC17 = new Realm("OC17",
            "oc17",
            ImmutableList.of("oraclecloud17.com"),
            ImmutableList.of("oraclerealm17.com"),
            RealmAttributes.builder()
                    .test(true)
                    .firstRegion("us-dcc-phoenix-1")
                    .secondRegion("us-dcc-phoenix-2")
                    .market(MarketRegulationsHelper.createTestDedicated())
                    .build(),
            "https://oc17.cloud.oracle.com",
            "Development",
            true,
            false,
            false,
            Optional.of(ImmutableList.of("SOC 1",
                    "SOC 2",
                    "PCI-DSS",
                    "HIPAA",
                    "ISO 27001",
                    "ISO 27017",
                    "ISO 27018")),
            buildServiceMetadata("US Dev West Lab Dedicated")
    );

    //OC18 dcc lab
    public static final Realm OC18 = new Realm("OC18",
            "oc18",
            ImmutableList.of("oraclecloud18.com"),
            ImmutableList.of("oraclerealm18.com"),
            RealmAttributes.builder()
                    .test(true)
                    .firstRegion("us-dcc-phoenix-3")
                    .market(MarketRegulationsHelper.createTestDedicated())
                    .build(),
            "https://oc18.cloud.oracle.com",
            "Development",
            true,
            false,
            false,
            Optional.empty(),
            buildServiceMetadata("US Dev West Lab Dedicated 2")
    );

    //OC19 EU sovereign
    public static final Realm OC19 = new Realm("OC19",
            "oc19",
            ImmutableList.of("oraclecloud.eu"),
            ImmutableList.of("oraclerealm.eu"),
            RealmAttributes.builder()
                    .disconnected(false)
                    .test(false)
                    .firstRegion("eu-madrid-2")
                    .secondRegion("eu-frankfurt-2")
                    .market(MarketRegulationsHelper.createCommercial("EU Sovereign Commercial"))
                    .build(),
            "https://cloud.oracle.eu",
            "Commercial",
            true,
            false,
            true,
            Optional.of(ImmutableList.of("C5",
                    "CSA STAR Attestation",
                    "CSA STAR Certification",
                    "ENS High(EU)",
                    "HDS",
                    "HIPAA",
                    "HITRUST",
                    "ISO 27001",
                    "ISO 27017",
                    "ISO 27018",
                    "ISO 27701",
                    "ISO 9001",
                    "PCI-DSS",
                    "SOC 1",
                    "SOC 2",
                    "TISAX(EU)",
                    "ISO 20000-1")),
            buildServiceMetadata("EU Sovereign Commercial")
    );

    //OC20
    public static final Realm OC20 = new Realm("OC20",
            "oc20",
            ImmutableList.of("oraclecloud20.com"),
            ImmutableList.of("oraclerealm20.com"),
            RealmAttributes.builder()
                    .disconnected(false)
                    .test(false)
                    .firstRegion("eu-jovanovac-1")
                    .market(MarketRegulationsHelper.createCommercial("OC20 Commercial"))
                    .build(),
            "https://oc20.cloud.oracle.com",
            "Commercial",
            true,
            false,
            false,
            Optional.of(ImmutableList.of("SOC 1",
                    "SOC 2",
                    "HIPAA",
                    "C5",
                    "CSA STAR Attestation",
                    "CSA STAR Certification",
                    "PCI-DSS",
                    "HDS",
                    "ISO 9001",
                    "ISO 20000-1",
                    "ISO 27001",
                    "ISO 27017",
                    "ISO 27018",
                    "ISO 27701")),
            buildServiceMetadata("OC20 Commercial")
    );

    //OC22
    public static final Realm OC22 = new Realm("OC22",
            "oc22",
            ImmutableList.of("psn-pco.it"),
            ImmutableList.of("psn-pco-realm.it"),
            RealmAttributes.builder()
                    .disconnected(false)
                    .test(false)
                    .firstRegion("eu-dcc-rome-1")
                    .market(MarketRegulationsHelper.createDedicated("Telecom Italia Alloy"))
                    .build(),
            "https://cloud.psn-pco.it",
            "Dedicated",
            true,
            false,
            false,
            Optional.of(ImmutableList.of("SOC 1",
                    "SOC 2",
                    "HIPAA",
                    "C5",
                    "CSA STAR Attestation",
                    "CSA STAR Certification",
                    "PCI-DSS",
                    "HDS",
                    "ISO 9001",
                    "ISO 20000-1",
                    "ISO 27001",
                    "ISO 27017",
                    "ISO 27018",
                    "ISO 27701")),
            buildServiceMetadata("Telecom Italia Alloy")
    );

    //OC24 Switzerland dedicated
    public static final Realm OC24 = new Realm("OC24",
            "oc24",
            ImmutableList.of("oraclecloud24.com"),
            ImmutableList.of("oraclerealm24.com"),
            RealmAttributes.builder()
                    .disconnected(false)
                    .test(false)
                    .firstRegion("eu-dcc-zurich-1")
                    .market(MarketRegulationsHelper.createDedicated("Avaloq Dedicated"))
                    .build(),
            "https://oc24.cloud.oracle.com",
            "Dedicated",
            true,
            false,
            false,
            Optional.of(ImmutableList.of("SOC 1",
                    "SOC 2",
                    "HIPAA",
                    "C5",
                    "CSA STAR Attestation",
                    "CSA STAR Certification",
                    "PCI-DSS",
                    "HDS",
                    "ISO 9001",
                    "ISO 20000-1",
                    "ISO 27001",
                    "ISO 27017",
                    "ISO 27018",
                    "ISO 27701")),
            buildServiceMetadata("Avaloq Dedicated")
    );

    /**
     * Registry keyed by enum name such as "OC1". The LinkedHashMap keeps registration order, which
     * values() and ordinal() expose, and the synchronized wrapper makes each single map call
     * atomic. It is declared after all constants, so it is created once they exist and just before
     * the static block fills it.
     */
    private static final Map<String, Realm> REALM_BY_ENUM_NAME = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Registry keyed by lowercase display name, for example "oc1" or "integ-next", which fromName
     * reads. register uses the value returned by its put to detect a display name that is already
     * taken.
     */
    private static final Map<String, Realm> NAME_TO_REALM = new ConcurrentHashMap<>();
    // region reg_helper
    // region to construct a string of the realm that contains "oci." inside where needed
    public static final String OCI = "oci.";
    // endregion

    // region limits for the realm name
    public static final String VALID_PATTERN = "^[a-z][a-z0-9-_]*[a-z0-9]+$";
    /**
     * Together with VALID_PATTERN this describes realm-name limits: the pattern needs a leading
     * lowercase letter and a trailing lowercase letter or digit, so it needs at least two
     * characters. "oc1" matches, while "a" and "oc-" do not. Both constants are public values
     * only; nothing in this class checks names against them.
     */
    public static final int MAX_LENGTH = 15;
    // end region

    // region attributes of a realm
    private final String enumName;
    /**
     * Lowercased copy of the constructor's name argument. It is the key in NAME_TO_REALM and what
     * getName returns, so two realms whose names differ only by case collide at registration.
     */
    private final String displayName;

    /**
     * First entry of alternativePublicDnsNames, or empty when that list is null or empty. It is
     * transient because Optional is not Serializable. After Java deserialization, readResolve
     * returns the registered instance, which still holds this value.
     */
    private final transient Optional<String> publicDomainName;
    /**
     * Stored as passed, including null for DEV, DESKTOP, INTEG_NEXT and INTEG_STABLE.
     * getAlternativeOciPublicDnsNames turns a null here into a null result.
     */
    private final List<String> alternativePublicDnsNames;
    /**
     * Derived from alternativeIaasDomainNames in the same way as publicDomainName. For OC1 this
     * gives "oracleiaas.com" while the public name is "oraclecloud.com", so the two lists are
     * independent.
     */
    private final transient Optional<String> iaasDomainName;
    /**
     * May be null. Its first entry becomes iaasDomainName, and every entry feeds
     * getAlternativeOciIaasDomainNames.
     */
    private final List<String> alternativeIaasDomainNames;
    /**
     * Transient like the Optional fields; a realm read back through Java deserialization gets it
     * from the registered instance that readResolve returns.
     */
    private final transient RealmAttributes attributes;
    /**
     * Returned unchanged by its getter. Several constants pass the same endpoint, so it does not
     * identify a realm on its own.
     */
    private final String realmConsoleEndpoint;


    //Marketplace related fields
    private final String realmType;
    /**
     * Eighth constructor argument. It is false for DEV, DESKTOP, INTEG_NEXT, INTEG_STABLE and all
     * RB realms, and true for REGION1 and every OC realm declared here.
     */
    private final boolean physicalRealm;
    /**
     * Among the constants here, it is true only for OC0 and the RB realms.
     */
    private final boolean labRealm;
    /**
     * Among the constants here, it is true only for OC19.
     */
    private final boolean sovereignRealm;
    /**
     * An empty Optional for DEV, DESKTOP, INTEG_NEXT, INTEG_STABLE, REGION1, RB1 to RB9, OC0 and
     * OC18. It is transient for the same reason as the Optional domain fields.
     */
    private final transient Optional<List<String>> complianceRegulations;
    /**
     * Built by buildServiceMetadata for every constant here, so each holds one "marketplace" entry
     * with a single "ppMarketName" key. Unlike the Optional fields it is not marked transient.
     */
    private final Map<String, Map<String, String>> serviceMetadata;
    // endregion

    // registers all realm constants declared in this class
    static {
        // Java runs static initializers in textual order, so this block runs after every constant
        // and both registries exist. A Realm constant declared below this block would still be
        // null when registerConstants reads it, and reading its enumName would throw
        // NullPointerException.
        registerConstants();
    }

    //registers every Realm field declared in this class; each field name must match its enum name
    static void registerConstants() {
        // Picks fields whose declared type is exactly Realm, so the maps, strings and other fields
        // are skipped. Registration order, and therefore values() and ordinal(), follows the order
        // in which reflection lists the fields. Calling this again without clear() fails on the
        // first duplicate enum name.
        Arrays.stream(Realm.class.getDeclaredFields())
                .filter(field -> field.getType() == Realm.class)
                .forEach(field -> {
                    // Field.get declares IllegalAccessException. Any exception here escapes the
                    // static initializer, so loading the class itself fails.
                    try {
                        // A null receiver is enough because every Realm field here is static.
                        Realm newRealm = (Realm) field.get(null);
                        // Ties the Java field name to the enumName string. A field OC1 built with
                        // the enum name "OC01" fails here, which keeps valueOf(fieldName)
                        // returning that field's object.
                        if (!newRealm.enumName.equals(field.getName())) {
                            throw new IllegalStateException("field name does not match enum name");
                        }

                        register(newRealm);
                    } catch (IllegalAccessException exc) {
                        throw new IllegalStateException("unexpected failure to dynamically register regions", exc);
                    }
                });
    }

    //the first alternative names become the primary public and IaaS domain names
    Realm(
            final String enumName,
            final String name,
            final List<String> alternativePublicDnsNames,
            final List<String> alternativeIaasDomainNames,
            final RealmAttributes attributes,
            final String realmConsoleEndpoint,
            final String realmType,
            final boolean physicalRealm,
            final boolean labRealm,
            final boolean sovereignRealm,
            final Optional<List<String>> complianceRegulations,
            final Map<String, Map<String, String>> serviceMetadata
    ) {
        this.enumName = enumName;
        this.displayName = name.toLowerCase(Locale.ENGLISH);
        // For OC1, the list ["oraclecloud.com"] gives Optional.of("oraclecloud.com"). For DEV, the
        // null list gives Optional.empty(), and a list whose first entry is null also gives empty.
        this.publicDomainName = alternativePublicDnsNames != null && !alternativePublicDnsNames.isEmpty() ?
                Optional.ofNullable(alternativePublicDnsNames.get(0)) : Optional.ofNullable(null);
        // The list reference is kept as given, and the constants pass ImmutableList instances.
        this.alternativePublicDnsNames = alternativePublicDnsNames;
        this.iaasDomainName = alternativeIaasDomainNames != null && !alternativeIaasDomainNames.isEmpty() ?
                Optional.ofNullable(alternativeIaasDomainNames.get(0)) : Optional.ofNullable(null);
        this.alternativeIaasDomainNames = alternativeIaasDomainNames;
        this.attributes = attributes;
        this.realmConsoleEndpoint = realmConsoleEndpoint;
        this.realmType = realmType;
        this.physicalRealm = physicalRealm;
        this.labRealm = labRealm;
        this.sovereignRealm = sovereignRealm;
        this.complianceRegulations = complianceRegulations;
        this.serviceMetadata = serviceMetadata;
    }

    /**
     * Registers a Realm in the Realm's registry. Throws an exception if a realm with the same enum name
     * or the same display name is already registered.
     *
     * @param newRealm the realm to register
     */
    static void register(Realm newRealm) {
        // The enum-name check only reads, so a duplicate enum name leaves both maps unchanged.
        if (REALM_BY_ENUM_NAME.containsKey(newRealm.enumName)) {
            throw new IllegalStateException(
                    String.format("a realm with the enum name '%s' is already registered", newRealm.enumName));
        }
        // put both inserts the entry and returns any previous one. When the display name was
        // already taken, the new realm has already replaced the old one in NAME_TO_REALM by the
        // time the exception is thrown, and REALM_BY_ENUM_NAME never gets the new entry.
        if (null != NAME_TO_REALM.put(newRealm.getName(), newRealm)) {
            throw new IllegalStateException("Multiple Realms detected with the same name: " + newRealm.getName());
        }
        // Added last, so a realm reaches values(), valueOf and ordinal only after both checks
        // pass.
        REALM_BY_ENUM_NAME.put(newRealm.enumName, newRealm);
    }

    /**
     * Empties both registries. Until registerConstants runs again, valueOf, fromName, ordinal,
     * readResolve and the JSON Deserializer throw for every realm, and values() returns an empty
     * array.
     */
    @VisibleForTesting
    static void clear() {
        REALM_BY_ENUM_NAME.clear();
        NAME_TO_REALM.clear();
    }

    /**
     * Provides an array of {@link Realm}s
     *
     * @return a new copy of {@link Realm}s that exist
     */
    public static Realm[] values() {
        // The array follows registration order. Because a copy is returned, callers that write
        // into it do not change the registry.
        return REALM_BY_ENUM_NAME.values().toArray(new Realm[0]).clone();
    }

    /**
     * Provides a {@link Realm} for a specific enumName.
     * Will only return the realms that have been registered.
     *
     * @param name can be "OC1" or any registered {@link Realm}
     * @return realm instance for the given input, fails if unrecognized
     */
    public static Realm valueOf(String name) {
        // Exact, case-sensitive lookup by enum name: "OC1" succeeds, while "oc1" and "integ-next"
        // throw, so use fromName for display names. A null name also ends in this
        // IllegalArgumentException.
        Realm realm = REALM_BY_ENUM_NAME.get(name);
        if (realm == null) {
            throw new IllegalArgumentException(
                    "No Realm by the name " + name + " found");
        }
        return realm;
    }

    /**
     * Provides a {@link Realm} for a given display name, fails if unrecognized.
     *
     * @param name display name of the realm
     * @return realm instance for the given input
     */
    public static Realm fromName(String name) {
        // The input is lowercased with the same locale as the constructor, so "OC1", "Oc1" and
        // "oc1" all return OC1. Hyphens are kept, so "INTEG-NEXT" works but "INTEG_NEXT" does not.
        // A null name throws NullPointerException before the lookup.
        Realm realm = NAME_TO_REALM.get(name.toLowerCase(Locale.ENGLISH));
        if (realm == null) {
            throw new IllegalArgumentException(
                    String.format("Realm name %s is not valid", name));
        }
        return realm;
    }

    /**
     * Returns the lowercase display name, the form fromName accepts. This differs from name() and
     * toString(), which give the enum name.
     */
    public String getName() {
        return displayName;
    }

    /**
     * Returns the enum name such as "OC1", the form valueOf and the JSON Serializer use.
     */
    @Deprecated
    public String name() {
        return enumName;
    }

    /**
     * Finds the position by walking the registry's keys in registration order, so the cost grows
     * with the number of earlier realms. The result changes if registration order changes. If
     * reflection lists fields in declaration order, DEV gets 0 and DESKTOP gets 1.
     */
    @Deprecated
    public int ordinal() {
        int i = 0;
        for (String enumName : REALM_BY_ENUM_NAME.keySet()) {
            if (this.enumName.equals(enumName)) {
                return i;
            }
            i++;
        }
        // Reached for a realm that is not in the registry, for example after clear(), or for an
        // instance built with the package-private constructor but never registered.
        throw new IllegalStateException("region is not registered");
    }

    /**
     * Hashes only the enum name, consistent with equals, so two instances with the same enum name
     * act as the same map key even if their other fields differ.
     */
    @Override
    public int hashCode() {
        return enumName.hashCode();
    }

    /**
     * instanceof rejects null and non-Realm objects, so both give false. Other fields are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Realm) {
            return this.enumName.equals(((Realm) obj).enumName);
        }
        return false;
    }

    /**
     * Plain string order on enum names, not registration order. "OC10" sorts before "OC2" because
     * '1' precedes '2', and "DEV" sorts before "OC0".
     */
    @Override
    public int compareTo(Realm other) {
        return this.enumName.compareTo(other.enumName);
    }

    /**
     * Same value as name(), so logs and string concatenation show "OC1" rather than "oc1".
     */
    @Override
    public String toString() {
        return this.enumName;
    }

    /**
     * Java deserialization uses the returned object instead of the one it read, so each realm
     * stays its single registered instance and the transient fields come back filled. If the enum
     * name is not registered in the reading JVM, deserialization fails with the
     * IllegalArgumentException from valueOf.
     */
    private Object readResolve() {
        return Realm.valueOf(this.enumName);
    }

    /**
     * Builds a new list on each call by prefixing every IaaS domain with OCI, so OC1 gives
     * ["oci.oracleiaas.com"]. A null source list gives null rather than an empty list, so callers
     * must check for null.
     */
    public List<String> getAlternativeOciIaasDomainNames() {
        return Optional.ofNullable(getAlternativeIaasDomainNames())
                .map(r -> r.stream().map(dn -> OCI + dn).collect(Collectors.toList()))
                .orElse(null);
    }

    /**
     * Same prefixing for public DNS names: RB1 gives ["oci.oraclecloudrb1.com"], and DEV gives
     * null.
     */
    public List<String> getAlternativeOciPublicDnsNames() {
        return Optional.ofNullable(getAlternativePublicDnsNames())
                .map(r -> r.stream().map(dn -> OCI + dn).collect(Collectors.toList()))
                .orElse(null);
    }

    /**
     * Maps the Optional, so an empty domain stays empty. OC1 gives "oci.oraclecloud.com", and DEV
     * gives Optional.empty().
     */
    public Optional<String> getOciPublicDomainName() {
        return getPublicDomainName()
                .map(x -> OCI + x);
    }

    /**
     * OC2 gives "oci.oraclegoviaas.com", REGION1 gives "oci.oracleiaas.com", and DESKTOP gives
     * Optional.empty().
     */
    public Optional<String> getOciIaasDomainName() {
        return getIaasDomainName()
                .map(x -> OCI + x);
    }

    /**
     * Called from the constant initializers above, before the registries exist; this works because
     * it reads no static state. Both map levels are immutable sorted maps. For OC1, "US
     * Commercial" yields {marketplace={ppMarketName=US Commercial}}, and the dev and test realms
     * pass an empty market name.
     */
    static private Map<String, Map<String, String>> buildServiceMetadata(String marketPlaceMarketName) {
        return ImmutableSortedMap.of("marketplace", ImmutableSortedMap.of("ppMarketName", marketPlaceMarketName));
    }

    /**
     * Set once in the constructor from the first public DNS name. For constructed realms it is an
     * Optional, possibly empty, never null.
     */
    public Optional<String> getPublicDomainName() {
        return publicDomainName;
    }


    /**
     * Returns the stored reference: an immutable list or null for the constants here.
     */
    public List<String> getAlternativePublicDnsNames() {
        return alternativePublicDnsNames;
    }

    /**
     * Empty when no IaaS domain list was given, as for DEV, DESKTOP, INTEG_NEXT and INTEG_STABLE.
     */
    public Optional<String> getIaasDomainName() {
        return iaasDomainName;
    }

    public List<String> getAlternativeIaasDomainNames() {
        return alternativeIaasDomainNames;
    }

    public RealmAttributes getAttributes() {
        return attributes;
    }

    public String getRealmConsoleEndpoint() {
        return realmConsoleEndpoint;
    }

    /**
     * For the constants here, one of "Development", "Commercial", "Government", "ONSR" or
     * "Dedicated".
     */
    public String getRealmType() {
        return realmType;
    }

    public boolean isPhysicalRealm() {
        return physicalRealm;
    }

    public boolean isLabRealm() {
        return labRealm;
    }

    public boolean isSovereignRealm() {
        return sovereignRealm;
    }

    /**
     * An empty Optional, not null, marks a realm with no listed regulations. The list inside is
     * the immutable list given at construction.
     */
    public Optional<List<String>> getComplianceRegulations() {
        return complianceRegulations;
    }

    /**
     * Returns the same nested map on every call. For the constants here both levels are immutable
     * sorted maps, so callers cannot change them.
     */
    public Map<String, Map<String, String>> getServiceMetadata() {
        return serviceMetadata;
    }

    public static class Deserializer extends StdDeserializer<Realm> {

        /**
         * Passes a null value class to the base class; deserialize does not read it.
         */
        protected Deserializer() {
            this(null);
        }

        protected Deserializer(Class<?> vc) {
            super(vc);
        }

        @Override
        public Realm deserialize(JsonParser jsonParser,
                                 DeserializationContext ctx) throws IOException {
            // Strips spaces, newlines, carriage returns and tabs, turns '-' and '.' into '_', then
            // uppercases. So "integ-next" becomes "INTEG_NEXT", " oc1\n" becomes "OC1", and
            // "integ.stable" becomes "INTEG_STABLE". When the current token has no string value,
            // getValueAsString returns null and the first replace throws NullPointerException.
            String value = jsonParser.getValueAsString()
                    .replace(" ", "")
                    .replace("\n", "")
                    .replace("\r", "")
                    .replace("\t", "")
                    .replace('-', '_')
                    .replace('.', '_')
                    .toUpperCase(Locale.ENGLISH);
            // An unknown name surfaces as the IllegalArgumentException from valueOf.
            return Realm.valueOf(value);
        }
    }

    /**
     * Writes the enum name as a JSON string, so OC1 becomes "OC1". The Deserializer maps that
     * straight back through valueOf, so the two round-trip.
     */
    public static class Serializer extends StdSerializer<Realm> {

        protected Serializer() {
            this(null);
        }

        /**
         * Passes the handled type, or null from the no-argument constructor, to the base class;
         * serialize uses only its own arguments.
         */
        protected Serializer(Class<Realm> t) {
            super(t);
        }

        @Override
        public void serialize(Realm realm, JsonGenerator output, SerializerProvider provider)
                throws IOException {

            // Uses name() rather than getName(), so the output is the uppercase enum form, not the
            // lowercase display name.
            output.writeString(realm.name());
        }
    }

}
