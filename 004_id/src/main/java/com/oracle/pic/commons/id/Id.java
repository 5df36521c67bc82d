/*
 * Read side of an OCID, whether parsed or newly built. serialize gives the text form, and the
 * getters give each part, including raw byte parts such as entropy, tenancy hash and team bits.
 * Instances come from IdBuilder or OCIDParser, and getVersion tells which of the two formats the
 * id follows.
 */
package com.oracle.pic.commons.id;

import com.oracle.pic.commons.util.AvailabilityDomain;
import com.oracle.pic.commons.util.EntityType;
import com.oracle.pic.commons.util.Realm;
import com.oracle.pic.commons.util.Region;

import java.util.List;

/**
 * An Oracle Cloud ID (OCID): the entity type, realm, optional region and AD, extensions and the
 * entity-specific part, in one of the OCID formats ({@link OCIDVersion}).
 */
public interface Id {

    /**
     * The OCID formats: V1 "ocidv1:type:realm:region:...:id" and V2 "ocid1.type.realm.region....id".
     */
    enum OCIDVersion {
        V1,
        V2
    }

    /**
     * The OCID text.
     */
    String serialize();

    OCIDVersion getVersion();

    EntityType getEntityType();

    Realm getRealm();

    Region getRegion();

    List<String> getExtensions();

    String getEntitySpecificId();

    AvailabilityDomain getAvailabilityDomain();

    byte[] getEntropy();

    byte[] getTenancyHash();

    int getTeamBitsSize();

    byte[] getTeamBits();
}
