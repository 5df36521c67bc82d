package com.oracle.pic.identity.authentication.key.jwk;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Value;

/**
 * An RSA public key as a JSON Web Key: key id, base64url modulus and public exponent.
 */
@Value
public class JWK {

    @JsonProperty("kty")
    String keyType = "RSA";

    @JsonProperty("kid")
    String keyId;

    @JsonProperty("n")
    String modulus;

    @JsonProperty("e")
    String publicExponent;

    @JsonCreator
    public JWK(@JsonProperty("kid") String keyId, @JsonProperty("n") String modulus,
            @JsonProperty("e") String publicExponent) {
        this.keyId = keyId;
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }
}
