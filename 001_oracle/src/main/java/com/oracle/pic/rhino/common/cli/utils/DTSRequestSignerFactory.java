/*
 * Picks how requests are signed. isYubikeyAuthConfigured decides from the caller's flag and the
 * config's region and yubikey entries. createSignorFactory returns a Yubikey-backed factory or the
 * standard default. buildDefaultSignerFactoryPair pairs a default factory with a map of a factory
 * for each signing strategy.
 */
package com.oracle.pic.rhino.common.cli.utils;

import com.google.common.collect.ImmutableMap;
import com.oracle.bmc.ConfigFileReader;
import com.oracle.bmc.auth.AuthenticationDetailsProvider;
import com.oracle.bmc.http.signing.RequestSigner;
import com.oracle.bmc.http.signing.RequestSignerFactory;
import com.oracle.bmc.http.signing.SigningStrategy;
import com.oracle.bmc.http.signing.internal.DefaultRequestSignerFactory;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Request signer factory supporting Yubikey
 */
public class DTSRequestSignerFactory {
    public static RequestSignerFactory createSignorFactory(AuthenticationDetailsProvider    provider,
                                                           ConfigFileReader.ConfigFile     config,
                                                           boolean                         yubikeyRequired) {
        try {
            boolean yubikey_needed = isYubikeyAuthConfigured(config, yubikeyRequired);

            if (yubikey_needed) {
                // Indicate we're going to use Yubikey to sign
                final RequestSigner signer = YubiKeyHelper.getRequestSigner(provider);
                return new YubikeyRequestSignerFactory(signer);
            }
        } catch (Exception ex) {
            // Only the cause's message is kept in the new exception; the original exception is not
            // attached.
            throw new RuntimeException(String.format("%s: %s", "createSignorFactory", ex.getMessage()));
        }

        // Reached only when Yubikey signing is not selected.
        return new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
    }

    /**
     * Using config info, determine if we are going to use Yubikey for request signing
     *
     * @param config : OCI config file
     *
     * @return true if we use Yubikey
     */
    private static boolean isYubikeyAuthConfigured(ConfigFileReader.ConfigFile config, boolean yubikeyRequired) {
        // The caller's flag gates the check: false means no Yubikey, whatever the config says.
        if (!yubikeyRequired) {
            return false;
        }

        final String region = config.get("region");
        // Starts as true, and the config entries are read only when region is set, so a null
        // region keeps Yubikey on. Examples: region "desktop" upper-cases to "DESKTOP" and gives
        // false; any region with yubikey "False" gives false; a region with no yubikey entry gives
        // true.
        boolean yubikey_needed = true;

        if (region != null) {
            final String yk_config = config.get("yubikey");
            if (yk_config != null && yk_config.equalsIgnoreCase("FALSE")) {
                yubikey_needed = false;
            } else if ("DESKTOP".equals(region.toUpperCase())) {
                // desktop region does not use Yubikey
                yubikey_needed = false;
            }
        }

        return yubikey_needed;
    }

    public static Pair<RequestSignerFactory, ImmutableMap<SigningStrategy, RequestSignerFactory>> buildDefaultSignerFactoryPair(AuthenticationDetailsProvider    provider,
                                                                                                                                      ConfigFileReader.ConfigFile     config,
                                                                                                                                      boolean                         yubikeyRequired) {
        RequestSignerFactory defaultSignerFactory = null;
        try {
            // When the config selects Yubikey, use the Casper request signer
            if(isYubikeyAuthConfigured(config, yubikeyRequired)) {
                // Here the default factory wraps YubiKeyHelper's Casper request signer, while
                // createSignorFactory uses getRequestSigner.
                defaultSignerFactory =
                        new YubikeyRequestSignerFactory(YubiKeyHelper.getCasperRequestSigner(provider));
            } else {
                // The check above was false, so createSignorFactory evaluates it again and returns
                // the standard default factory.
                defaultSignerFactory = createSignorFactory(provider, config, yubikeyRequired);
            }
        } catch (Exception e) {
            // Any failure is printed and null is returned instead of a pair, so callers must
            // handle null.
            e.printStackTrace();
            return null;
        }

        ImmutableMap.Builder<SigningStrategy, RequestSignerFactory> builder = ImmutableMap.builder();
        for (SigningStrategy s : SigningStrategy.values()) {
            // With Yubikey, only EXCLUDE_BODY maps to the Yubikey default factory, and each other
            // strategy gets its own DefaultRequestSignerFactory; without Yubikey, every strategy
            // gets a default factory.
            if (s.equals(SigningStrategy.EXCLUDE_BODY) && isYubikeyAuthConfigured(config, yubikeyRequired)) {
                builder.put(s, defaultSignerFactory);
            } else {
                builder.put(s, new DefaultRequestSignerFactory(s));
            }
        }

        return Pair.of(defaultSignerFactory, builder.build());
    }
}
