// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.internal.ResponseConversionFunctionFactory: turns a JAX-RS response into
// WithHeaders<T> (Guava functions).
package com.oracle.bmc.http.internal;

import com.google.common.base.Function;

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
            T item = response.hasEntity() && clazz != Void.class ? response.readEntity(clazz) : null;
            return new WithHeaders<>(item, response.getStringHeaders());
        };
    }

    public <T> Function<Response, WithHeaders<T>> create(GenericType<T> type) {
        return response -> {
            ResponseHelper.throwIfNotSuccessful(response);
            T item = response.hasEntity() ? response.readEntity(type) : null;
            return new WithHeaders<>(item, response.getStringHeaders());
        };
    }
}
