/*
 * Immutable Jackson request body asking for a session token backed by a certificate; unset fields
 * are left out of the JSON.
 */
package com.oracle.pic.identity.authentication.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

import lombok.Builder;
import lombok.Value;

/**
 * Asks the identity service for a session token for a certificate: the leaf and intermediate
 * certificates and the session public key (base64 DER), what the token is for, and how the
 * certificate's fingerprint is computed.
 */
@Value
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class X509FederationRequest {

    /**
     * What the session token is for.
     */
    public enum Purpose {
        DEFAULT,
        DELEGATION_TOKEN
    }

    @JsonProperty("certificate")
    String certificate;

    @JsonProperty("publicKey")
    String publicKey;

    /**
     * The chain certificates between leaf and root; as a set, duplicates collapse and the order
     * carries no meaning.
     */
    @JsonProperty("intermediateCertificates")
    Set<String> intermediateCertificates;

    @JsonProperty("delegationToken")
    String delegationToken;

    @JsonProperty("purpose")
    Purpose purpose;

    /**
     * Names the fingerprint algorithm as a plain string for the identity service to read.
     */
    @JsonProperty("fingerprintAlgorithm")
    String fingerprintAlgorithm;
}
