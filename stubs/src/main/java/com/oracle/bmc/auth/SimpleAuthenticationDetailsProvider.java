// Stand-in for the cloud SDK 1.x com.oracle.bmc.auth.SimpleAuthenticationDetailsProvider: API-key credentials given in code.
package com.oracle.bmc.auth;

import com.google.common.base.Supplier;
import com.oracle.bmc.Region;

import java.io.InputStream;

public class SimpleAuthenticationDetailsProvider implements AuthenticationDetailsProvider, RegionProvider {
    private final String tenantId;
    private final String userId;
    private final String fingerprint;
    private final char[] passphraseCharacters;
    private final Supplier<InputStream> privateKeySupplier;
    private final Region region;

    SimpleAuthenticationDetailsProvider(String tenantId, String userId, String fingerprint, char[] passphrase,
            Supplier<InputStream> privateKeySupplier, Region region) {
        this.tenantId = tenantId;
        this.userId = userId;
        this.fingerprint = fingerprint;
        this.passphraseCharacters = passphrase;
        this.privateKeySupplier = privateKeySupplier;
        this.region = region;
    }

    public static SimpleAuthenticationDetailsProviderBuilder builder() {
        return new SimpleAuthenticationDetailsProviderBuilder();
    }

    @Override public String getFingerprint() { return fingerprint; }

    @Override public String getTenantId() { return tenantId; }

    @Override public String getUserId() { return userId; }

    @Override public InputStream getPrivateKey() { return privateKeySupplier.get(); }

    @Override public String getPassPhrase() { return passphraseCharacters == null ? null : new String(passphraseCharacters); }

    @Override public char[] getPassphraseCharacters() { return passphraseCharacters; }

    @Override public Region getRegion() { return region; }

    public static class SimpleAuthenticationDetailsProviderBuilder {
        private String tenantId;
        private String userId;
        private String fingerprint;
        private char[] passphrase;
        private Supplier<InputStream> privateKeySupplier;
        private Region region;

        public SimpleAuthenticationDetailsProviderBuilder tenantId(String v) { this.tenantId = v; return this; }

        public SimpleAuthenticationDetailsProviderBuilder userId(String v) { this.userId = v; return this; }

        public SimpleAuthenticationDetailsProviderBuilder fingerprint(String v) { this.fingerprint = v; return this; }

        public SimpleAuthenticationDetailsProviderBuilder passPhrase(String v) {
            this.passphrase = v == null ? null : v.toCharArray();
            return this;
        }

        public SimpleAuthenticationDetailsProviderBuilder passphraseCharacters(char[] v) { this.passphrase = v; return this; }

        public SimpleAuthenticationDetailsProviderBuilder privateKeySupplier(Supplier<InputStream> v) {
            this.privateKeySupplier = v;
            return this;
        }

        public SimpleAuthenticationDetailsProviderBuilder region(Region v) { this.region = v; return this; }

        public SimpleAuthenticationDetailsProvider build() {
            if (privateKeySupplier == null) {
                throw new NullPointerException("privateKeySupplier");
            }
            return new SimpleAuthenticationDetailsProvider(tenantId, userId, fingerprint, passphrase, privateKeySupplier, region);
        }
    }
}
