/*
 * Constants giving the allowed VLAN ID range and a MAC string length.
 */
package com.oracle.pic.commons.util;

public interface EthUtils {
    int MIN_VLAN_ID = 1;
    int MAX_VLAN_ID = 254;

    int MAC_STRING_LENGTH = 17;
}
