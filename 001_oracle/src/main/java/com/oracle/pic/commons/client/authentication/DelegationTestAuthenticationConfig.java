/*
 * Builds delegation test authentication from credentials stored on disk. Shared settings such as
 * the endpoint, tenant and user identifiers, and delegate groups go to the base class. This
 * subclass holds only file paths for the user key and for the service and instance principal
 * certificates, keys and intermediate certificates. Its three overridden hooks turn those paths
 * into key and certificate-chain suppliers for the base class. Each hook builds a new supplier
 * whenever it is called.
 */
package com.oracle.pic.commons.client.authentication;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.pic.identity.authentication.key.KeySupplier;
import com.oracle.pic.identity.authentication.key.PEMFileRSAPrivateKeySupplier;
import com.oracle.pic.identity.authentication.key.X509CertificateChainSupplier;

import java.security.interfaces.RSAPrivateKey;
import java.util.List;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An extension of BaseDelegationTestAuthenticationConfig which reads all key inputs/credentials from files.
 */
@JsonDeserialize(builder = DelegationTestAuthenticationConfig.Builder.class)
public class DelegationTestAuthenticationConfig extends BaseDelegationTestAuthenticationConfig {

    private static final Logger log = LoggerFactory.getLogger(DelegationTestAuthenticationConfig.class);

    /**
     * Every field below is a file path, not file content. Files are only opened through the
     * suppliers the hooks return.
     */
    @JsonProperty
    @NonNull
    String userPrivateKeyPath;

    @JsonProperty
    @NonNull String servicePrincipalCertificatePath;

    @JsonProperty
    @NonNull String servicePrincipalPrivateKeyPath;

    @JsonProperty
    @NonNull String servicePrincipalIntermediateCertificatePath;

    @JsonProperty
    @NonNull String instancePrincipalCertificatePath;

    @JsonProperty
    @NonNull String instancePrincipalPrivateKeyPath;

    @JsonProperty
    @NonNull String instancePrincipalIntermediateCertificatePath;

    /**
     * Jackson deserializes through the generated builder. toBuilder lets a caller copy an existing
     * config and change a few fields.
     */
    @lombok.Builder(builderClassName = "Builder", toBuilder = true)
    public DelegationTestAuthenticationConfig(String authEndpoint,
                                      String userTenantId,
                                      String userOcid,
                                      String userFingerprint,
                                      String serviceTenantId,
                                      String targetServiceName,
                                      List<String> delegateGroups,
                                      String userPrivateKeyPath,
                                      String servicePrincipalCertificatePath,
                                      String servicePrincipalPrivateKeyPath,
                                      String servicePrincipalIntermediateCertificatePath,
                                      String instancePrincipalCertificatePath,
                                      String instancePrincipalPrivateKeyPath,
                                      String instancePrincipalIntermediateCertificatePath) {
        // The first seven arguments belong to the base class and are passed through in the same
        // order.
        super(authEndpoint,
                userTenantId,
                userOcid,
                userFingerprint,
                serviceTenantId,
                targetServiceName,
                delegateGroups);
        this.userPrivateKeyPath = userPrivateKeyPath;
        this.servicePrincipalCertificatePath = servicePrincipalCertificatePath;
        this.servicePrincipalPrivateKeyPath = servicePrincipalPrivateKeyPath;
        this.servicePrincipalIntermediateCertificatePath = servicePrincipalIntermediateCertificatePath;
        this.instancePrincipalCertificatePath = instancePrincipalCertificatePath;
        this.instancePrincipalPrivateKeyPath = instancePrincipalPrivateKeyPath;
        this.instancePrincipalIntermediateCertificatePath = instancePrincipalIntermediateCertificatePath;
    }

    /**
     * Reads the user's RSA signing key from the PEM file at userPrivateKeyPath.
     */
    @Override
    protected KeySupplier<RSAPrivateKey> getUserPrivateKeySupplier() {
        return PEMFileRSAPrivateKeySupplier.newInstance(userPrivateKeyPath);
    }

    @Override
    protected X509CertificateChainSupplier getServicePrincipalCertificateChainSupplier() {
        // Builds the service principal chain from its certificate, private key and intermediate
        // certificate paths. The third argument is passed as null.
        return new X509CertificateChainSupplierImpl(servicePrincipalCertificatePath,
                servicePrincipalPrivateKeyPath,
                null,
                servicePrincipalIntermediateCertificatePath);
    }

    @Override
    protected X509CertificateChainSupplier getInstancePrincipalCertificateChainSupplier() {
        // Same shape as the service principal chain, but it uses the three instance principal
        // paths.
        return new X509CertificateChainSupplierImpl(instancePrincipalCertificatePath,
                instancePrincipalPrivateKeyPath,
                null,
                instancePrincipalIntermediateCertificatePath);
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
