/*
 * Checked exception that carries an availability domain and a compartment id, with a message of
 * the form "X is not a valid AvailabilityDomain in compartment Y"; Lombok's @Value adds getters
 * for both values and equality based on them.
 */
package com.oracle.pic.commons.exceptions;

import lombok.Value;

/**
 *  Exception thrown when customer name has invalid Availability Domain.
 */
@Value
public final class InvalidADForCustomerNameException extends Exception {
    private final String invalidAD;
    private final String compartmentId;

    public InvalidADForCustomerNameException(String invalidAD, String compartmentId) {
        super(buildErrMsg(invalidAD, compartmentId));
        this.invalidAD = invalidAD;
        this.compartmentId = compartmentId;
    }

    /**
     * A null argument shows up as the text null, because StringBuilder.append accepts null.
     */
    private static String buildErrMsg(String invalidAD, String compartmentId) {
        final StringBuilder sb = new StringBuilder();
        sb.append(invalidAD);
        sb.append(" is not a valid AvailabilityDomain in compartment ");
        sb.append(compartmentId);
        return sb.toString();
    }
}
