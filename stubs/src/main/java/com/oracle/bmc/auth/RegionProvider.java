// Stand-in for the cloud SDK 1.x com.oracle.bmc.auth.RegionProvider.
package com.oracle.bmc.auth;

import com.oracle.bmc.Region;

public interface RegionProvider {
    Region getRegion();
}
