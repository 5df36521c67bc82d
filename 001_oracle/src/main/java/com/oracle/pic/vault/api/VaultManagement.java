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

import javax.ws.rs.core.MultivaluedMap;

public interface VaultManagement extends AutoCloseable {
    /**
     * Create a config
     *
     * @param mount The Vault backend to send the request to
     * @param role The Vault role to authorize the request
     * @param name The type of config
     * @param createConfigDetails Config parameters
     * @return ConfigDetails
     */
    ConfigDetails createConfig(String mount, String role, String name, CreateConfigDetails createConfigDetails);

    /**
     * Create a config
     *
     * @param mount The Vault backend to send the request to
     * @param role The Vault role to authorize the request
     * @param name The type of config
     * @param createConfigDetails Config parameters
     * @return ConfigDetails with headers
     */
    WithHeaders<ConfigDetails> createConfigWithHeaders(String mount, String role, String name, CreateConfigDetails createConfigDetails);

    /**
     * Delete a config
     *
     * @param mount The Vault backend to send the request to
     * @param role The Vault role to authorize the request
     * @param name The type of config
     * @param iamGroupName The config's IAM group name
     */
    void deleteConfig(String mount, String role, String name, String iamGroupName);

    /**
     * Delete a config
     *
     * @param mount The Vault backend to send the request to
     * @param role The Vault role to authorize the request
     * @param name The type of config
     * @param iamGroupName The config's IAM group name
     * @return Headers
     */
    MultivaluedMap<String, String> deleteConfigWithHeaders(String mount, String role, String name, String iamGroupName);

    /**
     * Delete all versions and metadata for the provided github username.
     *
     * @param mount The Vault backend to send the request to
     * @param username Name that is mapped to a policy in the backend
     */
    void deletePolicy(String mount, String username);

    /**
     * Delete all versions and metadata for the provided github username.
     *
     * @param mount The Vault backend to send the request to
     * @param username Name that is mapped to a policy in the backend
     * @return Headers
     */
    MultivaluedMap<String, String> deletePolicyWithHeaders(String mount, String username);

    /**
     * Delete a role
     *
     * @param mount The Vault backend to send the request to
     * @param role The Vault role to authorize the request
     * @param targetRoleName The name of the targeted role
     */
    void deleteRole(String mount, String role, String targetRoleName);

    /**
     * Delete a role
     *
     * @param mount The Vault backend to send the request to
     * @param role The Vault role to authorize the request
     * @param targetRoleName The name of the targeted role
     * @return Headers
     */
    MultivaluedMap<String, String> deleteRoleWithHeaders(String mount, String role, String targetRoleName);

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
     * Get a config
     *
     * @param mount The Vault backend to send the request to
     * @param role The Vault role to authorize the request
     * @param name The type of config
     * @return ConfigDetails
     */
    ConfigDetails getConfig(String mount, String role, String name);

    /**
     * Get a config
     *
     * @param mount The Vault backend to send the request to
     * @param role The Vault role to authorize the request
     * @param name The type of config
     * @return ConfigDetails with headers
     */
    WithHeaders<ConfigDetails> getConfigWithHeaders(String mount, String role, String name);

    /**
     * Get a policy configured for the target subject
     *
     * @param mount The Vault backend to send the request to
     * @param username Name that is mapped to a policy in the backend
     * @return PolicyDetails
     */

    PolicyDetails getPolicy(String mount, String username);

    /**
     * Get a policy configured for the target subject
     *
     * @param mount The Vault backend to send the request to
     * @param username Name that is mapped to a policy in the backend
     * @return PolicyDetails with headers
     */
    WithHeaders<PolicyDetails> getPolicyWithHeaders(String mount, String username);

    /**
     * Get a role
     *
     * @param mount The Vault backend to send the request to
     * @param role The Vault role to authorize the request
     * @param targetRoleName The name of the targeted role
     * @return RoleDetails
     */
    RoleDetails getRole(String mount, String role, String targetRoleName);

    /**
     * Get a role
     *
     * @param mount The Vault backend to send the request to
     * @param role The Vault role to authorize the request
     * @param targetRoleName The name of the targeted role
     * @return RoleDetails with headers
     */
    WithHeaders<RoleDetails> getRoleWithHeaders(String mount, String role, String targetRoleName);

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
     * Get ConfigDetails list
     * @param mount The Vault backend to send the request from
     * @param role The Vault role to authorize the request
     * @param listAll Whether to get only the basic info on each resource, or everything
     * @return ListDetails of ConfigDetails
     */
    ListDetails listConfigs(String mount, String role, Boolean listAll);

    /**
     * Get ConfigDetails list
     * @param mount The Vault backend to send the request from
     * @param role The Vault role to authorize the request
     * @param listAll Whether to get only the basic info on each resource, or everything
     * @return ListDetails of ConfigDetails with headers
     */
    WithHeaders<ListDetails> listConfigsWithHeaders(String mount, String role, Boolean listAll);

    /**
     * Returns a list of existing names that are mapped to a policy in the backend.
     *
     * @param mount The Vault backend to send the request to
     * @param addLinks Whether to add links for each policy or not
     * @return List of policies
     */
    PolicyListDetails listPolicies(String mount, Boolean addLinks);

    /**
     * Returns a list of existing names that are mapped to a policy in the backend.
     *
     * @param mount The Vault backend to send the request to
     * @param addLinks Whether to add links for each policy or not
     * @return List of policies with headers
     */
    WithHeaders<PolicyListDetails> listPoliciesWithHeaders(String mount, Boolean addLinks);

    /**
     * Get RoleDetails list
     * @param mount The Vault backend to send the request from
     * @param role The Vault role to authorize the request
     * @param listAll Whether to get only the basic info on each resource, or everything
     * @return ListDetails of RoleDetails
     */
    ListDetails listRoles(String mount, String role, Boolean listAll);

    /**
     * Get RoleDetails list
     * @param mount The Vault backend to send the request from
     * @param role The Vault role to authorize the request
     * @param listAll Whether to get only the basic info on each resource, or everything
     * @return ListDetails of RoleDetails with headers
     */
    WithHeaders<ListDetails> listRolesWithHeaders(String mount, String role, Boolean listAll);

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
    ConfigDetails updateConfig(String mount, String role, String name, String iamGroupName, UpdateConfigDetails updateConfigDetails);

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
    WithHeaders<ConfigDetails> updateConfigWithHeaders(String mount, String role, String name, String iamGroupName, UpdateConfigDetails updateConfigDetails);

    /**
     * Updates the configuration for the given policy.
     *
     * The ‘mount’ parameter is the Vault backend to send the request to.
     * The ‘username’ parameter is the name of the policy to update. Must be a subject in PolicyList.
     * The ‘policy’ parameter is the HCL policy to assign.
     * @param mount The Vault backend to send the request to
     * @param username The name of the policy to update
     * @param policy The HCL policy to assign
     */
    void upsertPolicy(String mount, String username, String policy);

    /**
     * Updates the configuration for the given policy.
     *
     * The ‘mount’ parameter is the Vault backend to send the request to.
     * The ‘username’ parameter is the name of the policy to update. Must be a subject in PolicyList.
     * The ‘policy’ parameter is the HCL policy to assign.
     * @param mount The Vault backend to send the request to
     * @param username The name of the policy to update
     * @param policy The HCL policy to assign
     * @return Headers
     */
    MultivaluedMap<String, String> upsertPolicyWithHeaders(String mount, String username, String policy);

    /**
     * Update a role
     *
     * @param mount The Vault backend to send the request to
     * @param role The Vault role to authorize the request
     * @param targetRoleName The name of the targeted role
     * @param upsertRoleDetails New role parameters
     * @return UpdatedRoleDetails
     */
    RoleDetails upsertRole(String mount, String role, String targetRoleName, UpsertRoleDetails upsertRoleDetails);

    /**
     * Update a role
     *
     * @param mount The Vault backend to send the request to
     * @param role The Vault role to authorize the request
     * @param targetRoleName The name of the targeted role
     * @param upsertRoleDetails New role parameters
     * @return UpdatedRoleDetails with headers
     */
    WithHeaders<RoleDetails> upsertRoleWithHeaders(String mount, String role, String targetRoleName, UpsertRoleDetails upsertRoleDetails);
}
