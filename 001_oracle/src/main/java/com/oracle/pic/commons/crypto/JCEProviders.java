/*
 * Switches the JVM to BouncyCastle FIPS for crypto and TLS. load sets the approved-only and
 * keystore-type system properties, builds an entropy source with getSecureRandom, installs BCFIPS
 * at provider position 1, and then installs a JSSE provider that names BCFIPS at position 2.
 * Finally it requires the crypto registrar to accept approved-only mode and logs the resulting
 * provider list. isInFipsApprovedOnlyMode reads back the property that load sets.
 */
package com.oracle.pic.commons.crypto;

import com.google.common.base.Preconditions;
import java.security.Provider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;

import org.bouncycastle.crypto.CryptoServicesRegistrar;
import org.bouncycastle.crypto.fips.FipsStatus;
import org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs the BouncyCastle FIPS provider and a JSSE provider backed by it, switches the
 * application to FIPS approved-only mode and sets "javax.net.ssl.keyStoreType" to BCFKS.
 */
public class JCEProviders {

    private static final Logger log = LoggerFactory.getLogger(JCEProviders.class);

    public static final String BC_FIPS_KEYSTORE_TYPE = "BCFKS";

    private static final String FIPS_APPROVED_ONLY_PROPERTY = "org.bouncycastle.fips.approved_only";

    private static final String JAVAX_KEYSTORE_TYPE_PROPERTY = "javax.net.ssl.keyStoreType";

    public static void load() {

        log.info("Configuring application to run in FIPS approved-only mode");
        // From here on isInFipsApprovedOnlyMode returns true, because it reads this same property.
        System.setProperty("org.bouncycastle.fips.approved_only", "true");

        log.info("FIPS approved-only mode: {}", isInFipsApprovedOnlyMode());

        log.info("Attempting to set keyStoreType to {}", BC_FIPS_KEYSTORE_TYPE);
        System.setProperty(JAVAX_KEYSTORE_TYPE_PROPERTY, BC_FIPS_KEYSTORE_TYPE);

        log.info("Reading system property {}: {}", JAVAX_KEYSTORE_TYPE_PROPERTY, System.getProperty(JAVAX_KEYSTORE_TYPE_PROPERTY));

        SecureRandom entropySource = getSecureRandom();


        // Security.insertProviderAt returns -1 and adds nothing when a provider with that name is
        // already installed. Removing BCFIPS first makes a repeated call install the new instance
        // and its entropy source.
        Security.removeProvider("BCFIPS");
        Security.insertProviderAt(new BouncyCastleFipsProvider(null, entropySource), 1);

        log.info("Installed BCFIPS provider in position 1");

        Provider jsseProvider = new org.bouncycastle.jsse.provider.BouncyCastleJsseProvider("fips:BCFIPS");
        // Requests for an SSLContext named "SSL" resolve to this provider's TLS implementation.
        jsseProvider.put("Alg.Alias.SSLContext.SSL", "TLS");
        // The JSSE provider is removed by name for the same reason as BCFIPS above.
        Security.removeProvider(jsseProvider.getName());
        Security.insertProviderAt(jsseProvider, 2);
        log.info("Initialized JSSE provider with BouncyCastle-FIPS in position 2");

        // If the registrar refuses approved-only mode, checkArgument throws
        // IllegalArgumentException and load stops before logging the providers.
        Preconditions.checkArgument(CryptoServicesRegistrar.setApprovedOnlyMode(true),
            "Requires approved mode for compliance.");

        log.info("CryptoServicesRegistrar is in approved-only mode: {}", CryptoServicesRegistrar.isInApprovedOnlyMode());

        java.security.Provider[] providers = Security.getProviders();

        for (java.security.Provider p : providers) {
            log.info("Found provider: {}", p.getName());
        }

        log.info("FIPS status message: {}", FipsStatus.getStatusMessage());
        log.info("FIPS ready: {}", FipsStatus.isReady());
    }

    /**
     * The entropy source for the FIPS provider: the non-blocking native PRNG of the SUN provider,
     * which does not wait on the entropy pool, or the default SecureRandom where it is missing.
     */
    public static SecureRandom getSecureRandom() {
        try {
            return SecureRandom.getInstance("NativePRNGNonBlocking", "SUN");
        } catch (NoSuchProviderException | NoSuchAlgorithmException e) {
            log.warn("Unable to obtain a NativePRNGNonBlocking SecureRandom from the Sun provider (may impair performance)");
            // The fallback keeps startup working when the SUN non-blocking algorithm is missing.
            return new SecureRandom();
        }
    }

    public static boolean isInFipsApprovedOnlyMode() {
        // Boolean.getBoolean is true only for the value "true", ignoring case, so an unset
        // property gives false.
        return Boolean.getBoolean(JCEProviders.FIPS_APPROVED_ONLY_PROPERTY);
    }
}
