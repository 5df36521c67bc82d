package com.oracle.pic.commons.util;

import com.oracle.pic.commons.exceptions.InvalidADForCustomerNameException;
import com.oracle.pic.commons.exceptions.InvalidCustomerNameForADException;

/**
 * Implementations map between a customer-supplied name and an availability domain in both
 * directions, reporting a mismatch through each direction's own checked exception rather than a
 * null result.
 */
public interface CustomerADMapper {

    /**
     * Given a customer name and an AD, the implementation should do the validation and return the customer
     * name for the AD.
     *
     * @param customerName customerName passed in by the customer.
     * @param ad           the availability domain.
     * @return String
     * @throws com.oracle.pic.commons.exceptions.InvalidADForCustomerNameException if arguments do not make sense in combination
     *                                                                             with ad.
     */
    String getCustomerNameForAD(String customerName, AvailabilityDomain ad)
            throws InvalidADForCustomerNameException;

    /**
     * Given a customer name and an AD name, return the AvailabilityDomain.
     *
     * @param customerName customer name.
     * @param adName       name of the AD.
     * @return AD (non null if no exception is thrown)
     * @throws InvalidCustomerNameForADException exception
     */
    AvailabilityDomain getADForCustomerName(String customerName, String adName)
            throws InvalidCustomerNameForADException;
}
