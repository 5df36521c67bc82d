/*
 * Obtains a Vault login through the PKI login call, which takes no request body or signing. The
 * constructor builds a JAX-RS client with ObjectMapperProvider and wraps it in a
 * VaultManagementClient using the config's endpoint and retry settings. login() sends the call,
 * logs the client and service opc-request-ids, and returns the response body.
 */
package com.oracle.pic.vault;

import com.oracle.pic.commons.client.exceptions.RestClientException;
import com.oracle.pic.commons.client.http.OracleHttpClientBuilder;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.commons.client.retry.RetryHelperImpl;
import com.oracle.pic.vault.api.VaultManagementClient;
import com.oracle.pic.vault.model.LoginResponse;

import java.net.URI;

import javax.ws.rs.client.Client;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VaultPkiLoginHelper implements VaultLogin {

    private static final Logger log = LoggerFactory.getLogger(VaultPkiLoginHelper.class);
    VaultManagementClient vaultManagementClient;
    OracleHttpClientConfig oracleHttpClientConfig;

    public VaultPkiLoginHelper(@NonNull OracleHttpClientConfig oracleHttpClientConfig) {
        this.oracleHttpClientConfig = oracleHttpClientConfig;
        Client client = OracleHttpClientBuilder.buildHttpClient(oracleHttpClientConfig);
        client.register(new ObjectMapperProvider());
        this.vaultManagementClient = new VaultManagementClient(
                client,
                URI.create(oracleHttpClientConfig.getEndpoint()), new RetryHelperImpl(oracleHttpClientConfig.getRetryConfig()));

    }

    @Override
    public LoginResponse login() {

        // Taken before the try so the error log can include the same id.
        String opcRequestid = OpcRequestHelper.setAndGetClientOpcRequestId();
        // Only read after a successful call, because the catch block rethrows; null is returned
        // only if getItem gives null.
        LoginResponse loginResponse = null;
        try {
            log.info("VaultJavaSdk: se login client:opc-request-id {}", opcRequestid);
            WithHeaders<LoginResponse> loginResponseWithHeaders = vaultManagementClient.loginUsingPkiWithHeaders();
            log.info("VaultJavaSdk: se service:opc-request-id {}", OpcRequestHelper.getOpcRequestIdFromHeaders(loginResponseWithHeaders.getHeaders()));
            loginResponse = loginResponseWithHeaders.getItem();

        } catch (RestClientException rex) {
            // Logged and rethrown unchanged, so callers still receive the RestClientException.
            log.error("VaultJavaSdk: se login HttpCode {} message {} cause {} code {} client:opc-request-id {}", rex.getHttpCode(), rex.getMessage(), rex.getCause(), rex.getCode(), opcRequestid);
            throw rex;
        }
        return loginResponse;
    }


}
