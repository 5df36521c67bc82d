package com.oracle.pic.commons.util;

import com.google.common.base.Strings;
import com.oracle.pic.commons.exceptions.InvalidCustomerNameForADException;

/**
 * CustomerADMapper that returns the AD name as the Customer AD name.
 */
public class FakeCustomerADMapper implements CustomerADMapper {

    /**
     * Assumes global ADs.
     *
     * @param compartmentId which compartment the request is from
     * @param ad            A {@code AvailabilityDomain} instance.
     * @return The actual name of the {@code AvailabilityDomain} instance.
     */
    @Override
    public String getCustomerNameForAD(String compartmentId, AvailabilityDomain ad) {
        // compartmentId is ignored, so every compartment gets the same name for a given AD.
        if (ad == null) {
            throw new IllegalArgumentException("ad must not be null");
        }
        return ad.getName();
    }

    /**
     * Assumes global ADs.
     *
     * @param compartmentId  which compartment the request is from
     * @param adStr          The name of an {@code AvailabilityDomain}
     * @return The {@code AvailabilityDomain} instance.
     * @throws InvalidCustomerNameForADException If the {@code adStr} is invalid.
     */
    @Override
    public AvailabilityDomain getADForCustomerName(String compartmentId, String adStr)
            throws InvalidCustomerNameForADException {
        // Null or empty input throws IllegalArgumentException before any lookup, not
        // InvalidCustomerNameForADException.
        if (Strings.isNullOrEmpty(adStr)) {
            throw new IllegalArgumentException("adStr can't be null or empty");
        }
        try {
            return AvailabilityDomain.fromName(adStr);
        } catch (IllegalArgumentException ex) {
            // An unknown name becomes the checked exception, which also carries the compartment,
            // so callers must handle it.
            throw new InvalidCustomerNameForADException(adStr, compartmentId);
        }
    }
}
