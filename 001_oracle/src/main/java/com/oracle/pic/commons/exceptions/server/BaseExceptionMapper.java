/*
 * Base of JAX-RS exception mappers: toResponse asks the subclass for a RenderableError and sends
 * it as a JSON entity under the status the error carries, never one taken from the exception
 * itself.
 */
package com.oracle.pic.commons.exceptions.server;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

/**
 * Maps an exception type to an error response: the subclass decides the {@link RenderableError},
 * this class turns it into a JSON response with its status.
 */
public abstract class BaseExceptionMapper<E extends Throwable> implements ExceptionMapper<E> {

    public abstract RenderableError toRenderableError(E e);

    @Override
    public Response toResponse(E e) {
        RenderableError error = toRenderableError(e);
        return Response.status(error.getStatus())
                .type(MediaType.APPLICATION_JSON_TYPE)
                .entity(error)
                .build();
    }
}
