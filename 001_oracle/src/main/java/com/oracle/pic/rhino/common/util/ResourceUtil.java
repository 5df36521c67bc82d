/*
 * Helpers that log a message and then throw a JAX-RS exception. Each response carries a status and
 * an ErrorCodeAndMessage body with a fixed code and the given message: 400 BadRequest, 500
 * InternalServerError or 404 NotFound. Each method always throws, so a caller's code after the
 * call never runs, even though the compiler sees a void return.
 */
package com.oracle.pic.rhino.common.util;

import com.oracle.bmc.http.internal.ResponseHelper;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceUtil {

    private static final Logger LOG = LoggerFactory.getLogger(ResourceUtil.class);

    public static void throwBadRequestException(String errMsg) {
        LOG.debug("Bad request: {}", errMsg);
        throw new BadRequestException(Response.status(Response.Status.BAD_REQUEST).entity(
                ResponseHelper.ErrorCodeAndMessage.builder().code("BadRequest").message(errMsg).build()).build());
    }

    /**
     * Logs the exception and throws an exception that results in a 500 response.
     */
    public static void throwInternalServerError(Exception ex, String message) {
        // The exception comes last, after the one placeholder argument, so SLF4J logs it with its
        // stack trace instead of formatting it as a message value.
        LOG.error("Internal server error, {}", message, ex);
        throw new InternalServerErrorException(Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(
                ResponseHelper.ErrorCodeAndMessage.builder().code("InternalServerError").message(message).build())
                .build());
    }

    public static void throwNotFoundException(String errMsg) {
        LOG.debug("Not found exception: {}", errMsg);
        throw new NotFoundException(Response.status(Response.Status.NOT_FOUND).entity(
                ResponseHelper.ErrorCodeAndMessage.builder().code("NotFound").message(errMsg).build()).build());
    }
}
