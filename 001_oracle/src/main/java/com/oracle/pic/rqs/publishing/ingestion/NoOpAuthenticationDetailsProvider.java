package com.oracle.pic.rqs.publishing.ingestion;

import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;

/**
 * Dummy AuthenticationDetailsProvider used in order to use the existing {@link
 * com.oracle.pic.rqs.ingestion.RqsIngestionClient#RqsIngestionClient(AuthenticationDetailsProvider, String, ClientConfigurator, RequestSignerFactory)}
 * constructor, which accepts an AuthenticationDetailsProvider. We pass a {@link com.oracle.bmc.auth.tls.TlsConfig}
 * {@link ClientConfigurator} and a custom {@link RequestSignerFactory}, which overrides the signing process
 * entirely, so the content of this class is never used.
 *
 */
class NoOpAuthenticationDetailsProvider implements AbstractAuthenticationDetailsProvider {

}
