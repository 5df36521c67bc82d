/*
 * Obtains a Vault login by sending an OCI-signed GET to the login path. The constructor builds a
 * JAX-RS client from the config and wraps it in a VaultManagementClient with the config's endpoint
 * and retry settings. It also derives the request-target string from the login path. login() calls
 * constructAuthenticateClientRequest, which signs the request with the supplied provider and packs
 * the signed headers into an AuthenticateClientRequest, then sends it and returns the response
 * body.
 */
package com.oracle.pic.vault;

import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.auth.InstancePrincipalsAuthenticationDetailsProvider;
import com.oracle.bmc.http.signing.DefaultRequestSigner;
import com.oracle.bmc.http.signing.RequestSigner;
import com.oracle.pic.commons.client.exceptions.RestClientException;
import com.oracle.pic.commons.client.http.OracleHttpClientBuilder;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.commons.client.retry.RetryHelperImpl;
import com.oracle.pic.vault.api.VaultManagementClient;
import com.oracle.pic.vault.model.AuthenticateClientRequest;
import com.oracle.pic.vault.model.LoginResponse;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.client.Client;

import lombok.NonNull;
import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VaultOciIdentityLoginHelper implements VaultLogin {

    private static final Logger log = LoggerFactory.getLogger(VaultOciIdentityLoginHelper.class);
    /**
     * Header key under which the request-target string is added next to the signed headers.
     */
    static final String REQUEST_TARGET = "(request-target)";
    /**
     * Joined with the login path to form requestTarget; the default path "/auth/oci/login" gives
     * "get /v1/auth/oci/login", the same as DEFAULT_REQUEST_TARGET.
     */
    static final String REQUEST_TARGET_BASE = "get /v1";
    static final String DEFAULT_LOGIN_PATH = "/auth/oci/login";
    static final String DEFAULT_REQUEST_TARGET = "get /v1/auth/oci/login";
    VaultManagementClient vaultManagementClient;
    OracleHttpClientConfig oracleHttpClientConfig;
    BasicAuthenticationDetailsProvider basicAuthenticationDetailsProvider;
    private String requestTarget;
    private String loginPath;

    public VaultOciIdentityLoginHelper(@NonNull OracleHttpClientConfig oracleHttpClientConfig,
                                       @NonNull BasicAuthenticationDetailsProvider basicAuthenticationDetailsProvider,
                                       @NonNull String loginPath) {

        // This default is replaced at the end of the constructor, so the stored value always
        // follows loginPath.
        requestTarget = DEFAULT_REQUEST_TARGET;
        this.oracleHttpClientConfig = oracleHttpClientConfig;
        // ObjectMapperProvider is registered before the client is handed to VaultManagementClient,
        // so that client's calls carry it.
        Client client = OracleHttpClientBuilder.buildHttpClient(oracleHttpClientConfig);
        client.register(new ObjectMapperProvider());
        this.vaultManagementClient = new VaultManagementClient(
                client,
                URI.create(oracleHttpClientConfig.getEndpoint()), new RetryHelperImpl(oracleHttpClientConfig.getRetryConfig()));
        this.basicAuthenticationDetailsProvider = basicAuthenticationDetailsProvider;
        this.loginPath = loginPath;
        // loginPath is appended both here and to the endpoint URL, so it needs its leading slash;
        // for example "/custom/login" gives "get /v1/custom/login".
        requestTarget = REQUEST_TARGET_BASE + loginPath;
    }

    public VaultOciIdentityLoginHelper(@NonNull OracleHttpClientConfig oracleHttpClientConfig,
                                       @NonNull BasicAuthenticationDetailsProvider basicAuthenticationDetailsProvider) {
        this(oracleHttpClientConfig, basicAuthenticationDetailsProvider, DEFAULT_LOGIN_PATH);
    }

    /**
     * Builds the URL as endpoint plus loginPath; a malformed result throws MalformedURLException
     * or URISyntaxException. A signer is created on each call from the provider and signs a GET
     * with no extra headers and a null body.
     */
    public AuthenticateClientRequest constructAuthenticateClientRequest() throws MalformedURLException, URISyntaxException {
        URL url = new URL(oracleHttpClientConfig.getEndpoint() + loginPath);
        URI uri = url.toURI();
        Map<String, List<String>> headers = new HashMap<>();
        // Instance-principal tokens are refreshed before every signing so the signature uses a
        // current session token; other providers are used as given.
        if (basicAuthenticationDetailsProvider instanceof InstancePrincipalsAuthenticationDetailsProvider) {
            log.debug("VaultJavaSdk: refreshing Instance Principal Session Token");
            ((InstancePrincipalsAuthenticationDetailsProvider) basicAuthenticationDetailsProvider).refresh();
        }
        RequestSigner requestSigner = DefaultRequestSigner.createRequestSigner(basicAuthenticationDetailsProvider);
        Map<String, String> signedHeadersMap = requestSigner.signRequest(uri, "get", headers, null);
        Map<String, List<String>> requestHeadersMap = new HashMap<>();
        // The request builder takes multi-valued headers, so each signed value is wrapped in a
        // one-element list.
        for (String key : signedHeadersMap.keySet()) {
            requestHeadersMap.put(key, new ArrayList<>(Arrays.asList(signedHeadersMap.get(key))));
        }
        // Added after signing, so this header is not among those the signer received.
        requestHeadersMap.put(REQUEST_TARGET, new ArrayList<>(Arrays.asList(this.requestTarget)));

        AuthenticateClientRequest authenticateClientRequest = AuthenticateClientRequest.builder()
                .requestHeaders(requestHeadersMap).build();
        return authenticateClientRequest;
    }

    @Override
    @SneakyThrows
    public LoginResponse login() {

        // Fetched before the try so the catch block can log the same client id.
        String opcRequestid = OpcRequestHelper.setAndGetClientOpcRequestId();

        try {
            AuthenticateClientRequest authenticateClientRequest = constructAuthenticateClientRequest();
            log.info("VaultJavaSdk: ce login client:opc-request-id {}", opcRequestid);
            WithHeaders<LoginResponse> loginResponseWithHeaders = vaultManagementClient.loginUsingIdentityWithHeaders(authenticateClientRequest);
            log.info("VaultJavaSdk: ce service:opc-request-id {}", OpcRequestHelper.getOpcRequestIdFromHeaders(
                    loginResponseWithHeaders.getHeaders()));
            return loginResponseWithHeaders.getItem();
        } catch (RestClientException rex) {
            log.error("VaultJavaSdk: ce login HttpCode {} message {} cause {} code {} client:opc-request-id {}",
                    rex.getHttpCode(), rex.getMessage(), rex.getCause(), rex.getCode(), opcRequestid);
            throw rex;
        }
    }

}
