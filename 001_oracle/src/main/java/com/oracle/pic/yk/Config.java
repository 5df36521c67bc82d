/*
 * Holds settings for a PKCS11 security provider: a fixed provider name and type, a required native
 * library path and a required passphrase. locateDefaultLibrary picks the OpenSC PKCS11 library
 * path for the running OS, checking macOS, then Linux, then Windows, and returns the first that is
 * readable, throwing a RuntimeException when none is.
 */
package com.oracle.pic.yk;

import java.nio.file.Files;
import java.nio.file.Paths;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import org.apache.commons.lang3.SystemUtils;

@Value
@Builder(builderClassName = "Builder")
public final class Config {
    private static final String DEFAULT_PROVIDER_TYPE = "PKCS11";
    private static final String DEFAULT_PROVIDER_NAME = "SunPKCS11-Yubikey";
    private static final String DEFAULT_LIB_LOCATION_WIN = "C:\\Windows\\System32\\opensc-pkcs11.dll";
    private static final String DEFAULT_LIB_LOCATION_OSX = "/Library/OpenSC/lib/opensc-pkcs11.so";
    private static final String DEFAULT_LIB_LOCATION_ORACLE_LINUX = "/usr/lib64/pkcs11/opensc-pkcs11.so";

    public static String locateDefaultLibrary() {
        if (SystemUtils.IS_OS_MAC && Files.isReadable(Paths.get(DEFAULT_LIB_LOCATION_OSX))) {
            return DEFAULT_LIB_LOCATION_OSX;
        }
        if (SystemUtils.IS_OS_LINUX && Files.isReadable(Paths.get(DEFAULT_LIB_LOCATION_ORACLE_LINUX))) {
            return DEFAULT_LIB_LOCATION_ORACLE_LINUX;
        }
        if (SystemUtils.IS_OS_WINDOWS && Files.isReadable(Paths.get(DEFAULT_LIB_LOCATION_WIN))) {
            return Config.DEFAULT_LIB_LOCATION_WIN;
        }
        throw new RuntimeException("Unable to load opensc-pkcs11 library for your OS");
    }

    /**
     * Lombok's builder skips initialized final fields, so every Config gets these two defaults and
     * they cannot be set.
     */
    private final String providerName = DEFAULT_PROVIDER_NAME;

    private final String providerType = DEFAULT_PROVIDER_TYPE;

    /**
     * Required: building without a library location or passphrase throws NullPointerException.
     */
    @NonNull
    private final String libraryLocation;

    @NonNull
    private final char[] passphrase;
}
