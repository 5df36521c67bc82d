// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.internal.RestClientFactory: builds the Jersey client (JSON, timeouts,
// configurators) behind a RestClient.
package com.oracle.bmc.http.internal;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.PropertyWriter;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.circuitbreaker.CircuitBreakerConfiguration;
import com.oracle.bmc.http.ClientConfigurator;
import com.oracle.bmc.http.signing.RequestSigner;
import com.oracle.bmc.http.signing.SigningStrategy;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.glassfish.jersey.client.ClientProperties;

public class RestClientFactory {
    private static final ObjectMapper OBJECT_MAPPER = createObjectMapper();

    private final ClientConfigurator clientConfigurator;
    private final List<ClientConfigurator> additionalClientConfigurators;

    RestClientFactory(ClientConfigurator clientConfigurator, List<ClientConfigurator> additionalClientConfigurators) {
        this.clientConfigurator = clientConfigurator;
        this.additionalClientConfigurators = additionalClientConfigurators;
    }

    /** The JSON mapper of all stand-in clients: RFC 3339 dates in UTC, unknown properties ignored, explicitly-set filter. */
    public static ObjectMapper getObjectMapper() {
        return OBJECT_MAPPER;
    }

    private static ObjectMapper createObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        mapper.setDateFormat(format);
        mapper.registerModule(new Jdk8Module());
        mapper.registerModule(new JavaTimeModule());
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        mapper.setFilterProvider(new SimpleFilterProvider().addFilter("explicitlySetFilter", new ExplicitlySetFilter()));
        return mapper;
    }

    /** Writes a property of an ExplicitlySetBmcModel when its builder set it (even to null) or it is not null. */
    private static final class ExplicitlySetFilter extends SimpleBeanPropertyFilter {
        @Override
        public void serializeAsField(Object pojo, JsonGenerator gen, SerializerProvider provider, PropertyWriter writer)
                throws Exception {
            if (pojo instanceof ExplicitlySetBmcModel
                    && ((ExplicitlySetBmcModel) pojo).wasPropertyExplicitlySet(writer.getName())) {
                Object value = writer.getMember() == null ? null : writer.getMember().getValue(pojo);
                if (value == null) {
                    gen.writeNullField(writer.getName());
                    return;
                }
            }
            writer.serializeAsField(pojo, gen, provider);
        }
    }

    public ClientConfigurator getClientConfigurator() {
        return clientConfigurator;
    }

    public RestClient create(RequestSigner defaultRequestSigner, Map<SigningStrategy, RequestSigner> requestSigners,
            ClientConfiguration configuration) {
        return create(defaultRequestSigner, requestSigners, configuration, false, null, null);
    }

    public RestClient create(RequestSigner defaultRequestSigner, Map<SigningStrategy, RequestSigner> requestSigners,
            ClientConfiguration configuration, boolean isNonBufferingApacheClient) {
        return create(defaultRequestSigner, requestSigners, configuration, isNonBufferingApacheClient, null, null);
    }

    public RestClient create(RequestSigner defaultRequestSigner, Map<SigningStrategy, RequestSigner> requestSigners,
            ClientConfiguration configuration, boolean isNonBufferingApacheClient, Object clientIdentifier,
            CircuitBreakerConfiguration circuitBreakerConfiguration) {
        // isNonBufferingApacheClient, clientIdentifier and circuitBreakerConfiguration are ignored
        // in this stub, so no circuit breaker wraps the built client, unlike the SDK, which sets
        // one up from circuitBreakerConfiguration.
        ClientConfiguration config = configuration != null ? configuration : ClientConfiguration.builder().build();
        ClientBuilder builder = ClientBuilder.newBuilder();
        builder.register(new JacksonJsonProvider(OBJECT_MAPPER));
        builder.property(ClientProperties.CONNECT_TIMEOUT, config.getConnectionTimeoutMillis());
        builder.property(ClientProperties.READ_TIMEOUT, config.getReadTimeoutMillis());
        builder.property(ClientProperties.SUPPRESS_HTTP_COMPLIANCE_VALIDATION, true);
        if (clientConfigurator != null) {
            clientConfigurator.customizeBuilder(builder);
        }
        for (ClientConfigurator c : additionalClientConfigurators) {
            c.customizeBuilder(builder);
        }
        Client client = builder.build();
        if (clientConfigurator != null) {
            clientConfigurator.customizeClient(client);
        }
        for (ClientConfigurator c : additionalClientConfigurators) {
            c.customizeClient(client);
        }
        return new RestClient(client, defaultRequestSigner, requestSigners, clientConfigurator, config);
    }
}
