// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.internal.ResponseConversionFunctionFactoryV2: as ResponseConversionFunctionFactory,
// with java.util.function and service details.
package com.oracle.bmc.http.internal;

import com.oracle.bmc.ServiceDetails;

import java.util.function.Function;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

public class ResponseConversionFunctionFactoryV2 {
    private final ResponseConversionFunctionFactory delegate = new ResponseConversionFunctionFactory();

    public Function<Response, WithHeaders<Void>> create() {
        return delegate.create()::apply;
    }

    /**
     * The serviceDetails argument is ignored in this stub, so errors carry no service information,
     * unlike the SDK, whose V2 factory passes the service details into the BmcException it raises
     * for a failed reply.
     */
    public Function<Response, WithHeaders<Void>> create(ServiceDetails serviceDetails) {
        return create();
    }

    public <T> Function<Response, WithHeaders<T>> create(Class<T> clazz) {
        return delegate.create(clazz)::apply;
    }

    public <T> Function<Response, WithHeaders<T>> create(Class<T> clazz, ServiceDetails serviceDetails) {
        return create(clazz);
    }

    public <T> Function<Response, WithHeaders<T>> create(GenericType<T> type) {
        return delegate.create(type)::apply;
    }

    public <T> Function<Response, WithHeaders<T>> create(GenericType<T> type, ServiceDetails serviceDetails) {
        return create(type);
    }
}
