// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.internal.ResponseConversionFunctionFactory: turns a JAX-RS response into
// WithHeaders<T> (Guava functions). JSON bodies are read with the SDK's own object mapper, as requests are written.
package com.oracle.bmc.http.internal;

import com.fasterxml.jackson.databind.JavaType;
import com.google.common.base.Function;
import com.oracle.bmc.model.BmcException;

import java.io.IOException;
import java.io.InputStream;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

public class ResponseConversionFunctionFactory {
    public Function<Response, WithHeaders<Void>> create() {
        return response -> {
            ResponseHelper.throwIfNotSuccessful(response);
            return new WithHeaders<>(null, response.getStringHeaders());
        };
    }

    public <T> Function<Response, WithHeaders<T>> create(Class<T> clazz) {
        return response -> {
            ResponseHelper.throwIfNotSuccessful(response);
            T item = !response.hasEntity() || clazz == Void.class ? null
                    : clazz == String.class || clazz == InputStream.class || clazz == byte[].class
                    ? response.readEntity(clazz) : read(response, RestClientFactory.getObjectMapper().constructType(clazz));
            return new WithHeaders<>(item, response.getStringHeaders());
        };
    }

    public <T> Function<Response, WithHeaders<T>> create(GenericType<T> type) {
        return response -> {
            ResponseHelper.throwIfNotSuccessful(response);
            T item = response.hasEntity() ? read(response, RestClientFactory.getObjectMapper().constructType(type.getType()))
                    : null;
            return new WithHeaders<>(item, response.getStringHeaders());
        };
    }

    private static <T> T read(Response response, JavaType type) {
        try {
            return RestClientFactory.getObjectMapper().readValue(response.readEntity(byte[].class), type);
        } catch (IOException e) {
            throw new BmcException(false, "Could not read the reply body: " + e.getMessage(), e,
                    response.getHeaderString("opc-request-id"));
        }
    }
}
