/*
 * Holds file paths for a service certificate, its private key and an intermediate certificate, and
 * turns them into a service-to-service authentication provider. getS2sProvider first checks that
 * all three files are readable and that the tenant id and endpoint pass the CommonUtil checks. It
 * then builds one refreshing certificate supplier and gives it to the provider builder as both the
 * leaf source and, through getIntermediate, the single intermediate source. An optional root
 * certificate path adds an SSL trust store configurator for the federation client.
 */
package com.oracle.pic.commons.s2s;

import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.auth.S2SAuthenticationDetailsProvider;
import com.oracle.pic.commons.s2s.config.SslTrustStoreConfigurator;
import com.oracle.pic.commons.s2s.supplier.RefreshingFileBasedCertificateSupplier;
import com.oracle.pic.commons.s2s.util.CommonUtil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Lombok generates getters, setters, equals and hashCode over all four fields, and a toString that
 * leaves out the passphrase.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString(exclude = "keyPassphrase")
public class FileBasedId {
    @NonNull
    private String certificatePath;
    @NonNull
    private String keyPath;
    /**
     * Has no null check and is passed to the supplier unchanged.
     */
    private String keyPassphrase;
    @NonNull
    private String intermediateCertificatePath;

    public BasicAuthenticationDetailsProvider getS2sProvider(
            String serviceTenantId, String authenticationEndpoint, String rootCertPemPath) {
        // Each failed check throws IllegalArgumentException with its message, so no supplier or
        // provider is built unless all five checks pass.
        Validate.isTrue(Files.isReadable(Paths.get(certificatePath)), "A valid certificate file must be provided.");
        Validate.isTrue(Files.isReadable(Paths.get(keyPath)), "A valid private key file must be provided.");
        Validate.isTrue(Files.isReadable(Paths.get(intermediateCertificatePath)),
                "An intermediate cert file must be provided.");
        Validate.isTrue(CommonUtil.isValidTenantId(serviceTenantId),
                "A valid tenant id must be provided.");
        Validate.isTrue(CommonUtil.isValidUrl(authenticationEndpoint),
                "A valid Auth service endpoint must be provided.");
        RefreshingFileBasedCertificateSupplier supplier = new RefreshingFileBasedCertificateSupplier(
                certificatePath,
                keyPath,
                keyPassphrase,
                intermediateCertificatePath
        );
        S2SAuthenticationDetailsProvider.S2SAuthenticationDetailsProviderBuilder builder =
                S2SAuthenticationDetailsProvider.builder()
                        .federationEndpoint(authenticationEndpoint)
                        .leafCertificateSupplier(supplier)
                        .intermediateCertificateSuppliers(
                                Collections.singleton(supplier.getIntermediate()))
                        .tenancyId(serviceTenantId);
        // A null, empty or whitespace-only path skips the custom trust store configurator.
        if (StringUtils.isNotBlank(rootCertPemPath)) {
            builder.federationClientConfigurator(new SslTrustStoreConfigurator(rootCertPemPath));
        }
        return builder.build();
    }
}
