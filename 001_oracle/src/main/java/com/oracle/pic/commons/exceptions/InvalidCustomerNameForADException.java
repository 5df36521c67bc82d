/*
 * Checked exception that carries an availability domain and a compartment id, optionally with a
 * cause, and builds a message of the form "X is not a valid AvailabilityDomain in compartment Y".
 */
package com.oracle.pic.commons.exceptions;

import lombok.Getter;

/**
 *  Exception thrown when customer name has invalid Availability Domain.
 */
public class InvalidCustomerNameForADException extends Exception {
    @Getter
    private final String invalidAD;
    /**
     * Used only in the message; unlike invalidAD, this field has no getter.
     */
    private final String compartmentId;

    public InvalidCustomerNameForADException(String invalidAD, String compartmentId) {
        super(buildErrMsg(invalidAD, compartmentId));
        this.invalidAD = invalidAD;
        this.compartmentId = compartmentId;
    }

    /**
     * Builds the same message as the two-argument form and chains the cause so its stack trace is
     * kept.
     */
    public InvalidCustomerNameForADException(String invalidAD, String compartmentId, Exception cause) {
        super(buildErrMsg(invalidAD, compartmentId), cause);
        this.invalidAD = invalidAD;
        this.compartmentId = compartmentId;
    }

    private static String buildErrMsg(String invalidAD, String compartmentId) {
        final StringBuilder sb = new StringBuilder();
        sb.append(invalidAD);
        sb.append(" is not a valid AvailabilityDomain in compartment ");
        sb.append(compartmentId);
        return sb.toString();
    }
}
