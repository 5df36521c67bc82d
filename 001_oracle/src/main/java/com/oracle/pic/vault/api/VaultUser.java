package com.oracle.pic.vault.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.vault.model.AuthenticateClientRequest;
import com.oracle.pic.vault.model.GetSecretResponse;
import com.oracle.pic.vault.model.ListSecretsResponse;
import com.oracle.pic.vault.model.LoginResponse;
import com.oracle.pic.vault.model.PostSecretParams;

import javax.ws.rs.core.MultivaluedMap;

/**
 * Subset of VaultManagement limited to secret operations and login, with the same signatures and
 * the same plain/WithHeaders pairing. It has no config, role or policy operations. As in
 * VaultManagement, deleteSecret and postSecret return nothing, while their WithHeaders variants
 * return only the response headers. Neither interface extends the other, so a VaultManagement
 * instance cannot be passed where a VaultUser is expected unless its class implements both. The
 * interface extends AutoCloseable, and close() is declared to throw Exception.
 */
public interface VaultUser extends AutoCloseable {
    /**
     * Permanently deletes the secret metadata and all version data for the specified secret.
     * All version history for this secret will be permanently deleted and cannot be recovered.
     *
     * @param mount The Vault backend to send the request to
     * @param secretId The end-user secret id
     */
    void deleteSecret(String mount, String secretId);

    /**
     * Permanently deletes the secret metadata and all version data for the specified secret.
     * All version history for this secret will be permanently deleted and cannot be recovered.
     *
     * @param mount The Vault backend to send the request to
     * @param secretId The end-user secret id
     * @return Headers
     */
    MultivaluedMap<String, String> deleteSecretWithHeaders(String mount, String secretId);

    /**
     * Returns the value of the specified secret. a successful response returns the secret data and its metadata.
     *
     * @param mount The Vault backend to send the request to
     * @param secretId The end-user secret id
     * @return Secret details
     */
    GetSecretResponse getSecret(String mount, String secretId);

    /**
     * Returns the value of the specified secret. a successful response returns the secret data and its metadata.
     *
     * @param mount The Vault backend to send the request to
     * @param secretId The end-user secret id
     * @return Secret details with headers
     */
    WithHeaders<GetSecretResponse> getSecretWithHeaders(String mount, String secretId);

    /**
     *
     * Returns a list of string containing the secret metadata and only the current version .
     *
     * @param mount The Vault backend to send the request to
     * @param secretId  Optional path to secrets folder
     * @return List of secrets
     */
    ListSecretsResponse listSecrets(String mount, String secretId, Boolean includeVersions);

    /**
     *
     * Returns a list of string containing the secret metadata and only the current version .
     *
     * @param mount The Vault backend to send the request to
     * @param secretId  Optional path to secrets folder
     * @return List of secrets with headers
     */
    WithHeaders<ListSecretsResponse> listSecretsWithHeaders(String mount, String secretId, Boolean includeVersions);

    /**
     * exchange token
     *
     * @return LoginResponse
     */
    LoginResponse loginUsingPki();

    /**
     * exchange token
     *
     * @return LoginResponse with headers
     */
    WithHeaders<LoginResponse> loginUsingPkiWithHeaders();

    /**
     * exchange token
     *
     * @param authClientRequest
     * @return LoginResponse
     */
    LoginResponse loginUsingIdentity(AuthenticateClientRequest authClientRequest);

    /**
     * exchange token
     *
     * @param authClientRequest
     * @return LoginResponse with headers
     */
    WithHeaders<LoginResponse> loginUsingIdentityWithHeaders(AuthenticateClientRequest authClientRequest);

    /**
     * Creates a new version of a secret in the secret store.Either creates a new secret or creates a new version of an existing secret.
     *
     * @param mount The Vault backend to send the request to
     * @param secretId The end-user secret ID
     * @param postSecretParams Parameters to send the HTTP request with
     */
    void postSecret(String mount, String secretId, PostSecretParams postSecretParams);

    /**
     * Creates a new version of a secret in the secret store.Either creates a new secret or creates a new version of an existing secret.
     *
     * @param mount The Vault backend to send the request to
     * @param secretId The end-user secret ID
     * @param postSecretParams Parameters to send the HTTP request with
     * @return Headers
     */
    MultivaluedMap<String, String> postSecretWithHeaders(String mount, String secretId, PostSecretParams postSecretParams);

}
