/*
 * Static checks for whether a string is a parsable URL, a tenancy OCID, or a tenancy or
 * compartment OCID. Each check returns false instead of throwing, and logs parse failures at error
 * level together with the offending value.
 */
package com.oracle.pic.commons.s2s.util;

import com.oracle.pic.commons.id.Id;
import com.oracle.pic.commons.id.InvalidOCIDException;
import com.oracle.pic.commons.id.OCIDParser;
import com.oracle.pic.commons.util.EntityType;

import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommonUtil {

    private static final Logger log = LoggerFactory.getLogger(CommonUtil.class);

    /**
     * Only checks that java.net.URL accepts the string, which needs a known protocol; the host is
     * never resolved or contacted.
     */
    public static boolean isValidUrl(String url) {
        try {
            new URL(url);
        } catch (MalformedURLException e) {
            log.error("Invalid URL used: {}", url, e);
            return false;
        }
        return true;
    }

    public static boolean isValidTenantId(String tenantId) {
        try {
            Id id = OCIDParser.fromString(tenantId);
            // A well-formed OCID of any other entity type returns false without being logged.
            if (id.getEntityType() != EntityType.IdentityTenancy) {
                return false;
            }
        } catch (InvalidOCIDException e) {
            log.error("Invalid tenant id used: {}", tenantId, e);
            return false;
        }
        return true;
    }

    public static boolean isValidCompartmentId(String compartmentId) {
        try {
            Id id = OCIDParser.fromString(compartmentId);
            // A tenancy OCID is accepted here as well as a compartment OCID; any other type falls
            // through to false.
            if (id.getEntityType() == EntityType.IdentityTenancy
                    || id.getEntityType() == EntityType.IdentityCompartment) {
                return true;
            }
        } catch (InvalidOCIDException e) {
            log.error("Invalid compartment id used: {}", compartmentId, e);
        }
        return false;
    }
}
