/*
 * Defines how saved appliance profiles are handled. Each profile is taken or returned by name, and
 * listConfigs returns all profiles as a map from String to XaConfig.
 */
package com.oracle.pic.rhino.common.cli.xa;

import java.nio.file.Path;
import java.util.Map;

/**
 * Saved appliance profiles, one folder per profile under a base folder.
 */
public interface IXaConfigManager {
    Path getBaseDir();

    Path getConfigDir(String xaProfile);

    void createConfig(XaCfgSpec xaCfgSpec);

    XaConfig getConfig(String xaProfile);

    boolean isConfigPresent(String xaProfile);

    Map<String, XaConfig> listConfigs();

    void deleteConfig(String xaProfile);
}
