package com.oracle.pic.vault.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.vault.model.AuthenticateClientRequest;
import com.oracle.pic.vault.model.GetSecretResponse;
import com.oracle.pic.vault.model.ListSecretsResponse;
import com.oracle.pic.vault.model.LoginResponse;
import com.oracle.pic.vault.model.PostSecretParams;

import java.util.function.Consumer;

public interface VaultUserAsync extends AutoCloseable {
    /**
     * Permanently deletes the secret metadata and all version data for the specified secret.
     * All version history for this secret will be permanently deleted and cannot be recovered.
     *
     * @param mount The Vault backend to send the request to
     * @param secretId The end-user secret id
     */
    void deleteSecretAsync(String mount, String secretId,
                           Consumer<Void> onSuccess, Consumer<Throwable> onError);

    /**
     * Returns the value of the specified secret. a successful response returns the secret data and its metadata.
     *
     * @param mount The Vault backend to send the request to
     * @param secretId The end-user secret id
     * @return Secret details
     */
    void getSecretAsync(String mount, String secretId,
                        Consumer<GetSecretResponse> onSuccess, Consumer<Throwable> onError);

    /**
     * Returns the value of the specified secret. a successful response returns the secret data and its metadata.
     *
     * @param mount The Vault backend to send the request to
     * @param secretId The end-user secret id
     * @return Secret details with headers
     */
    void getSecretWithHeadersAsync(String mount, String secretId,
                                   Consumer<WithHeaders<GetSecretResponse>> onSuccess,
                                   Consumer<Throwable> onError);

    /**
     *
     * Returns a list of string containing the secret metadata and only the current version .
     *
     * @param mount The Vault backend to send the request to
     * @param secretId  Optional path to secrets folder
     * @return List of secrets
     */
    void listSecretsAsync(String mount, String secretId, Boolean includeVersions,
                          Consumer<ListSecretsResponse> onSuccess, Consumer<Throwable> onError);

    /**
     *
     * Returns a list of string containing the secret metadata and only the current version .
     *
     * @param mount The Vault backend to send the request to
     * @param secretId  Optional path to secrets folder
     * @return List of secrets with headers
     */
    void listSecretsWithHeadersAsync(String mount, String secretId, Boolean includeVersions,
                                     Consumer<WithHeaders<ListSecretsResponse>> onSuccess,
                                     Consumer<Throwable> onError);

    /**
     * exchange token
     *
     * @return LoginResponse
     */
    void loginUsingPkiAsync(Consumer<LoginResponse> onSuccess,
                            Consumer<Throwable> onError);

    /**
     * exchange token
     *
     * @return LoginResponse with headers
     */
    void loginUsingPkiWithHeadersAsync(Consumer<WithHeaders<LoginResponse>> onSuccess,
                                       Consumer<Throwable> onError);


    /**
     * exchange token
     *
     * @param authClientRequest
     * @return LoginResponse
     */
    void loginUsingIdentityAsync(AuthenticateClientRequest authClientRequest,
                                 Consumer<LoginResponse> onSuccess,
                                 Consumer<Throwable> onError);

    /**
     * exchange token
     *
     * @param authClientRequest
     * @return LoginResponse with headers
     */
    void loginUsingIdentityWithHeadersAsync(AuthenticateClientRequest authClientRequest,
                                            Consumer<WithHeaders<LoginResponse>> onSuccess,
                                            Consumer<Throwable> onError);

    /**
     * Creates a new version of a secret in the secret store.Either creates a new secret or creates a new version of an existing secret.
     *
     * @param mount The Vault backend to send the request to
     * @param secretId The end-user secret ID
     * @param postSecretParams Parameters to send the HTTP request with
     */
    void postSecretAsync(String mount, String secretId, PostSecretParams postSecretParams,
                         Consumer<Void> onSuccess, Consumer<Throwable> onError);
}
