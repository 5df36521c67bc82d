// Stand-in for the cloud SDK 1.x com.oracle.bmc.auth.ConfigFileAuthenticationDetailsProvider: API-key credentials from a config-file profile.
package com.oracle.bmc.auth;

import com.oracle.bmc.ConfigFileReader;
import com.oracle.bmc.Region;

import java.io.IOException;
import java.io.InputStream;

public class ConfigFileAuthenticationDetailsProvider implements AuthenticationDetailsProvider, RegionProvider {
    private final SimpleAuthenticationDetailsProvider delegate;

    public ConfigFileAuthenticationDetailsProvider(String profile) throws IOException {
        this(ConfigFileReader.parseDefault(profile));
    }

    public ConfigFileAuthenticationDetailsProvider(String configurationFilePath, String profile) throws IOException {
        this(ConfigFileReader.parse(configurationFilePath, profile));
    }

    public ConfigFileAuthenticationDetailsProvider(ConfigFileReader.ConfigFile configFile) {
        String keyFile = require(configFile, "key_file");
        String passPhrase = configFile.get("pass_phrase");
        String region = configFile.get("region");
        this.delegate = SimpleAuthenticationDetailsProvider.builder()
                .tenantId(require(configFile, "tenancy"))
                .userId(require(configFile, "user"))
                .fingerprint(require(configFile, "fingerprint"))
                .passPhrase(passPhrase)
                .privateKeySupplier(new SimplePrivateKeySupplier(keyFile))
                .region(region == null ? null : Region.fromRegionId(region))
                .build();
    }

    private static String require(ConfigFileReader.ConfigFile configFile, String key) {
        String value = configFile.get(key);
        if (value == null) {
            throw new IllegalArgumentException("Missing " + key + " in config profile " + configFile.getProfile());
        }
        return value;
    }

    @Override public String getFingerprint() { return delegate.getFingerprint(); }

    @Override public String getTenantId() { return delegate.getTenantId(); }

    @Override public String getUserId() { return delegate.getUserId(); }

    @Override public InputStream getPrivateKey() { return delegate.getPrivateKey(); }

    @Override public String getPassPhrase() { return delegate.getPassPhrase(); }

    @Override public char[] getPassphraseCharacters() { return delegate.getPassphraseCharacters(); }

    @Override public Region getRegion() { return delegate.getRegion(); }
}
