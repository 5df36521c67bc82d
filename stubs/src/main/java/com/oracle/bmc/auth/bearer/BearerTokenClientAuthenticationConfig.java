// Stand-in for the cloud SDK 1.x com.oracle.bmc.auth.bearer.BearerTokenClientAuthenticationConfig: a bearer token, given or read
// from the environment variable BEARER_TOKEN (or the file named by BEARER_TOKEN_FILE).
package com.oracle.bmc.auth.bearer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class BearerTokenClientAuthenticationConfig {
    public static final String BEARER_TOKEN_ENV = "BEARER_TOKEN";
    public static final String BEARER_TOKEN_FILE_ENV = "BEARER_TOKEN_FILE";

    private final String bearerToken;

    public BearerTokenClientAuthenticationConfig(String bearerToken) {
        this.bearerToken = bearerToken;
    }

    public static boolean isBearerTokenEnvSetup() {
        return System.getenv(BEARER_TOKEN_ENV) != null || System.getenv(BEARER_TOKEN_FILE_ENV) != null;
    }

    public static BearerTokenClientAuthenticationConfig fromEnvironmentVariables() {
        String token = System.getenv(BEARER_TOKEN_ENV);
        if (token == null && System.getenv(BEARER_TOKEN_FILE_ENV) != null) {
            try {
                token = new String(Files.readAllBytes(Paths.get(System.getenv(BEARER_TOKEN_FILE_ENV))),
                        StandardCharsets.UTF_8).trim();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        if (token == null) {
            throw new IllegalStateException("Neither " + BEARER_TOKEN_ENV + " nor " + BEARER_TOKEN_FILE_ENV + " is set");
        }
        return new BearerTokenClientAuthenticationConfig(token);
    }

    public String getBearerToken() {
        return bearerToken;
    }
}
