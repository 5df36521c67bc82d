/*
 * Collects the parts of a new OCID through chained setters and hands them all to the IdV1 or IdV2
 * constructor in build. Parts that were never set stay null and are passed on as null, so those
 * constructors decide what is required. The builder stores the extensions list it is given, not a
 * copy. build can be called more than once.
 */
package com.oracle.pic.commons.id;

import com.oracle.pic.commons.util.AvailabilityDomain;
import com.oracle.pic.commons.util.EntityType;
import com.oracle.pic.commons.util.Realm;
import com.oracle.pic.commons.util.Region;

import java.util.List;

/**
 * Builds a new OCID (with fresh entropy) of the version given to the constructor.
 */
public class IdBuilder {

    private final Id.OCIDVersion version;
    private EntityType entityType;
    private Realm realm;
    private Region region;
    private AvailabilityDomain availabilityDomain;
    private List<String> extensions;

    /**
     * Package-private, so instances are created only by code in this package.
     */
    IdBuilder(Id.OCIDVersion version) {
        this.version = version;
    }

    public IdBuilder entityType(EntityType entityType) {
        this.entityType = entityType;
        return this;
    }

    public IdBuilder realm(Realm realm) {
        this.realm = realm;
        return this;
    }

    public IdBuilder region(Region region) {
        this.region = region;
        return this;
    }

    public IdBuilder availabilityDomain(AvailabilityDomain availabilityDomain) {
        this.availabilityDomain = availabilityDomain;
        return this;
    }

    public IdBuilder extensions(List<String> extensions) {
        this.extensions = extensions;
        return this;
    }

    public Id build() {
        // Only V1 selects IdV1; V2, and a null version too, fall through to IdV2.
        if (version == Id.OCIDVersion.V1) {
            return new IdV1(entityType, realm, region, availabilityDomain, extensions);
        }
        return new IdV2(entityType, realm, region, availabilityDomain, extensions);
    }
}
