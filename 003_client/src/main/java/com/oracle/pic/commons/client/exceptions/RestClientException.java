/*
 * Static helpers turn a JAX-RS Response into either its entity or this exception.
 * throwIfNotSuccessful reads and closes the error body and takes code and message from JSON when
 * it can; readEntityOrThrow calls it first and then reads the entity. The exception is unchecked,
 * so callers need not declare it.
 */
package com.oracle.pic.commons.client.exceptions;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

import lombok.Getter;
import lombok.NonNull;

/**
 * A call answered with a non-2xx status: carries the status, the service's error code and message
 * (from a JSON body {"code": ..., "message": ...}) and the opc-request-id.
 */
@Getter
public class RestClientException extends RuntimeException {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final int httpCode;
    private final String code;
    private final String opcRequestId;

    public RestClientException(int httpCode, String code, String message, String opcRequestId) {
        // Example: httpCode 404, code "NotFound", message "no such key" and id "abc" give "HTTP
        // 404 NotFound: no such key (opc-request-id: abc)"; a null code or id drops its part.
        super("HTTP " + httpCode + (code != null ? " " + code : "") + ": " + message
                + (opcRequestId != null ? " (opc-request-id: " + opcRequestId + ")" : ""));
        this.httpCode = httpCode;
        this.code = code;
        this.opcRequestId = opcRequestId;
    }

    /**
     * Throws (and closes the response) when its status is not 2xx.
     */
    public static void throwIfNotSuccessful(@NonNull Response response) {
        if (response.getStatusInfo().getFamily() == Response.Status.Family.SUCCESSFUL) {
            return;
        }
        String body = null;
        try {
            if (response.hasEntity()) {
                body = response.readEntity(String.class);
            }
        } catch (ProcessingException | IllegalStateException e) {
            // no readable body
        } finally {
            // Closed in every case, even when the body cannot be read, so the connection is
            // released before anything is thrown.
            response.close();
        }
        String code = null;
        String message = body;
        // JSON is tried only when the trimmed body starts with "{". For example, {"code":"X"}
        // gives code X and keeps the whole body as the message, since it has no "message".
        if (body != null && body.trim().startsWith("{")) {
            try {
                JsonNode node = MAPPER.readTree(body);
                code = node.hasNonNull("code") ? node.get("code").asText() : null;
                message = node.hasNonNull("message") ? node.get("message").asText() : body;
            } catch (IOException e) {
                // not JSON: keep the text as the message
            }
        }
        // An empty or absent body falls back to the status reason phrase, such as Not Found for
        // 404.
        if (message == null || message.isEmpty()) {
            message = response.getStatusInfo().getReasonPhrase();
        }
        throw new RestClientException(response.getStatus(), code, message, response.getHeaderString("opc-request-id"));
    }

    public static <T> T readEntityOrThrow(@NonNull Response response, @NonNull Class<T> responseClass) {
        throwIfNotSuccessful(response);
        // Void.class or a reply with no entity closes the response and returns null; otherwise
        // readEntity consumes the body.
        if (responseClass == Void.class || !response.hasEntity()) {
            response.close();
            return null;
        }
        return response.readEntity(responseClass);
    }

    public static <T> T readEntityOrThrow(@NonNull Response response, @NonNull GenericType<T> responseType) {
        throwIfNotSuccessful(response);
        if (!response.hasEntity()) {
            response.close();
            return null;
        }
        return response.readEntity(responseType);
    }
}
