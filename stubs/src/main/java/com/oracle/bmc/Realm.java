// Stand-in for the cloud SDK 1.x com.oracle.bmc.Realm: registry of realms and their second-level domain.
package com.oracle.bmc;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Realm {
    private static final Map<String, Realm> REALMS = new LinkedHashMap<>();

    public static final Realm OC1 = register("oc1", "oraclecloud.com");
    public static final Realm OC2 = register("oc2", "oraclegovcloud.com");
    public static final Realm OC3 = register("oc3", "oraclegovcloud.com");
    public static final Realm OC4 = register("oc4", "oraclegovcloud.uk");

    private final String realmId;
    private final String secondLevelDomain;

    private Realm(String realmId, String secondLevelDomain) {
        this.realmId = realmId;
        this.secondLevelDomain = secondLevelDomain;
    }

    /** Registers a realm, or returns the one already registered under that id. */
    public static synchronized Realm register(String realmId, String secondLevelDomain) {
        String id = realmId.toLowerCase(Locale.ROOT);
        Realm existing = REALMS.get(id);
        if (existing != null) {
            return existing;
        }
        Realm realm = new Realm(id, secondLevelDomain);
        REALMS.put(id, realm);
        return realm;
    }

    public static synchronized Realm valueOf(String name) {
        Realm realm = REALMS.get(name.toLowerCase(Locale.ROOT));
        if (realm == null) {
            throw new IllegalArgumentException("Unknown realm " + name);
        }
        return realm;
    }

    public static synchronized Realm[] values() {
        return REALMS.values().toArray(new Realm[0]);
    }

    public String getRealmId() { return realmId; }

    public String getSecondLevelDomain() { return secondLevelDomain; }

    @Override
    public String toString() { return realmId; }
}
