/*
 * A fixed set of three fault domains, each pairing a lower-case name with a number from 1 to 3.
 * The two static lookups scan the constants in order and throw IllegalArgumentException when
 * nothing matches.
 */
package com.oracle.pic.commons.util;

import lombok.NonNull;

/**
 * Set of known fault domains
 */
public enum FaultDomain {
    FAULT_DOMAIN_1("fault-domain-1", 1),
    FAULT_DOMAIN_2("fault-domain-2", 2),
    FAULT_DOMAIN_3("fault-domain-3", 3);

    private final String name;

    private final int number;

    FaultDomain(String name, int number) {
        this.name = name;
        this.number = number;
    }

    public static FaultDomain fromName(@NonNull String name) {
        // Only the input is lower-cased, so "FAULT-DOMAIN-2" matches FAULT_DOMAIN_2; the stored
        // names must stay lower-case for this to work.
        String lowerCased = name.toLowerCase();
        for (FaultDomain faultDomain : FaultDomain.values()) {
            if (faultDomain.getName().equals(lowerCased)) {
                return faultDomain;
            }
        }
        throw new IllegalArgumentException(String.format("FD internal name %s is not valid", name));
    }

    /**
     * Any number outside 1 to 3, such as 0, throws.
     */
    public static FaultDomain fromNumber(int number) {
        for (FaultDomain faultDomain : FaultDomain.values()) {
            if (faultDomain.getNumber() == number) {
                return faultDomain;
            }
        }
        throw new IllegalArgumentException(String.format("FD number %s is not valid", number));
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }
}
