/*
 * Converts any ApiException reaching the JAX-RS layer into a RenderableError by testing its
 * subtype in a fixed order: throttling, client, server, then anything else. Throttling and client
 * errors pass the exception's own message to the caller, while server and unexpected errors send
 * only the fault code with a generic message. Every branch logs the exception message, fault and
 * any cause message, and all but the client path emit a counter in the same metrics scope.
 */
package com.oracle.pic.identity.common.error;

import com.oracle.pic.commons.exceptions.server.BaseExceptionMapper;
import com.oracle.pic.commons.exceptions.server.RenderableError;
import com.oracle.pic.commons.metrics.MetricsScope;

import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Translate application exceptions into a responses sent to the HTTP client.
 */
@Provider
public class ApiExceptionMapper extends BaseExceptionMapper<ApiException> {
    private static final Logger log = LoggerFactory.getLogger(ApiExceptionMapper.class);

    @Override
    public RenderableError toRenderableError(ApiException e) {
        // Opened once per call and closed by try-with-resources on every return path, so whichever
        // counter a branch emits is recorded in this scope.
        try(MetricsScope exceptionScope = MetricsScope.create("Response", false, false)) {
            // Tested first, so a TooManyRequestsException is handled here whatever its superclass;
            // the status is fixed at 429 instead of being read from getStatus().
            if (e instanceof TooManyRequestsException) {
                exceptionScope.emit("TooManyRequestsException", 1L);

                log.info("TooManyRequests exception '{}'. Responding with fault '{}'",
                        e.getMessage(),
                        e.getFault());
                if (e.getCause() != null) {
                    log.info("Cause message '{}'", e.getCause().getMessage());
                }
                return RenderableError.builder()
                        .code(e.getFault().getErrorCode())
                        .message(e.getMessage())
                        .status(429)
                        .build();
            } else if (e instanceof ClientException) {
                return getClientExceptionRenderableError(e);
            } else if (e instanceof ServerException) {
                // An InternalStoreException wrapping an OperationNotAllowedException is answered
                // as that client error, using the cause's own fault, message and status, and it
                // skips the InternalException counter and error logs; other causes fall through to
                // the generic server reply.
                if (e instanceof InternalStoreException &&
                        e.getCause() != null &&
                        e.getCause() instanceof OperationNotAllowedException) {
                    return getClientExceptionRenderableError((OperationNotAllowedException) e.getCause());
                }

                exceptionScope.emit("InternalException", 1L);

                log.error("Server exception '{}'. Responding with fault '{}", e.getMessage(), e.getFault());
                if (e.getCause() != null) {
                    log.error("Cause message '{}'", e.getCause().getMessage());
                }
                // Return a customer-facing error back to client so we do not leak implementation details.
                return RenderableError.builder()
                        .code(e.getFault().getErrorCode())
                        .message(ErrorMessage.SERVER_ERROR)
                        .status(e.getStatus().getStatusCode())
                        .build();
            } else {
                // should not really get here
                exceptionScope.emit("InternalError", 1L);

                // Reached by ApiException subclasses that extend neither ClientException nor
                // ServerException; the reply keeps the exception's own status and fault code.
                log.error("Unexpected exception! '{}' Responding with fault '{}", e.getMessage(), e.getFault());
                if (e.getCause() != null) {
                    log.error("Cause message '{}'", e.getCause().getMessage());
                }
                // Return a customer-facing error back to client so we do not leak implementation details.
                return RenderableError.builder()
                        .code(e.getFault().getErrorCode())
                        .message(ErrorMessage.SERVER_ERROR)
                        .status(e.getStatus().getStatusCode())
                        .build();
            }
        }
    }

    /**
     * Logs at info level, not error, and echoes the exception's own code, message and status; e.g.
     * BadArgumentException.fromArgumentName("limit") renders the InvalidParameter code, message
     * "Invalid parameter 'limit'" and status 400.
     */
    private RenderableError getClientExceptionRenderableError(ApiException e) {
        log.info("Client exception '{}'. Responding with fault '{}'",
                e.getMessage(),
                e.getFault());
        if (e.getCause() != null) {
            log.info("Cause message '{}'", e.getCause().getMessage());
        }
        return RenderableError.builder()
                .code(e.getFault().getErrorCode())
                .message(e.getMessage())
                .status(e.getStatus().getStatusCode())
                .build();
    }
}
