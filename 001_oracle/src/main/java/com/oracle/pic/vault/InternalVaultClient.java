package com.oracle.pic.vault;

import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.pic.commons.client.exceptions.RestClientException;
import com.oracle.pic.commons.client.http.OracleHttpClientBuilder;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.commons.client.retry.RetryHelperImpl;
import com.oracle.pic.vault.api.VaultManagementClient;
import com.oracle.pic.vault.model.GetSecretResponse;
import com.oracle.pic.vault.model.ListDetails;
import com.oracle.pic.vault.model.ListSecretsResponse;
import com.oracle.pic.vault.model.LoginResponse;
import com.oracle.pic.vault.model.PolicyDetails;
import com.oracle.pic.vault.model.PolicyListDetails;
import com.oracle.pic.vault.model.PostSecretParams;
import com.oracle.pic.vault.model.RoleDetails;
import com.oracle.pic.vault.model.UpsertRoleDetails;

import java.net.URI;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.ws.rs.client.Client;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * A client to perform various vaults tasks like login, get secret, put secret, upsert policy etc.
 */
@Slf4j
public class InternalVaultClient {

    // Attempt to renew token when it is at most 2 mins (120 seconds) away from nextRenewalTime.
    private static long AUTH_BUFFER_SECONDS = 120;

    /**
     * Converts lease and reload intervals, given in seconds, to the millisecond clock values they
     * are compared against.
     */
    private static long MS_PER_SEC = 1000;

    /**
     * Only the OCI identity login helper receives this path; the PKI helper is built without one.
     */
    static final String DEFAULT_LOGIN_PATH = "/auth/internaloci/login";

    static final String PKI_AUTH_PLUGIN_NAME = "pki";

    static final String INTERNAL_OCI_AUTH_PLUGIN_NAME = "internaloci";

    // minimum time gap between reloading certs and recreating the internal client
    static final long MIN_CERT_RELOAD_INTERVAL_SECONDS = 60;

    // default time gap between reloading certs and recreating the internal client
    static final long DEFAULT_CERT_AUTO_RELOAD_INTERVAL_SECONDS = 1800;

    /**
     * The token and its renewal time are swapped as one object, so a reader never pairs a new
     * token with an old renewal time.
     */
    private AtomicReference<LoginDetails> loginDetailsAtomicReference;

    /**
     * Null until the first client creation succeeds. A failure before then is rethrown to the
     * caller.
     */
    private AtomicReference<ClientDetails> clientDetailsAtomicReference;

    // HTTP client behind the current management client, and the one it replaced. The replaced one
    // is closed at the next reload, so calls still using it can finish first.
    private Client currentHttpClient;
    private Client retiredHttpClient;

    // Will be set only if internalClient is running in customer enclaves (where internalClient uses oci basicAuthentication to authenticate Vault)
    private BasicAuthenticationDetailsProvider basicAuthenticationDetailsProvider;

    /**
     * Role operations are scoped by this name. The PKI constructor sets pki and the customer
     * enclave constructor sets internaloci.
     */
    private String authPluginName;

    private SecretServiceConfig secretServiceConfig;

    /**
     * Internal client constructor (PKI login, service enclave mode)
     */
    public InternalVaultClient(@NonNull SecretServiceConfig secretServiceConfig) {
        // Nothing is built here: the clients and the token are created lazily on the first call.
        log.info("VaultJavaSdk: service enclave mode");
        this.secretServiceConfig = secretServiceConfig;
        this.clientDetailsAtomicReference = new AtomicReference<>();
        this.loginDetailsAtomicReference = new AtomicReference<>();
        this.authPluginName = PKI_AUTH_PLUGIN_NAME;
        sanitizeParameters();
    }

    /**
     * Constructor for internalClient (using OCI Identity) running in customer enclaves
     * @param basicAuthenticationDetailsProvider used for the login and to sign requests to Vault
     */
    public InternalVaultClient(
            @NonNull SecretServiceConfig secretServiceConfig,
            @NonNull BasicAuthenticationDetailsProvider basicAuthenticationDetailsProvider) {
        log.info("VaultJavaSdk: customer enclave mode");
        this.secretServiceConfig = secretServiceConfig;
        this.clientDetailsAtomicReference = new AtomicReference<>();
        this.loginDetailsAtomicReference = new AtomicReference<>();
        this.basicAuthenticationDetailsProvider = basicAuthenticationDetailsProvider;
        this.authPluginName = INTERNAL_OCI_AUTH_PLUGIN_NAME;
        sanitizeParameters();
    }

    /*
       Apply the default cert auto reload interval if none is set,
       and raise a positive interval below the minimum to the minimum
     */
    private void sanitizeParameters() {
        // Example: null becomes 1800 and 30 becomes 60. A value of 600 is kept. Zero or a negative
        // value is also kept, and that disables reloading (see shouldCreateClients).
        if (secretServiceConfig.getAutoReloadCertsIntervalSeconds() == null) {
            log.info("VaultJavaSdk: AutoReloadCertsIntervalSeconds not provided, setting to {} seconds",
                    DEFAULT_CERT_AUTO_RELOAD_INTERVAL_SECONDS);
            secretServiceConfig = secretServiceConfig.withAutoReloadCertsIntervalSeconds(
                    DEFAULT_CERT_AUTO_RELOAD_INTERVAL_SECONDS);
        } else if (secretServiceConfig.getAutoReloadCertsIntervalSeconds() != null
                && secretServiceConfig.getAutoReloadCertsIntervalSeconds() > 0
                && secretServiceConfig.getAutoReloadCertsIntervalSeconds() < MIN_CERT_RELOAD_INTERVAL_SECONDS) {
            log.info("VaultJavaSdk: resetting AutoReloadCertsIntervalSeconds to {} seconds",
                    MIN_CERT_RELOAD_INTERVAL_SECONDS);
            secretServiceConfig = secretServiceConfig.withAutoReloadCertsIntervalSeconds(
                    MIN_CERT_RELOAD_INTERVAL_SECONDS);
        }
    }

    /**
     * Returns the token override if one is set.
     * Otherwise checks if token is already generated,
     * renews the token if its close to expiry time or expired else reuses the existing token
     *
     * @return login client token
     */
    private String getToken() {
        // With an override set, getToken never logs in.
        if (tokenOverride != null) {
            return tokenOverride;
        }
        // This check is not synchronized. refreshToken repeats it under the lock, so callers that
        // race here trigger only one login.
        if (shouldRefreshToken()) {
            refreshToken(false);
        }
        // Non-null here, because refreshToken either stored new details or threw.
        return loginDetailsAtomicReference.get().loginResponse.getAuth().getClientToken();
    }

    /**
     * Regenerate token either forcefully if force parameter is true or by verifying for its validity
     */
    private synchronized void refreshToken(boolean force) {
        // force skips the expiry check. retry passes true after a 403 even when the token still
        // looks valid.
        if (!force && !shouldRefreshToken()) {
            log.debug("VaultJavaSdk: No need to refreshToken now");
            return;
        }

        log.info("VaultJavaSdk: Going to refreshToken now");
        LoginResponse loginResponse = getVaultLoginClient().login();
        // Each of these failures throws before anything is stored, so earlier login details stay
        // unchanged and the next call tries again.
        if (loginResponse == null) {
            throw new RuntimeException("VaultJavaSdk: loginResponse is null");
        }
        if (loginResponse.getAuth() == null) {
            throw new RuntimeException("VaultJavaSdk: loginResponse Auth is null");
        }
        if (loginResponse.getAuth().getLeaseDuration() == null) {
            throw new RuntimeException("VaultJavaSdk: loginResponse Auth leastDuration is null");
        }
        // The lease is in seconds. Example: a lease of 3600 at time T gives a renewal time of T +
        // 3,600,000 ms, and shouldRefreshToken starts renewing about 58 minutes after T.
        final Timestamp currentTimestamp = Timestamp.from(Instant.now());
        Timestamp nextRenewalTime = new Timestamp(
                currentTimestamp.getTime() + (loginResponse.getAuth().getLeaseDuration() * MS_PER_SEC));
        log.info("VaultJavaSdk: nextRenewalTime {} currentTimestamp {} LeaseDuration {}",
                nextRenewalTime, currentTimestamp, loginResponse.getAuth().getLeaseDuration());
        LoginDetails loginDetails = new LoginDetails(loginResponse, nextRenewalTime);
        loginDetailsAtomicReference.set(loginDetails);
    }

    /**
     * Checks if there is no token yet or the current token is expired or near to expiry
     *
     * @return true if token need to be regenerated else false.
     */
    private boolean shouldRefreshToken() {
        LoginDetails loginDetails = loginDetailsAtomicReference.get();
        if (loginDetails == null) {
            log.info("VaultJavaSdk: first time, need to refresh token");
            return true;
        }

        final Timestamp currentTimestamp = Timestamp.from(Instant.now());

        // Integer division truncates: 120.9 s left counts as 120, which is not above the buffer,
        // so the token is renewed. A lease of 120 s or less is therefore renewed on every call.
        long differenceInSecs = (loginDetails.getNextRenewalTime().getTime() - currentTimestamp.getTime()) / MS_PER_SEC;

        if (differenceInSecs > AUTH_BUFFER_SECONDS) {
            log.info(
                    "VaultJavaSdk: Token still has validity. No Need to refreshToken now nextRenewalTime {} currentTime {} differenceInSecs {}",
                    loginDetails.getNextRenewalTime().getTime(), currentTimestamp.getTime(), differenceInSecs);
            return false;
        }

        log.info(
                "VaultJavaSdk: close to expiry or has already expired: nextRenewalTime {} currentTime {} differenceInSecs {} ",
                loginDetails.getNextRenewalTime(), currentTimestamp, differenceInSecs);
        return true;
    }

    /**
     * Delete policy with given policyName
     *
     * @param policyName - name of policy to be deleted.
     */
    public void deletePolicy(String policyName) {
        getVaultManagementClient().deletePolicy(getToken(), policyName);
    }

    /**
     * Delete Role with given roleName
     *
     * @param roleName - name of role to be deleted.
     */
    public void deleteRole(String roleName) {
        getVaultManagementClient().deleteRole(getToken(), authPluginName, roleName);
    }

    /**
     * Delete secret at given path
     *
     * @param path - path of secret eg secrets/accounts/foo/mysecretname
     */
    public void deleteSecret(String path) {
        getVaultManagementClient().deleteSecret(getToken(), path);
    }

    /**
     * Get details of a policy.
     *
     * @param policyName - name of the policy for which details to be fetched.
     * @return PolicyDetails - POJO class representing the policy.
     */
    public PolicyDetails getPolicy(String policyName) {
        return getVaultManagementClient().getPolicy(getToken(), policyName);
    }

    /**
     * Get details of a role.
     *
     * @param roleName - name of the role for which details to be fetched.
     * @return RoleDetails - POJO class representing role name, policy etc.
     */
    public RoleDetails getRole(String roleName) {
        return getVaultManagementClient().getRole(getToken(), authPluginName, roleName);
    }

    /**
     * Get a secret.
     *
     * @param path -  path of secret eg secrets/accounts/foo/mysecretname
     * @return GetSecretResponse - POJO class representing secret
     */
    public GetSecretResponse getSecret(String path) {
        // The id is created before the call so it can be logged even when the call throws.
        String opcRequestId = OpcRequestHelper.setAndGetClientOpcRequestId();
        try {
            log.info("VaultJavaSdk: getSecret client:opc-request-id {} path {}", opcRequestId, path);
            // The actual vault call is wrapped in a "retry" function, see its javadocs for more details
            WithHeaders<GetSecretResponse> getSecretResponseWithHeaders =
                    retry(() -> getVaultManagementClient().getSecretWithHeaders(getToken(), path));
            log.info("VaultJavaSdk: getSecret service:opc-request-id {} path {}",
                    OpcRequestHelper.getOpcRequestIdFromHeaders(getSecretResponseWithHeaders.getHeaders()), path);
            return getSecretResponseWithHeaders.getItem();
        } catch (RestClientException rex) {
            log.error("getSecret path {} HttpCode {} message {} cause {} code {} client:opc-request-id {}", path,
                    rex.getHttpCode(), rex.getMessage(), rex.getCause(), rex.getCode(), opcRequestId);
            throw rex;
        }
    }

    /**
     * Runs the supplier; on a 403 the token is renewed and the call is retried once.
     */
    private <T> T retry(Supplier<T> supplier) {
        // Only a 403 is retried here, and only once; any other error, or a second 403, is
        // rethrown. The supplier must call getToken and getVaultManagementClient inside itself so
        // the second attempt uses the token refreshToken(true) just stored. Retries on 5xx and 429
        // come from the HTTP client's retry config instead.
        int retries = 0;
        // We only perform this loop ONCE (for exactly one retry)
        while (true) {
            try {
                return supplier.get();
            } catch (RestClientException rex) {
                if (rex.getHttpCode() == 403 && retries < 1) {
                    retries++;
                    log.info("VaultJavaSdk: Caught 403 error, will renew token and retry {}", retries);
                    refreshToken(true);
                } else {
                    throw rex;
                }
            }
        }
    }

    /**
     * List various policies created on vault.
     *
     * @return PolicyListDetails - POJO class describing list of policy details.
     */
    public PolicyListDetails listPolicies() {
        return getVaultManagementClient().listPolicies(getToken(), true);
    }

    /**
     * List various roles created on vault.
     *
     * @param list - Unused param.
     * @return ListDetails - POJO class describing list of role details.
     */
    public ListDetails listRoles(Boolean list) {
        return getVaultManagementClient().listRoles(getToken(), authPluginName, true);
    }

    /**
     * Get a list of secrets.
     *
     * @param secretPath - path of secret eg secrets/accounts/foo/
     * @return ListSecretsResponse - POJO class representing list of sercrets
     */
    public ListSecretsResponse listSecrets(String secretPath) {
        String opcRequestId = OpcRequestHelper.setAndGetClientOpcRequestId();
        try {
            log.info("VaultJavaSdk: listSecrets client:opc-request-id {} secretPath {}", opcRequestId, secretPath);
            // The actual vault call is wrapped in a "retry" function, see its javadocs for more details
            WithHeaders<ListSecretsResponse> listDetailsWithHeaders =
                    retry(() -> getVaultManagementClient().listSecretsWithHeaders(getToken(), secretPath, true));
            log.info("VaultJavaSdk: listSecrets service:opc-request-id {} secretPath {}",
                    OpcRequestHelper.getOpcRequestIdFromHeaders(listDetailsWithHeaders.getHeaders()), secretPath);
            return listDetailsWithHeaders.getItem();
        } catch (RestClientException rex) {
            log.error("listSecrets path {} HttpCode {} message {} cause {} code {} client:opc-request-id {}",
                    secretPath, rex.getHttpCode(), rex.getMessage(), rex.getCause(), rex.getCode(), opcRequestId);
            throw rex;
        }
    }

    /**
     * Put a new secret
     *
     * @param path - path of secret eg secrets/accounts/foo/mysecretname
     * @param postSecretParams - POJO class representing secret to be posted
     */
    public void postSecret(String path, PostSecretParams postSecretParams) {
        // This call is not wrapped in retry, so a 403 reaches the caller without a forced token
        // renewal.
        String token = getToken();
        String opcRequestId = OpcRequestHelper.setAndGetClientOpcRequestId();
        log.info("VaultJavaSdk: postSecret client:opc-request-id {} path {}", opcRequestId, path);
        getVaultManagementClient().postSecret(token, path, postSecretParams);
        log.info("VaultJavaSdk: postSecret (done) client:opc-request-id {} path {}", opcRequestId, path);
    }

    /**
     * Update or Insert a new policy.
     *
     * @param policyName - name of the policy
     * @param body - policy body.
     */
    public void upsertPolicy(String policyName, String body) {
        getVaultManagementClient().upsertPolicy(getToken(), policyName, body);
    }

    /**
     * Update or Insert a new Role.
     *
     * @param roleName - name of the role
     * @param upsertRoleDetails - role details
     * @return RoleDetails - POJO class representing role name, policy etc.
     */
    public RoleDetails upsertRole(String roleName, UpsertRoleDetails upsertRoleDetails) {
        return getVaultManagementClient().upsertRole(getToken(), authPluginName, roleName, upsertRoleDetails);
    }

    private OracleHttpClientConfig constructOracleHttpClientConfig(SecretServiceConfig secretServiceConfig) {
        // Only timeouts and thread pool size come from the endpoint defaults. Retry and TLS
        // settings come from secretServiceConfig.
        OracleHttpClientConfig defaultConfig = OracleHttpClientConfig.defaultConfig(secretServiceConfig.getEndpoint());
        // Retries every status in the 5xx family plus 429, and no other 4xx. The delays and retry
        // count come from secretServiceConfig.
        com.oracle.pic.commons.client.retry.RetryConfig retryConfig =
                com.oracle.pic.commons.client.retry.RetryConfig.builder()
                .minRetryDelayInMs(secretServiceConfig.getRetryConfig().getMinRetryDelayInMs())
                .maxRetryDelayInMs(secretServiceConfig.getRetryConfig().getMaxRetryDelayInMs())
                .maxRetries(secretServiceConfig.getRetryConfig().getMaxRetries())
                .retryableStatusCodeFamilies(Collections.singletonList(5))

                //  add extra error code 429 to retry
                .retryableStatusCodes(Collections.singletonList(429))

                .build();

        OracleHttpClientConfig oracleHttpClientConfig = OracleHttpClientConfig.builder()
                .connectTimeoutInMilliseconds(defaultConfig.getConnectTimeoutInMilliseconds())
                .readTimeoutInMilliseconds(defaultConfig.getReadTimeoutInMilliseconds())
                .asyncThreadPoolSize(defaultConfig.getAsyncThreadPoolSize())
                .endpoint(secretServiceConfig.getEndpoint())
                .retryConfig(retryConfig)
                .tlsConfig(secretServiceConfig.getTlsConfig())
                .build();

        return  oracleHttpClientConfig;
    }

    private boolean shouldCreateClients() {
        ClientDetails clientDetails = clientDetailsAtomicReference.get();
        if (clientDetails == null) {
            log.info("VaultJavaSdk: first time, need to create internalVaultClient");
            return true;
        }

        // This runs after the null check, so the first creation still happens when reloading is
        // disabled. Any value below 1 keeps the first clients for the life of this object.
        if (secretServiceConfig.getAutoReloadCertsIntervalSeconds() < 1) {
            log.info("VaultJavaSdk: auto reload of certs is disabled");
            return false;
        }

        long currentTimestamp = System.currentTimeMillis();
        // Example: a nextReloadTime 1,800,000 ms ahead gives differenceInSecs 1800. Once the
        // current time reaches nextReloadTime, the clients are rebuilt.
        long differenceInSecs = (clientDetails.getNextReloadTime() - currentTimestamp) / MS_PER_SEC;
        if (currentTimestamp < clientDetails.getNextReloadTime()) {
            log.info("VaultJavaSdk: Certs need not be refreshed now: nextReloadTime {} currentTime {} differenceInSecs {}",
                    clientDetails.getNextReloadTime(), currentTimestamp, differenceInSecs);
            return false;
        }

        log.info(
                "VaultJavaSdk: Certs need to be reloaded now, recreating the client: nextReloadTime {} currentTime {} differenceInSecs {}",
                clientDetails.getNextReloadTime(), currentTimestamp, differenceInSecs);
        return true;
    }

    /**
     * Synchronized, and shouldCreateClients is checked again, so callers that raced past the
     * unsynchronized check build the clients only once.
     */
    private synchronized void createVaultClients() {
        if (!shouldCreateClients()) {
            log.info("VaultJavaSdk: No need to refresh certs now");
            return;
        }

        try {
            log.info("VaultJavaSdk: Going to refresh the certs now");
            OracleHttpClientConfig oracleHttpClientConfig = constructOracleHttpClientConfig(secretServiceConfig);

            VaultLogin vaultLoginClient;
            if (basicAuthenticationDetailsProvider == null) {
                vaultLoginClient = new VaultPkiLoginHelper(oracleHttpClientConfig);
            } else {
                vaultLoginClient = new VaultOciIdentityLoginHelper(
                        oracleHttpClientConfig,
                        basicAuthenticationDetailsProvider,
                        DEFAULT_LOGIN_PATH);
            }

            // Certs are reloaded by building this HTTP client again from the TLS config on every
            // reload.
            Client client = OracleHttpClientBuilder.buildHttpClient(oracleHttpClientConfig);
            client.register(new ObjectMapperProvider());
            if (basicAuthenticationDetailsProvider != null) {
                // In customer enclave mode, every request on this client is also signed using the
                // provider.
                client.register(new PrincipalClientFilter(basicAuthenticationDetailsProvider));
            }
            VaultManagementClient vaultManagementClient = new VaultManagementClient(
                    client,
                    URI.create(oracleHttpClientConfig.getEndpoint()),
                    new RetryHelperImpl(oracleHttpClientConfig.getRetryConfig()));

            final Long currentTimestamp = System.currentTimeMillis();
            // Example: an interval of 1800 s gives nextReloadTime = now + 1,800,000 ms.
            final Long nextReloadTime =
                    currentTimestamp
                            + (secretServiceConfig.getAutoReloadCertsIntervalSeconds() * MS_PER_SEC);

            log.info("VaultJavaSdk: certs nextReloadTime {} currentTimestamp {} AutoReloadCertsIntervalSeconds {}",
                    nextReloadTime, currentTimestamp, secretServiceConfig.getAutoReloadCertsIntervalSeconds());

            ClientDetails clientDetails = new ClientDetails(vaultLoginClient,
                    vaultManagementClient,
                    nextReloadTime);
            clientDetailsAtomicReference.set(clientDetails);
            Client clientToClose = retiredHttpClient;
            retiredHttpClient = currentHttpClient;
            currentHttpClient = client;
            if (clientToClose != null) {
                clientToClose.close();
            }
        } catch (Exception ex) {
            // If clients already exist, the error is only logged and the old clients stay in use.
            // Their reload time is unchanged, so the next call tries again. With no clients yet,
            // the error is rethrown.
            log.error("VaultJavaSdk: exception occurred when trying to autoReload certs", ex);
            if (clientDetailsAtomicReference.get() == null) {
                throw ex;
            }
        }
    }

    private VaultManagementClient getVaultManagementClient() {
        if (shouldCreateClients()) {
            createVaultClients();
        }
        // Non-null, because the first creation either succeeds or throws.
        return clientDetailsAtomicReference.get().getVaultManagementClient();
    }

    private VaultLogin getVaultLoginClient() {
        if (shouldCreateClients()) {
            createVaultClients();
        }
        return clientDetailsAtomicReference.get().getVaultLoginClient();
    }

    /**
     * While non-null, getToken returns this value and never logs in. Setting it back to null
     * returns to login tokens.
     */
    @Getter
    @Setter
    private String tokenOverride;

    /**
     * Never changed after construction; it is replaced as a whole through
     * loginDetailsAtomicReference.
     */
    private class LoginDetails {
        private LoginResponse loginResponse;
        private Timestamp nextRenewalTime;

        public LoginDetails(LoginResponse loginResponse, Timestamp nextRenewalTime) {
            this.loginResponse = loginResponse;
            this.nextRenewalTime = nextRenewalTime;
        }

        public LoginResponse getLoginResponse() {
            return loginResponse;
        }

        public Timestamp getNextRenewalTime() {
            return nextRenewalTime;
        }
    }

    /**
     * Login and management clients are built from the same config and are replaced together with
     * their reload time.
     */
    private class ClientDetails {
        private VaultLogin vaultLoginClient;
        private VaultManagementClient vaultManagementClient;
        private Long nextReloadTime;

        public ClientDetails(VaultLogin vaultLoginClient, VaultManagementClient vaultManagementClient, Long nextReloadTime) {
            this.vaultLoginClient = vaultLoginClient;
            this.vaultManagementClient = vaultManagementClient;
            this.nextReloadTime = nextReloadTime;
        }

        public VaultLogin getVaultLoginClient() {
            return vaultLoginClient;
        }

        public VaultManagementClient getVaultManagementClient() {
            return vaultManagementClient;
        }

        public Long getNextReloadTime() {
            return nextReloadTime;
        }
    }
}
