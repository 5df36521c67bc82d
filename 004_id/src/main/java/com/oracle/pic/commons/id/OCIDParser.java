/*
 * Sends an OCID string to IdV2 or IdV1 by a case-insensitive prefix check, trying V2 first. The
 * chosen constructor always parses the original text, not the lower-cased copy. A null argument
 * throws NullPointerException, and any other prefix throws InvalidOCIDException.
 */
package com.oracle.pic.commons.id;

import java.util.Locale;

import lombok.NonNull;

/**
 * Parses an OCID of either format, chosen by its prefix.
 */
public final class OCIDParser {

    private OCIDParser() {
    }

    public static Id fromString(@NonNull String ocid) throws InvalidOCIDException {
        String lower = ocid.toLowerCase(Locale.ENGLISH);
        if (lower.startsWith(IdV2.OCID_VER + ".")) {
            return new IdV2(ocid);
        }
        if (lower.startsWith(IdV1.OCID_VER + ":")) {
            return new IdV1(ocid);
        }
        throw new InvalidOCIDException("Unrecognized OCID: %s", ocid);
    }
}
