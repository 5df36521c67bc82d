// Stand-in for the cloud SDK 1.x com.oracle.bmc.auth.ProvidesClientConfigurators.
package com.oracle.bmc.auth;

import com.oracle.bmc.http.ClientConfigurator;

import java.util.List;

public interface ProvidesClientConfigurators {
    List<ClientConfigurator> getClientConfigurators();
}
