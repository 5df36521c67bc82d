/*
 * Mutable data object used both as the request body for the identity service and as a credential
 * cache key. JSON leaves out null fields and never includes the raw credential.
 */
package com.oracle.pic.identity.authentication.credential;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A credential login to check: which service and client ask, the raw credential as given, and the
 * credential transformed with the service's parameters (what is sent to the identity service).
 */
@Data
@lombok.Builder(builderClassName = "Builder")
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CredentialAuthenticatorInfo {

    @JsonProperty("service")
    private String service;

    @JsonProperty("clientId")
    private String clientId;

    /**
     * Never sent: only the transformed credential list leaves this process.
     */
    @JsonIgnore
    private String rawCredential;

    @JsonProperty("credentialList")
    private List<String> credentialList;

    /**
     * A copy, so that later changes to the original do not change the copy (e.g. a cache key).
     */
    public static CredentialAuthenticatorInfo of(CredentialAuthenticatorInfo info) {
        // Lombok's equals and hashCode cover all four fields, so a map keyed on a live instance
        // breaks if the instance changes. This copy takes a new list, while the immutable strings
        // are shared.
        return new CredentialAuthenticatorInfo(info.service, info.clientId, info.rawCredential,
                info.credentialList == null ? null : new ArrayList<>(info.credentialList));
    }
}
