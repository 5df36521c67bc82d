package com.oracle.pic.vault.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.vault.model.AuthenticateClientRequest;
import com.oracle.pic.vault.model.ConfigDetails;
import com.oracle.pic.vault.model.CreateConfigDetails;
import com.oracle.pic.vault.model.GetSecretResponse;
import com.oracle.pic.vault.model.ListDetails;
import com.oracle.pic.vault.model.ListSecretsResponse;
import com.oracle.pic.vault.model.LoginResponse;
import com.oracle.pic.vault.model.PolicyDetails;
import com.oracle.pic.vault.model.PolicyListDetails;
import com.oracle.pic.vault.model.PostSecretParams;
import com.oracle.pic.vault.model.RoleDetails;
import com.oracle.pic.vault.model.UpdateConfigDetails;
import com.oracle.pic.vault.model.UpsertRoleDetails;

import java.util.function.Consumer;

public interface VaultManagementAsync extends AutoCloseable {
    /**
     * Create a config
     *
     * @param mount The Vault backend to send the request to
     * @param role The Vault role to authorize the request
     * @param name The type of config
     * @param createConfigDetails Config parameters
     * @return ConfigDetails
     */
    void createConfigAsync(String mount, String role, String name, CreateConfigDetails createConfigDetails,
                           Consumer<ConfigDetails> onSuccess, Consumer<Throwable> onError);

    /**
     * Create a config
     *
     * @param mount The Vault backend to send the request to
     * @param role The Vault role to authorize the request
     * @param name The type of config
     * @param createConfigDetails Config parameters
     * @return ConfigDetails with headers
     */
    void createConfigWithHeadersAsync(String mount, String role, String name, CreateConfigDetails createConfigDetails,
                                      Consumer<WithHeaders<ConfigDetails>> consumer, Consumer<Throwable> onError);

    /**
     * Delete a config
     *
     * @param mount The Vault backend to send the request to
     * @param role The Vault role to authorize the request
     * @param name The type of config
     * @param iamGroupName The config's IAM group name
     */
    void deleteConfigAsync(String mount, String role, String name, String iamGroupName,
                           Consumer<Void> onSuccess, Consumer<Throwable> onError);

    /**
     * Delete all versions and metadata for the provided github username.
     *
     * @param mount The Vault backend to send the request to
     * @param username Name that is mapped to a policy in the backend
     */
    void deletePolicyAsync(String mount, String username,
                           Consumer<Void> onSuccess, Consumer<Throwable> onError);

    /**
     * Delete a role
     *
     * @param mount The Vault backend to send the request to
     * @param role The Vault role to authorize the request
     * @param targetRoleName The name of the targeted role
     */
    void deleteRoleAsync(String mount, String role, String targetRoleName,
                         Consumer<Void> onSuccess, Consumer<Throwable> onError);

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
     * Get a config
     *
     * @param mount The Vault backend to send the request to
     * @param role The Vault role to authorize the request
     * @param name The type of config
     * @return ConfigDetails
     */
    void getConfigAsync(String mount, String role, String name,
                        Consumer<ConfigDetails> onSuccess, Consumer<Throwable> onError);

    /**
     * Get a config
     *
     * @param mount The Vault backend to send the request to
     * @param role The Vault role to authorize the request
     * @param name The type of config
     * @return ConfigDetails with headers
     */
    void getConfigWithHeadersAsync(String mount, String role, String name,
                                   Consumer<WithHeaders<ConfigDetails>> onSuccess,
                                   Consumer<Throwable> onError);

    /**
     * Get a policy configured for the target subject
     *
     * @param mount The Vault backend to send the request to
     * @param username Name that is mapped to a policy in the backend
     * @return PolicyDetails
     */
    void getPolicyAsync(String mount, String username,
                        Consumer<PolicyDetails> onSuccess, Consumer<Throwable> onError);

    /**
     * Get a policy configured for the target subject
     *
     * @param mount The Vault backend to send the request to
     * @param username Name that is mapped to a policy in the backend
     * @return PolicyDetails with headers
     */
    void getPolicyWithHeadersAsync(String mount, String username,
                                   Consumer<WithHeaders<PolicyDetails>> onSuccess,
                                   Consumer<Throwable> onError);

    /**
     * Get a role
     *
     * @param mount The Vault backend to send the request to
     * @param role The Vault role to authorize the request
     * @param targetRoleName The name of the targeted role
     * @return RoleDetails
     */
    void getRoleAsync(String mount, String role, String targetRoleName,
                      Consumer<RoleDetails> onSuccess, Consumer<Throwable> onError);

    /**
     * Get a role
     *
     * @param mount The Vault backend to send the request to
     * @param role The Vault role to authorize the request
     * @param targetRoleName The name of the targeted role
     * @return RoleDetails with headers
     */
    void getRoleWithHeadersAsync(String mount, String role, String targetRoleName,
                                 Consumer<WithHeaders<RoleDetails>> onSuccess,
                                 Consumer<Throwable> onError);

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
     * Get ConfigDetails list
     * @param mount The Vault backend to send the request from
     * @param role The Vault role to authorize the request
     * @param listAll Whether to get only the basic info on each resource, or everything
     * @return ListDetails of ConfigDetails
     */
    void listConfigsAsync(String mount, String role, Boolean listAll,
                          Consumer<ListDetails> onSuccess, Consumer<Throwable> onError);

    /**
     * Get ConfigDetails list
     * @param mount The Vault backend to send the request from
     * @param role The Vault role to authorize the request
     * @param listAll Whether to get only the basic info on each resource, or everything
     * @return ListDetails of ConfigDetails with headers
     */
    void listConfigsWithHeadersAsync(String mount, String role, Boolean listAll,
                                     Consumer<WithHeaders<ListDetails>> onSuccess,
                                     Consumer<Throwable> onError);

    /**
     * Returns a list of existing names that are mapped to a policy in the backend.
     *
     * @param mount The Vault backend to send the request to
     * @param addLinks Whether to add links for each policy or not
     * @return List of policies
     */
    void listPoliciesAsync(String mount, Boolean addLinks,
                           Consumer<PolicyListDetails> onSuccess, Consumer<Throwable> onError);

    /**
     * Returns a list of existing names that are mapped to a policy in the backend.
     *
     * @param mount The Vault backend to send the request to
     * @param addLinks Whether to add links for each policy or not
     * @return List of policies with headers
     */
    void listPoliciesWithHeadersAsync(String mount, Boolean addLinks,
                                      Consumer<WithHeaders<PolicyListDetails>> onSuccess,
                                      Consumer<Throwable> onError);

    /**
     * Get RoleDetails list
     * @param mount The Vault backend to send the request from
     * @param role The Vault role to authorize the request
     * @param listAll Whether to get only the basic info on each resource, or everything
     * @return ListDetails of RoleDetails
     */
    void listRolesAsync(String mount, String role, Boolean listAll,
                        Consumer<ListDetails> onSuccess, Consumer<Throwable> onError);

    /**
     * Get RoleDetails list
     * @param mount The Vault backend to send the request from
     * @param role The Vault role to authorize the request
     * @param listAll Whether to get only the basic info on each resource, or everything
     * @return ListDetails of RoleDetails with headers
     */
    void listRolesWithHeadersAsync(String mount, String role, Boolean listAll,
                                   Consumer<WithHeaders<ListDetails>> onSuccess,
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

    /**
     * Update a config
     *
     * @param mount The Vault backend to send the request to
     * @param role The Vault role to authorize the request
     * @param name The type of config
     * @param iamGroupName The config's IAM group name
     * @param updateConfigDetails New parameters
     * @return UpdatedConfigDetails
     */
    void updateConfigAsync(String mount, String role, String name, String iamGroupName,
                           UpdateConfigDetails updateConfigDetails,
                           Consumer<ConfigDetails> onSuccess, Consumer<Throwable> onError);

    /**
     * Update a config
     *
     * @param mount The Vault backend to send the request to
     * @param role The Vault role to authorize the request
     * @param name The type of config
     * @param iamGroupName The config's IAM group name
     * @param updateConfigDetails New parameters
     * @return UpdatedConfigDetails with headers
     */
    void updateConfigWithHeadersAsync(String mount, String role, String name, String iamGroupName,
                                      UpdateConfigDetails updateConfigDetails,
                                      Consumer<WithHeaders<ConfigDetails>> onSuccess,
                                      Consumer<Throwable> onError);

    /**
     * Updates the configuration for the given policy.
     *
     * The mount parameter is the Vault backend to send the request to.
     * The username parameter is the name of the policy to update. Must be a subject in PolicyList.
     * The policy parameter is the HCL policy to assign.
     * @param mount The Vault backend to send the request to
     * @param username The name of the policy to update
     * @param policy The HCL policy to assign
     */
    void upsertPolicyAsync(String mount, String username, String policy,
                           Consumer<Void> onSuccess, Consumer<Throwable> onError);

    /**
     * Update a role
     *
     * @param mount The Vault backend to send the request to
     * @param role The Vault role to authorize the request
     * @param targetRoleName The name of the targeted role
     * @param upsertRoleDetails New role parameters
     * @return UpdatedRoleDetails
     */
    void upsertRoleAsync(String mount, String role, String targetRoleName,
                         UpsertRoleDetails upsertRoleDetails,
                         Consumer<RoleDetails> onSuccess, Consumer<Throwable> onError);

    /**
     * Update a role
     *
     * @param mount The Vault backend to send the request to
     * @param role The Vault role to authorize the request
     * @param targetRoleName The name of the targeted role
     * @param upsertRoleDetails New role parameters
     * @return UpdatedRoleDetails with headers
     */
    void upsertRoleWithHeadersAsync(String mount, String role, String targetRoleName,
                                    UpsertRoleDetails upsertRoleDetails,
                                    Consumer<WithHeaders<RoleDetails>> onSuccess,
                                    Consumer<Throwable> onError);
}
