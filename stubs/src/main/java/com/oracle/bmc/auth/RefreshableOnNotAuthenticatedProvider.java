// Stand-in for the cloud SDK 1.x com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider: a provider whose credentials can be renewed after a 401.
package com.oracle.bmc.auth;

public interface RefreshableOnNotAuthenticatedProvider<T> {
    T refresh();
}
