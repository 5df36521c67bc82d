/*
 * Turns the service's HTTP endpoints for auth configs, roles, policies, secrets and logins into
 * typed Java calls built on JAX-RS. Every operation takes the same path: it rejects null arguments
 * with NullPointerException, then builds a WebTarget from the inherited baseTarget by appending
 * path segments and sometimes a "list" query parameter. It then adds the X-Vault-Token header
 * (except the two logins) and an Accept of application/json, logs the verb and URI at debug level,
 * and hands the builder to one of the superclass's get, post, put or delete helpers. Each
 * operation comes as a pair: a plain method that returns the decoded body or nothing, and a
 * WithHeaders twin that returns a wrapper or a header map. The methods keep no state of their own
 * between requests, so they can be called in any order.
 */
package com.oracle.pic.vault.api;

import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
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

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Vault Management API
 */
public class VaultManagementClient extends com.oracle.pic.commons.client.RestClient implements VaultManagement {

    /**
     * This is the class-wide logger. It is used only for the one debug line each method writes
     * before sending. That line holds the HTTP verb and the full target URI, including any query
     * string, but no header values, so the token header is not part of the message.
     */
    private static final Logger log = LoggerFactory.getLogger(VaultManagementClient.class);

    /**
     * Builds the client from an endpoint string. How the string is parsed and which HTTP client
     * backs the requests is decided in RestClient, not here.
     */
    public VaultManagementClient(String endpoint) {
        super(endpoint);
    }

    /**
     * Takes the endpoint and HTTP settings from an OracleHttpClientConfig and passes the object
     * straight to RestClient.
     */
    public VaultManagementClient(OracleHttpClientConfig config) {
        super(config);
    }

    /**
     * Forwards a caller-supplied JAX-RS Client and base URI to RestClient. The methods below reach
     * that setup only through the inherited baseTarget.
     */
    public VaultManagementClient(javax.ws.rs.client.Client httpClient, URI endpoint) {
        super(httpClient, endpoint);
    }

    /**
     * Same as the previous constructor, plus a RetryHelper handed to RestClient. Nothing in the
     * methods below retries on its own, so any retrying happens inside the superclass helpers.
     */
    public VaultManagementClient(javax.ws.rs.client.Client httpClient, URI endpoint, com.oracle.pic.commons.client.retry.RetryHelper retryHelper) {
        super(httpClient, endpoint, retryHelper);
    }

    /**
     * Creates config for a secret engine or auth plugin.
     *
     * @param xVaultToken Vault token for accessing to secret engines or auth plugins
     * @param authPluginName String path of the SE or AP. For example: userpass, approle
     * @param configName String config name to access concurrent instances of AP (for example <AP-type>-<name> userpass-instance1)
     * @param createConfigDetails Details of the configuration to be created
     * @return {@link ConfigDetails}
     */
    @Override
    public ConfigDetails createConfig(
            String xVaultToken,
            String authPluginName,
            String configName,
            CreateConfigDetails createConfigDetails) {
        // The required arguments are checked one by one in declaration order before any target is
        // built. A call with several nulls therefore reports the first one, here the token, and no
        // request is made. Only null is refused; an empty string is not checked at this point.
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (authPluginName == null) {
            throw new NullPointerException("authPluginName is required");
        }
        if (configName == null) {
            throw new NullPointerException("configName is required");
        }
        if (createConfigDetails == null) {
            throw new NullPointerException("createConfigDetails is required");
        }

        // The URI becomes base/auth/{authPluginName}/config/{configName}; for "userpass" and
        // "userpass-instance1" that is .../auth/userpass/config/userpass-instance1. In JAX-RS each
        // path call returns a new WebTarget rather than changing the old one, which is why the
        // whole chain is assigned at once. Calling toString on a String returns the same string.
        javax.ws.rs.client.WebTarget target = baseTarget.path("auth").path(authPluginName.toString()).path("config").path(configName.toString());
        // request() starts an Invocation.Builder for the finished URI. The headers below are added
        // to this builder, and nothing goes over the network until a superclass helper invokes it.
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        // The caller's token travels in the X-Vault-Token header. It is passed exactly as given,
        // since only null is checked above.
        ib.header("X-Vault-Token", xVaultToken);
        // Asks for JSON back. The typed helpers below decode the reply into whatever model class
        // they are given.
        ib.accept("application/json");
        // The line is written before sending, so it appears even when the request later fails. The
        // verb is a literal string and is kept in step with the helper called below only by hand.
        log.debug("Client request: {} {}", "POST", target.getUri());

        // POSTs createConfigDetails as a JSON body and decodes the reply into ConfigDetails.
        // Status codes and errors are handled inside the superclass helper, not in this method.
        return post(ib, createConfigDetails, "application/json", ConfigDetails.class);
    }
    /**
     * Builds the same request as createConfig but finishes with postWithHeaders, which returns the
     * ConfigDetails inside a WithHeaders wrapper. The two methods build their requests separately,
     * so a change to the path or headers in one has to be copied to the other.
     */
    @Override
    public com.oracle.pic.commons.client.model.WithHeaders<ConfigDetails> createConfigWithHeaders(
            String xVaultToken,
            String authPluginName,
            String configName,
            CreateConfigDetails createConfigDetails) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (authPluginName == null) {
            throw new NullPointerException("authPluginName is required");
        }
        if (configName == null) {
            throw new NullPointerException("configName is required");
        }
        if (createConfigDetails == null) {
            throw new NullPointerException("createConfigDetails is required");
        }

        javax.ws.rs.client.WebTarget target = baseTarget.path("auth").path(authPluginName.toString()).path("config").path(configName.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "POST", target.getUri());

        return postWithHeaders(ib, createConfigDetails, "application/json", ConfigDetails.class);
    }

    /**
     * Deletes config of a secret engine or auth plugin
     *
     * @param xVaultToken Vault token for accessing to secret engines or auth plugins
     * @param authPluginName String path of the SE or AP. For example: userpass, approle
     * @param configName String config name to access concurrent instances of AP (for example <AP-type>-<name> userpass-instance1)
     * @param ifMatch Value sent in the if-match header
     */
    @Override
    public void deleteConfig(
            String xVaultToken,
            String authPluginName,
            String configName,
            String ifMatch) {
        // ifMatch is required for a config delete; a null value stops the call here instead of the
        // request going out without the header.
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (authPluginName == null) {
            throw new NullPointerException("authPluginName is required");
        }
        if (configName == null) {
            throw new NullPointerException("configName is required");
        }
        if (ifMatch == null) {
            throw new NullPointerException("ifMatch is required");
        }

        javax.ws.rs.client.WebTarget target = baseTarget.path("auth").path(authPluginName.toString()).path("config").path(configName.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        // The if-match header carries the caller's value unchanged. Only the config delete and
        // update methods in this class send it.
        ib.header("if-match", ifMatch);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "DELETE", target.getUri());

        // Sends a DELETE with no body and no expected result type, so this variant returns nothing
        // to the caller.
        delete(ib);
    }
    /**
     * Twin of deleteConfig with identical checks, path and headers. It returns whatever
     * deleteWithHeaders gives back as a MultivaluedMap of strings, since a delete has no body to
     * decode.
     */
    @Override
    public javax.ws.rs.core.MultivaluedMap<String, String> deleteConfigWithHeaders(
            String xVaultToken,
            String authPluginName,
            String configName,
            String ifMatch) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (authPluginName == null) {
            throw new NullPointerException("authPluginName is required");
        }
        if (configName == null) {
            throw new NullPointerException("configName is required");
        }
        if (ifMatch == null) {
            throw new NullPointerException("ifMatch is required");
        }

        javax.ws.rs.client.WebTarget target = baseTarget.path("auth").path(authPluginName.toString()).path("config").path(configName.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.header("if-match", ifMatch);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "DELETE", target.getUri());

        // The header map is returned as received from the superclass helper; nothing is filtered
        // or copied here.
        return deleteWithHeaders(ib);
    }

    /**
     * Deletes a policy
     *
     * @param xVaultToken Vault token for accessing to secret engines or auth plugins
     * @param policyName Name of the policy to delete
     */
    @Override
    public void deletePolicy(
            String xVaultToken,
            String policyName) {
        // Only the token and the policy name are needed. Policies live under a fixed prefix rather
        // than under an auth plugin.
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (policyName == null) {
            throw new NullPointerException("policyName is required");
        }

        // Produces base/sys/policy/{policyName}, for example .../sys/policy/readers. getPolicy and
        // upsertPolicy use this same URI shape, so the three calls act on one resource with
        // different verbs.
        javax.ws.rs.client.WebTarget target = baseTarget.path("sys").path("policy").path(policyName.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "DELETE", target.getUri());

        // A plain DELETE whose response is not returned to the caller.
        delete(ib);
    }
    /**
     * Same request as deletePolicy; it returns the response header map from deleteWithHeaders
     * instead of nothing.
     */
    @Override
    public javax.ws.rs.core.MultivaluedMap<String, String> deletePolicyWithHeaders(
            String xVaultToken,
            String policyName) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (policyName == null) {
            throw new NullPointerException("policyName is required");
        }

        javax.ws.rs.client.WebTarget target = baseTarget.path("sys").path("policy").path(policyName.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "DELETE", target.getUri());

        return deleteWithHeaders(ib);
    }

    /**
     * Deletes role by secret engine or auth plugin
     *
     * @param xVaultToken Vault token for accessing to secret engines or auth plugins
     * @param authPluginName String path of the SE or AP. For example: userpass, approle
     * @param roleName Role name
     */
    @Override
    public void deleteRole(
            String xVaultToken,
            String authPluginName,
            String roleName) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (authPluginName == null) {
            throw new NullPointerException("authPluginName is required");
        }
        if (roleName == null) {
            throw new NullPointerException("roleName is required");
        }

        // Produces base/auth/{authPluginName}/role/{roleName}; for "approle" and "web" that is
        // .../auth/approle/role/web. getRole and upsertRole build the same shape. Unlike the
        // config delete, no if-match header is sent.
        javax.ws.rs.client.WebTarget target = baseTarget.path("auth").path(authPluginName.toString()).path("role").path(roleName.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "DELETE", target.getUri());

        delete(ib);
    }
    /**
     * Twin of deleteRole returning the header map. The argument checks run in the same order, so
     * the error messages match.
     */
    @Override
    public javax.ws.rs.core.MultivaluedMap<String, String> deleteRoleWithHeaders(
            String xVaultToken,
            String authPluginName,
            String roleName) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (authPluginName == null) {
            throw new NullPointerException("authPluginName is required");
        }
        if (roleName == null) {
            throw new NullPointerException("roleName is required");
        }

        javax.ws.rs.client.WebTarget target = baseTarget.path("auth").path(authPluginName.toString()).path("role").path(roleName.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "DELETE", target.getUri());

        return deleteWithHeaders(ib);
    }

    /**
     * Deletes secret inside the path
     *
     * @param xVaultToken Vault token for accessing to secret engines or auth plugins
     * @param path Secret path
     */
    @Override
    public void deleteSecret(
            String xVaultToken,
            String path) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (path == null) {
            throw new NullPointerException("path is required");
        }

        // The whole caller-supplied path is appended in one call. Under JAX-RS path rules the
        // slashes in a value such as "secret/data/app" are kept, so it becomes three segments
        // under the base. No prefix is added, so the caller passes the full route.
        javax.ws.rs.client.WebTarget target = baseTarget.path(path.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "DELETE", target.getUri());

        // A DELETE on the caller's route, with nothing returned.
        delete(ib);
    }
    /**
     * Same as deleteSecret, but returns the response headers from deleteWithHeaders.
     */
    @Override
    public javax.ws.rs.core.MultivaluedMap<String, String> deleteSecretWithHeaders(
            String xVaultToken,
            String path) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (path == null) {
            throw new NullPointerException("path is required");
        }

        javax.ws.rs.client.WebTarget target = baseTarget.path(path.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "DELETE", target.getUri());

        return deleteWithHeaders(ib);
    }

    /**
     * Gets details of a secret engine's or auth plugin's config
     *
     * @param xVaultToken Vault token for accessing to secret engines or auth plugins
     * @param authPluginName String path of the SE or AP. For example: userpass, approle
     * @param configName String config name to access concurrent instances of AP (for example <AP-type>-<name> userpass-instance1)
     * @return {@link ConfigDetails}
     */
    @Override
    public ConfigDetails getConfig(
            String xVaultToken,
            String authPluginName,
            String configName) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (authPluginName == null) {
            throw new NullPointerException("authPluginName is required");
        }
        if (configName == null) {
            throw new NullPointerException("configName is required");
        }

        // Uses the same auth/{authPluginName}/config/{configName} URI as the create, update and
        // delete calls; only the verb differs.
        javax.ws.rs.client.WebTarget target = baseTarget.path("auth").path(authPluginName.toString()).path("config").path(configName.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        // GET with no body; the JSON reply is decoded into ConfigDetails by the superclass helper.
        return get(ib, ConfigDetails.class);
    }
    /**
     * Twin of getConfig. It wraps the decoded ConfigDetails in WithHeaders via getWithHeaders
     * instead of returning it bare.
     */
    @Override
    public com.oracle.pic.commons.client.model.WithHeaders<ConfigDetails> getConfigWithHeaders(
            String xVaultToken,
            String authPluginName,
            String configName) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (authPluginName == null) {
            throw new NullPointerException("authPluginName is required");
        }
        if (configName == null) {
            throw new NullPointerException("configName is required");
        }

        javax.ws.rs.client.WebTarget target = baseTarget.path("auth").path(authPluginName.toString()).path("config").path(configName.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        return getWithHeaders(ib, ConfigDetails.class);
    }

    /**
     * Gets details of a policy
     *
     * @param xVaultToken Vault token for accessing to secret engines or auth plugins
     * @param policyName Name of the policy to get
     * @return {@link PolicyDetails}
     */
    @Override
    public PolicyDetails getPolicy(
            String xVaultToken,
            String policyName) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (policyName == null) {
            throw new NullPointerException("policyName is required");
        }

        // Same sys/policy/{policyName} URI as deletePolicy and upsertPolicy, here read with GET.
        javax.ws.rs.client.WebTarget target = baseTarget.path("sys").path("policy").path(policyName.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        // The reply is decoded into PolicyDetails; no if-match header or query parameter is
        // involved.
        return get(ib, PolicyDetails.class);
    }
    /**
     * Twin of getPolicy that returns the decoded PolicyDetails inside a WithHeaders wrapper.
     */
    @Override
    public com.oracle.pic.commons.client.model.WithHeaders<PolicyDetails> getPolicyWithHeaders(
            String xVaultToken,
            String policyName) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (policyName == null) {
            throw new NullPointerException("policyName is required");
        }

        javax.ws.rs.client.WebTarget target = baseTarget.path("sys").path("policy").path(policyName.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        return getWithHeaders(ib, PolicyDetails.class);
    }

    /**
     * Gets details of a role by secret engine or auth plugin
     *
     * @param xVaultToken Vault token for accessing to secret engines or auth plugins
     * @param authPluginName String path of the SE or AP. For example: userpass, approle
     * @param roleName Role name
     * @return {@link RoleDetails}
     */
    @Override
    public RoleDetails getRole(
            String xVaultToken,
            String authPluginName,
            String roleName) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (authPluginName == null) {
            throw new NullPointerException("authPluginName is required");
        }
        if (roleName == null) {
            throw new NullPointerException("roleName is required");
        }

        // Reads the same auth/{authPluginName}/role/{roleName} URI that deleteRole and upsertRole
        // use.
        javax.ws.rs.client.WebTarget target = baseTarget.path("auth").path(authPluginName.toString()).path("role").path(roleName.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        // Decodes the JSON reply into RoleDetails.
        return get(ib, RoleDetails.class);
    }
    /**
     * Twin of getRole that returns RoleDetails inside WithHeaders.
     */
    @Override
    public com.oracle.pic.commons.client.model.WithHeaders<RoleDetails> getRoleWithHeaders(
            String xVaultToken,
            String authPluginName,
            String roleName) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (authPluginName == null) {
            throw new NullPointerException("authPluginName is required");
        }
        if (roleName == null) {
            throw new NullPointerException("roleName is required");
        }

        javax.ws.rs.client.WebTarget target = baseTarget.path("auth").path(authPluginName.toString()).path("role").path(roleName.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        return getWithHeaders(ib, RoleDetails.class);
    }

    /**
     * Gets a secret
     *
     * @param xVaultToken Vault token for accessing to secret engines or auth plugins
     * @param path Secret path
     * @return {@link GetSecretResponse}
     */
    @Override
    public GetSecretResponse getSecret(
            String xVaultToken,
            String path) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (path == null) {
            throw new NullPointerException("path is required");
        }

        // As with deleteSecret, the caller's path is appended whole with its slashes kept, so
        // "secret/app" is read from base/secret/app.
        javax.ws.rs.client.WebTarget target = baseTarget.path(path.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        // The reply is decoded into GetSecretResponse; what it holds depends on that model class
        // and the server's answer.
        return get(ib, GetSecretResponse.class);
    }
    /**
     * Twin of getSecret that returns the GetSecretResponse inside WithHeaders.
     */
    @Override
    public com.oracle.pic.commons.client.model.WithHeaders<GetSecretResponse> getSecretWithHeaders(
            String xVaultToken,
            String path) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (path == null) {
            throw new NullPointerException("path is required");
        }

        javax.ws.rs.client.WebTarget target = baseTarget.path(path.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        return getWithHeaders(ib, GetSecretResponse.class);
    }

    /**
     * Lists configs of a secret engine or auth plugin
     *
     * @param xVaultToken Vault token for accessing to secret engines or auth plugins
     * @param authPluginName String path of the SE or AP. For example: userpass, approle
     * @param list Sent as the 'list' query param
     * @return {@link ListDetails}
     */
    @Override
    public ListDetails listConfigs(
            String xVaultToken,
            String authPluginName,
            Boolean list) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (authPluginName == null) {
            throw new NullPointerException("authPluginName is required");
        }
        // list is a Boolean object so it can be null, and null is refused here. Both true and
        // false pass, and false is still sent as a parameter.
        if (list == null) {
            throw new NullPointerException("list is required");
        }

        // The path stops at /config with no name segment, so the request addresses the collection
        // of configs under the plugin rather than one config.
        javax.ws.rs.client.WebTarget target = baseTarget.path("auth").path(authPluginName.toString()).path("config");
        // queryParam also returns a new WebTarget, so it must be reassigned or the parameter would
        // be lost. The Boolean is written as text, giving for example
        // .../auth/userpass/config?list=true.
        target = target.queryParam("list", list);
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        // The list reply is decoded into ListDetails, the same type listRoles uses.
        return get(ib, ListDetails.class);
    }
    /**
     * Twin of listConfigs with the same query parameter, returning ListDetails inside WithHeaders.
     */
    @Override
    public com.oracle.pic.commons.client.model.WithHeaders<ListDetails> listConfigsWithHeaders(
            String xVaultToken,
            String authPluginName,
            Boolean list) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (authPluginName == null) {
            throw new NullPointerException("authPluginName is required");
        }
        if (list == null) {
            throw new NullPointerException("list is required");
        }

        javax.ws.rs.client.WebTarget target = baseTarget.path("auth").path(authPluginName.toString()).path("config");
        target = target.queryParam("list", list);
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        return getWithHeaders(ib, ListDetails.class);
    }

    /**
     * Lists policies
     *
     * @param xVaultToken Vault token for accessing to secret engines or auth plugins
     * @param list Sent as the 'list' query param
     * @return {@link PolicyListDetails}
     */
    @Override
    public PolicyListDetails listPolicies(
            String xVaultToken,
            Boolean list) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (list == null) {
            throw new NullPointerException("list is required");
        }

        // Produces base/sys/policy with no name, the collection that getPolicy and deletePolicy
        // address one entry of.
        javax.ws.rs.client.WebTarget target = baseTarget.path("sys").path("policy");
        // The reassignment keeps the parameter, giving for example .../sys/policy?list=true. It
        // also means the URI in the debug line below includes the query string.
        target = target.queryParam("list", list);
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        // Unlike the config and role lists, this reply is decoded into its own type,
        // PolicyListDetails.
        return get(ib, PolicyListDetails.class);
    }
    /**
     * Twin of listPolicies returning PolicyListDetails inside WithHeaders.
     */
    @Override
    public com.oracle.pic.commons.client.model.WithHeaders<PolicyListDetails> listPoliciesWithHeaders(
            String xVaultToken,
            Boolean list) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (list == null) {
            throw new NullPointerException("list is required");
        }

        javax.ws.rs.client.WebTarget target = baseTarget.path("sys").path("policy");
        target = target.queryParam("list", list);
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        return getWithHeaders(ib, PolicyListDetails.class);
    }

    /**
     * Lists roles by secret engine or auth plugin
     *
     * @param xVaultToken Vault token for accessing to secret engines or auth plugins
     * @param authPluginName String path of the SE or AP. For example: userpass, approle
     * @param list Sent as the 'list' query param
     * @return {@link ListDetails}
     */
    @Override
    public ListDetails listRoles(
            String xVaultToken,
            String authPluginName,
            Boolean list) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (authPluginName == null) {
            throw new NullPointerException("authPluginName is required");
        }
        if (list == null) {
            throw new NullPointerException("list is required");
        }

        // Produces base/auth/{authPluginName}/role with no role name; for "approle" and list true
        // that is .../auth/approle/role?list=true.
        javax.ws.rs.client.WebTarget target = baseTarget.path("auth").path(authPluginName.toString()).path("role");
        target = target.queryParam("list", list);
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        // Decoded into ListDetails, the same type listConfigs returns.
        return get(ib, ListDetails.class);
    }
    /**
     * Twin of listRoles that returns the ListDetails inside WithHeaders.
     */
    @Override
    public com.oracle.pic.commons.client.model.WithHeaders<ListDetails> listRolesWithHeaders(
            String xVaultToken,
            String authPluginName,
            Boolean list) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (authPluginName == null) {
            throw new NullPointerException("authPluginName is required");
        }
        if (list == null) {
            throw new NullPointerException("list is required");
        }

        javax.ws.rs.client.WebTarget target = baseTarget.path("auth").path(authPluginName.toString()).path("role");
        target = target.queryParam("list", list);
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        return getWithHeaders(ib, ListDetails.class);
    }

    /**
     * Lists secrets inside the secretPath
     *
     * @param xVaultToken Vault token for accessing to secret engines or auth plugins
     * @param secretPath Path to lookup
     * @param list Sent as the 'list' query param
     * @return {@link ListSecretsResponse}
     */
    @Override
    public ListSecretsResponse listSecrets(
            String xVaultToken,
            String secretPath,
            Boolean list) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (secretPath == null) {
            throw new NullPointerException("secretPath is required");
        }
        if (list == null) {
            throw new NullPointerException("list is required");
        }

        // The caller's path is appended whole, like the other secret calls, and the query
        // parameter is then added to it, giving for example base/secret/app?list=true.
        javax.ws.rs.client.WebTarget target = baseTarget.path(secretPath.toString());
        target = target.queryParam("list", list);
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        // Decoded into ListSecretsResponse, a different type from the ListDetails used for configs
        // and roles.
        return get(ib, ListSecretsResponse.class);
    }
    /**
     * Twin of listSecrets with the same checks and URI, returning the result inside WithHeaders.
     */
    @Override
    public com.oracle.pic.commons.client.model.WithHeaders<ListSecretsResponse> listSecretsWithHeaders(
            String xVaultToken,
            String secretPath,
            Boolean list) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (secretPath == null) {
            throw new NullPointerException("secretPath is required");
        }
        if (list == null) {
            throw new NullPointerException("list is required");
        }

        javax.ws.rs.client.WebTarget target = baseTarget.path(secretPath.toString());
        target = target.queryParam("list", list);
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "GET", target.getUri());

        return getWithHeaders(ib, ListSecretsResponse.class);
    }

    /**
     * Logs in through the internaloci auth plugin.
     *
     * @param authenticateClientRequest request body
     * @return {@link LoginResponse}
     */
    @Override
    public LoginResponse loginUsingIdentity(
            AuthenticateClientRequest authenticateClientRequest) {
        // The request body is the only input. No token is taken or checked, so this call can be
        // made without a token in hand.
        if (authenticateClientRequest == null) {
            throw new NullPointerException("authenticateClientRequest is required");
        }

        // Posts to the fixed route base/auth/internaloci/login; no part of the path comes from the
        // caller.
        javax.ws.rs.client.WebTarget target = baseTarget.path("auth").path("internaloci").path("login");
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        // Only Accept is set here. This is one of the two methods in the class that send no
        // X-Vault-Token header.
        ib.accept("application/json");
        log.debug("Client request: {} {}", "POST", target.getUri());

        // The body is sent as JSON and the reply is decoded into LoginResponse.
        return post(ib, authenticateClientRequest, "application/json", LoginResponse.class);
    }
    /**
     * Twin of loginUsingIdentity returning LoginResponse inside WithHeaders, with the same null
     * check on the body.
     */
    @Override
    public com.oracle.pic.commons.client.model.WithHeaders<LoginResponse> loginUsingIdentityWithHeaders(
            AuthenticateClientRequest authenticateClientRequest) {
        if (authenticateClientRequest == null) {
            throw new NullPointerException("authenticateClientRequest is required");
        }

        javax.ws.rs.client.WebTarget target = baseTarget.path("auth").path("internaloci").path("login");
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "POST", target.getUri());

        return postWithHeaders(ib, authenticateClientRequest, "application/json", LoginResponse.class);
    }

    /**
     * Logs in through the pki auth plugin with an empty body.
     *
     * @return {@link LoginResponse}
     */
    @Override
    public LoginResponse loginUsingPki() {
        // Takes no arguments, so there are no checks, and posts to the fixed route
        // base/auth/pki/login without a token header.
        javax.ws.rs.client.WebTarget target = baseTarget.path("auth").path("pki").path("login");
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "POST", target.getUri());

        // The entity is the empty string labelled application/json. Nothing in this method
        // identifies the caller, and the reply is decoded into LoginResponse.
        return post(ib, "", "application/json", LoginResponse.class);
    }
    /**
     * Twin of loginUsingPki that sends the same empty body and returns LoginResponse inside
     * WithHeaders.
     */
    @Override
    public com.oracle.pic.commons.client.model.WithHeaders<LoginResponse> loginUsingPkiWithHeaders() {
        javax.ws.rs.client.WebTarget target = baseTarget.path("auth").path("pki").path("login");
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.accept("application/json");
        log.debug("Client request: {} {}", "POST", target.getUri());

        return postWithHeaders(ib, "", "application/json", LoginResponse.class);
    }

    /**
     * Creates a secret
     *
     * @param xVaultToken Vault token for accessing to secret engines or auth plugins
     * @param path Secret/secret_id path
     * @param body {@link PostSecretParams}
     */
    @Override
    public void postSecret(
            String xVaultToken,
            String path,
            PostSecretParams body) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (path == null) {
            throw new NullPointerException("path is required");
        }
        if (body == null) {
            throw new NullPointerException("body is required");
        }

        // Same path rule as getSecret and deleteSecret, so a POST here writes to the route that
        // getSecret reads from.
        javax.ws.rs.client.WebTarget target = baseTarget.path(path.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "POST", target.getUri());

        // This post overload has no response class, so any reply body is not decoded and the
        // method returns nothing.
        post(ib, body, "application/json");
    }
    /**
     * Twin of postSecret. postWithHeadersOnly returns just the response header map, since no
     * result type is requested.
     */
    @Override
    public javax.ws.rs.core.MultivaluedMap<String, String> postSecretWithHeaders(
            String xVaultToken,
            String path,
            PostSecretParams body) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (path == null) {
            throw new NullPointerException("path is required");
        }
        if (body == null) {
            throw new NullPointerException("body is required");
        }

        javax.ws.rs.client.WebTarget target = baseTarget.path(path.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "POST", target.getUri());

        return postWithHeadersOnly(ib, body, "application/json");
    }

    /**
     * Updates config of a secret engine or auth plugin
     *
     * @param xVaultToken Vault token for accessing to secret engines or auth plugins
     * @param authPluginName String path of the SE or AP. For example: userpass, approle
     * @param configName String config name to access concurrent instances of AP (for example <AP-type>-<name> userpass-instance1)
     * @param ifMatch Value sent in the if-match header
     * @param updateConfigDetails Details of the configuration
     * @return {@link ConfigDetails}
     */
    @Override
    public ConfigDetails updateConfig(
            String xVaultToken,
            String authPluginName,
            String configName,
            String ifMatch,
            UpdateConfigDetails updateConfigDetails) {
        // All five arguments are required. A null ifMatch is refused like any other argument, so
        // an update never goes out without the if-match header.
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (authPluginName == null) {
            throw new NullPointerException("authPluginName is required");
        }
        if (configName == null) {
            throw new NullPointerException("configName is required");
        }
        if (ifMatch == null) {
            throw new NullPointerException("ifMatch is required");
        }
        if (updateConfigDetails == null) {
            throw new NullPointerException("updateConfigDetails is required");
        }

        // Same config URI as getConfig, so a value read there can be written back here with PUT.
        javax.ws.rs.client.WebTarget target = baseTarget.path("auth").path(authPluginName.toString()).path("config").path(configName.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        // The if-match value goes out as given, as in deleteConfig.
        ib.header("if-match", ifMatch);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "PUT", target.getUri());

        // PUTs updateConfigDetails as JSON and decodes the reply into ConfigDetails, unlike the
        // policy PUT further down, which returns nothing.
        return put(ib, updateConfigDetails, "application/json", ConfigDetails.class);
    }
    /**
     * Twin of updateConfig that returns ConfigDetails inside WithHeaders via putWithHeaders.
     */
    @Override
    public com.oracle.pic.commons.client.model.WithHeaders<ConfigDetails> updateConfigWithHeaders(
            String xVaultToken,
            String authPluginName,
            String configName,
            String ifMatch,
            UpdateConfigDetails updateConfigDetails) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (authPluginName == null) {
            throw new NullPointerException("authPluginName is required");
        }
        if (configName == null) {
            throw new NullPointerException("configName is required");
        }
        if (ifMatch == null) {
            throw new NullPointerException("ifMatch is required");
        }
        if (updateConfigDetails == null) {
            throw new NullPointerException("updateConfigDetails is required");
        }

        javax.ws.rs.client.WebTarget target = baseTarget.path("auth").path(authPluginName.toString()).path("config").path(configName.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.header("if-match", ifMatch);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "PUT", target.getUri());

        return putWithHeaders(ib, updateConfigDetails, "application/json", ConfigDetails.class);
    }

    /**
     * Upsert policy
     *
     * @param xVaultToken Vault token for accessing to secret engines or auth plugins
     * @param policyName Name of the policy
     * @param body Details of the policy
     */
    @Override
    public void upsertPolicy(
            String xVaultToken,
            String policyName,
            String body) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (policyName == null) {
            throw new NullPointerException("policyName is required");
        }
        // The policy body is a plain String, not a model object, and only null is refused.
        if (body == null) {
            throw new NullPointerException("body is required");
        }

        // Same sys/policy/{policyName} URI as getPolicy and deletePolicy, so this one call both
        // creates and replaces a policy.
        javax.ws.rs.client.WebTarget target = baseTarget.path("sys").path("policy").path(policyName.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "PUT", target.getUri());

        // JAX-RS writes a String entity as it is, so the caller supplies text already in JSON
        // form. No response type is given, so nothing is decoded or returned.
        put(ib, body, "application/json");
    }
    /**
     * Twin of upsertPolicy. putWithHeadersOnly returns only the response header map.
     */
    @Override
    public javax.ws.rs.core.MultivaluedMap<String, String> upsertPolicyWithHeaders(
            String xVaultToken,
            String policyName,
            String body) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (policyName == null) {
            throw new NullPointerException("policyName is required");
        }
        if (body == null) {
            throw new NullPointerException("body is required");
        }

        javax.ws.rs.client.WebTarget target = baseTarget.path("sys").path("policy").path(policyName.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "PUT", target.getUri());

        return putWithHeadersOnly(ib, body, "application/json");
    }

    /**
     * Upserts a role by secret engine or auth plugin
     *
     * @param xVaultToken Vault token for accessing to secret engines or auth plugins
     * @param authPluginName String path of the SE or AP. For example: userpass, approle
     * @param roleName Role name
     * @param upsertRoleDetails Details of the role
     * @return {@link RoleDetails}
     */
    @Override
    public RoleDetails upsertRole(
            String xVaultToken,
            String authPluginName,
            String roleName,
            UpsertRoleDetails upsertRoleDetails) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (authPluginName == null) {
            throw new NullPointerException("authPluginName is required");
        }
        if (roleName == null) {
            throw new NullPointerException("roleName is required");
        }
        if (upsertRoleDetails == null) {
            throw new NullPointerException("upsertRoleDetails is required");
        }

        // Same role URI as getRole and deleteRole.
        javax.ws.rs.client.WebTarget target = baseTarget.path("auth").path(authPluginName.toString()).path("role").path(roleName.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        // Roles are upserted with POST, while policies are upserted with PUT; the logged verb
        // matches the helper used below.
        log.debug("Client request: {} {}", "POST", target.getUri());

        // The role details are sent as JSON and the reply is decoded into RoleDetails.
        return post(ib, upsertRoleDetails, "application/json", RoleDetails.class);
    }
    /**
     * Twin of upsertRole that returns RoleDetails inside WithHeaders via postWithHeaders.
     */
    @Override
    public com.oracle.pic.commons.client.model.WithHeaders<RoleDetails> upsertRoleWithHeaders(
            String xVaultToken,
            String authPluginName,
            String roleName,
            UpsertRoleDetails upsertRoleDetails) {
        if (xVaultToken == null) {
            throw new NullPointerException("xVaultToken is required");
        }
        if (authPluginName == null) {
            throw new NullPointerException("authPluginName is required");
        }
        if (roleName == null) {
            throw new NullPointerException("roleName is required");
        }
        if (upsertRoleDetails == null) {
            throw new NullPointerException("upsertRoleDetails is required");
        }

        javax.ws.rs.client.WebTarget target = baseTarget.path("auth").path(authPluginName.toString()).path("role").path(roleName.toString());
        javax.ws.rs.client.Invocation.Builder ib = target.request();
        ib.header("X-Vault-Token", xVaultToken);
        ib.accept("application/json");
        log.debug("Client request: {} {}", "POST", target.getUri());

        return postWithHeaders(ib, upsertRoleDetails, "application/json", RoleDetails.class);
    }

    /**
     * Escapes one path segment with Guava's path segment escaper, so "a b/c" becomes "a%20b%2Fc"
     * and its slash stays inside a single segment. An empty string is refused with
     * IllegalArgumentException. The Nonnull annotation enforces nothing at runtime, so a null
     * argument fails at isEmpty with a NullPointerException.
     */
    private static String encodePathSegment(@javax.annotation.Nonnull String pathSegment) {
        if (pathSegment.isEmpty()) {
            throw new IllegalArgumentException("Cannot provide empty path segment");
        }
        return com.google.common.net.UrlEscapers.urlPathSegmentEscaper().escape(pathSegment);
    }
}
