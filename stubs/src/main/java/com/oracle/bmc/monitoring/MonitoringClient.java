// Stand-in for the cloud SDK 1.x com.oracle.bmc.monitoring.MonitoringClient: posts metric data (POST {endpoint}/20180401/metrics),
// signed, with retries. The endpoint comes from the provider's region unless the setting "oci.monitoring.endpoint"
// (system property) or OCI_MONITORING_ENDPOINT (environment) names one, e.g. a stand-in on this machine.
package com.oracle.bmc.monitoring;

import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.Region;
import com.oracle.bmc.Service;
import com.oracle.bmc.Services;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.RegionProvider;
import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactoryV2;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.RestClientFactoryBuilder;
import com.oracle.bmc.http.internal.RetryTokenUtils;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.signing.RequestSignerFactory;
import com.oracle.bmc.http.signing.SigningStrategy;
import com.oracle.bmc.http.signing.internal.DefaultRequestSignerFactory;
import com.oracle.bmc.monitoring.model.PostMetricDataResponseDetails;
import com.oracle.bmc.monitoring.requests.PostMetricDataRequest;
import com.oracle.bmc.monitoring.responses.PostMetricDataResponse;
import com.oracle.bmc.retrier.Retriers;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.retrier.TokenRefreshRetrier;

import java.util.HashMap;

import javax.ws.rs.core.Response;

public class MonitoringClient implements Monitoring {
    public static final Service SERVICE = Services.serviceBuilder().serviceName("MONITORING")
            .serviceEndpointPrefix("telemetry").serviceEndpointTemplate("https://telemetry.{region}.{secondLevelDomain}")
            .build();
    public static final String ENDPOINT_PROPERTY = "oci.monitoring.endpoint";
    public static final String ENDPOINT_ENV = "OCI_MONITORING_ENDPOINT";

    private final AbstractAuthenticationDetailsProvider provider;
    private final RetryConfiguration retryConfiguration;
    private final RestClient client;

    public MonitoringClient(AbstractAuthenticationDetailsProvider provider) {
        this(provider, null, null);
    }

    public MonitoringClient(AbstractAuthenticationDetailsProvider provider, ClientConfiguration configuration,
            String endpoint) {
        this(provider, configuration, endpoint, new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    MonitoringClient(AbstractAuthenticationDetailsProvider provider, ClientConfiguration configuration, String endpoint,
            RequestSignerFactory signerFactory) {
        this.provider = provider;
        ClientConfiguration config = configuration != null ? configuration : ClientConfiguration.builder().build();
        this.retryConfiguration = config.getRetryConfiguration();
        this.client = RestClientFactoryBuilder.builder().build()
                .create(signerFactory.createRequestSigner(SERVICE, provider), new HashMap<>(), config);
        // The SDK's own MonitoringClient reads neither this system property nor this environment
        // variable, so there the endpoint comes only from the constructor or builder argument,
        // setEndpoint, or a region.
        String configured = System.getProperty(ENDPOINT_PROPERTY, System.getenv(ENDPOINT_ENV));
        if (endpoint != null) {
            setEndpoint(endpoint);
        } else if (configured != null) {
            setEndpoint(configured);
        } else if (provider instanceof RegionProvider && ((RegionProvider) provider).getRegion() != null) {
            setRegion(((RegionProvider) provider).getRegion());
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void setEndpoint(String endpoint) {
        client.setEndpoint(endpoint);
    }

    @Override
    public String getEndpoint() {
        return client.getBaseTarget().getUri().toString();
    }

    @Override
    public void setRegion(Region region) {
        setEndpoint(region.getEndpoint(SERVICE).get());
    }

    @Override
    public PostMetricDataResponse postMetricData(PostMetricDataRequest request) {
        WrappedInvocationBuilder ib = client.getBaseTarget().path("/20180401").path("metrics").request();
        ib.accept("application/json");
        if (request.getOpcRequestId() != null) {
            ib.header("opc-request-id", request.getOpcRequestId());
        }
        RetryTokenUtils.addRetryToken(ib);
        return Retriers.createPreferredRetrier(request.getRetryConfiguration(), retryConfiguration, false)
                .execute(request, r -> new TokenRefreshRetrier(provider).execute(r, rr -> {
                    Response response = client.post(ib, rr.getPostMetricDataDetails(), rr);
                    WithHeaders<PostMetricDataResponseDetails> body = new ResponseConversionFunctionFactoryV2()
                            .create(PostMetricDataResponseDetails.class).apply(response);
                    response.close();
                    return new PostMetricDataResponse(body.getHeaders().getFirst("opc-request-id"), body.getItem());
                }));
    }

    @Override
    public void close() {
        client.close();
    }

    public static class Builder extends RegionalClientBuilder<Builder, MonitoringClient> {
        Builder() {
            super(SERVICE);
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public MonitoringClient build(AbstractAuthenticationDetailsProvider provider) {
            return new MonitoringClient(provider, configuration, endpoint, requestSignerFactory);
        }
    }
}
