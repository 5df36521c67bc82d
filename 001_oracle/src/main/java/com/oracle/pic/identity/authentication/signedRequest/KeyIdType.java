package com.oracle.pic.identity.authentication.signedRequest;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * The kinds of key id a signed request can carry, told apart by their form.
 */
public enum KeyIdType {
    /**
     * A session token: "ST$" followed by the token.
     */
    SECURITY_TOKEN(id -> id.startsWith("ST$") && id.length() > 3),
    /**
     * A key federated from an X.509 certificate: "tenant/fed-x509/fingerprint" (or fed-x509-sha256).
     */
    X509_FEDERATION(id -> Pattern.matches("[^/]+/fed-x509(-sha256)?/[^/]+", id)),
    /**
     * A user API key: "tenant/user/fingerprint".
     */
    API_KEY(id -> Pattern.matches("[^/$]+/[^/]+/[^/]+", id));

    private final Predicate<String> matcher;

    KeyIdType(Predicate<String> matcher) {
        this.matcher = matcher;
    }

    /**
     * The type whose form the key id has, if any.
     */
    public static Optional<KeyIdType> forKeyId(String keyId) {
        if (keyId == null) {
            return Optional.empty();
        }
        return Arrays.stream(values()).filter(t -> t.matcher.test(keyId)).findFirst();
    }
}
