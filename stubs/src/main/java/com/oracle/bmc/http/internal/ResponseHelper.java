// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.internal.ResponseHelper: error bodies and closing of responses.
package com.oracle.bmc.http.internal;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.oracle.bmc.model.BmcException;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public final class ResponseHelper {
    private ResponseHelper() {
    }

    /** Closes the response unless its body is a binary stream the caller still reads. */
    public static void closeResponseSilentlyIfNotBuffered(Response response) {
        MediaType type = response.getMediaType();
        if (type != null && MediaType.APPLICATION_OCTET_STREAM_TYPE.isCompatible(type)) {
            return;
        }
        try {
            response.close();
        } catch (RuntimeException ignored) {
            // already closed
        }
    }

    /** Throws a BmcException carrying the service's error code and message when the status is not 2xx. */
    public static void throwIfNotSuccessful(Response response) {
        int status = response.getStatus();
        if (status >= 200 && status < 300) {
            return;
        }
        String requestId = response.getHeaderString("opc-request-id");
        String text = null;
        try {
            text = response.hasEntity() ? response.readEntity(String.class) : null;
        } catch (RuntimeException e) {
            // no readable body
        }
        String code = Response.Status.fromStatusCode(status) != null
                ? Response.Status.fromStatusCode(status).getReasonPhrase().replace(" ", "") : "Unknown";
        String message = text;
        if (text != null && text.trim().startsWith("{")) {
            try {
                JsonNode node = RestClientFactory.getObjectMapper().readTree(text);
                if (node.hasNonNull("code")) {
                    code = node.get("code").asText();
                }
                if (node.hasNonNull("message")) {
                    message = node.get("message").asText();
                }
            } catch (java.io.IOException e) {
                // not JSON after all: keep the text
            }
        }
        response.close();
        throw new BmcException(status, code, message == null || message.isEmpty() ? "HTTP " + status : message, requestId);
    }

    /** The JSON error body services send: {"code": ..., "message": ...}. */
    public static class ErrorCodeAndMessage {
        @JsonProperty("code")
        private final String code;
        @JsonProperty("message")
        private final String message;

        public ErrorCodeAndMessage(@JsonProperty("code") String code, @JsonProperty("message") String message) {
            this.code = code;
            this.message = message;
        }

        public String getCode() { return code; }

        public String getMessage() { return message; }

        public static Builder builder() { return new Builder(); }

        public static class Builder {
            private String code;
            private String message;

            public Builder code(String v) { this.code = v; return this; }

            public Builder message(String v) { this.message = v; return this; }

            public ErrorCodeAndMessage build() { return new ErrorCodeAndMessage(code, message); }
        }
    }
}
