package com.oracle.pic.commons.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * A realm is a separated namespace. Each realm may have a public domain name and an IaaS domain name.
 * <p>
 * Realm names are restricted to a maximum length of 15.
 */
public enum Realm {
    // The domain names do not exist for these realms.
    DEV("dev", null, null),
    DESKTOP("desktop", null, null),

    // The domain names do not exist for this realm.
    INTEG_NEXT("integ-next", null, null),

    // The domain names do not exist for this realm.
    INTEG_STABLE("integ-stable", null, null),

    /**
     * REGION1 has no public domain. PublicSdkRegionRegistrar registers it separately with
     * "oracleiaas.com".
     */
    REGION1("region1", null, "oracleiaas.com"),

    // The domain names do not exist for this realm.
    OC0("oc0", null, null),

    OC1("oc1", "oraclecloud.com", "oracleiaas.com"),

    /**
     * Domain names may repeat across realms. Only realm names are checked for uniqueness.
     */
    OC2("oc2", "oraclegovcloud.com", "oraclegoviaas.com"),

    OC3("oc3", "oraclegovcloud.com", "oraclegoviaas.com"),

    OC4("oc4", "oraclegovcloud.uk", "oraclegoviaas.uk"),

    OC5("oc5", "oracleonsrcloud.com", "oracleonsriaas.com"),

    OC6("oc6", "oraclensrcloud.com", "oraclensriaas.com"),

    OC7("oc7", "oraclensrcloud.com", "oraclensriaas.com"),

    OC8("oc8", "oraclecloud8.com", "oraclerealm8.com");

    private static final Map<String, Realm> nameToRealm;

    private final String name;
    private final Optional<String> publicDomainName;
    private final Optional<String> iaasDomainName;

    static {
        // A duplicate name throws during class initialization, which makes Realm unusable.
        final Map<String, Realm> tempNameMap = new HashMap<>();
        for (Realm realm : values()) {
            if (null != tempNameMap.put(realm.getName(), realm)) {
                throw new IllegalStateException("Multiple Realms detected with the same name: " + realm.getName());
            }
        }
        nameToRealm = Collections.unmodifiableMap(tempNameMap);
    }

    Realm(String name, String publicDomainName, String iaasDomainName) {
        // Names are stored lower-cased so that fromName can match regardless of case.
        this.name = name.toLowerCase();
        this.publicDomainName = Optional.ofNullable(publicDomainName);
        this.iaasDomainName = Optional.ofNullable(iaasDomainName);
    }

    /**
     * A null name throws NullPointerException from toLowerCase. An unknown name throws
     * IllegalArgumentException.
     */
    public static Realm fromName(String name) {
        final Realm r = nameToRealm.get(name.toLowerCase());

        if (r == null) {
            throw new IllegalArgumentException(String.format("Realm name %s is not valid", name));
        }

        return r;
    }

    public String getName() {
        return name;
    }

    public Optional<String> getPublicDomainName() {
        return publicDomainName;
    }

    public Optional<String> getIaasDomainName() {
        return iaasDomainName;
    }

    /**
     * If the format of the name of the realms changes, please also update the size values
     */
    public static final String VALID_PATTERN = "^[a-z][a-z0-9-_]*[a-z0-9]+$";
    /**
     * Neither the limit nor VALID_PATTERN is enforced in this enum. The pattern needs at least two
     * characters, starting with a letter and ending with a letter or digit.
     */
    public static final int MAX_LENGTH = 15;
}
