/*
 * Immutable top-level login reply holding a request id and the nested LoginAuthDetails under the
 * "auth" key. When Jackson builds this object through its Builder, it deserializes the nested auth
 * object with that class's own builder. Lombok derives the constructor, equals, hashCode and
 * toString from both fields.
 */
package com.oracle.pic.vault.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import javax.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@AllArgsConstructor
@EqualsAndHashCode
@ToString
@JsonDeserialize(builder = LoginResponse.Builder.class)
public final class LoginResponse {

    @Valid
    @JsonProperty("request_id")
    private final String requestId;

    @Valid
    @JsonProperty("auth")
    private final LoginAuthDetails auth;

    public static Builder builder() {
        return new Builder();
    }

    public String getRequestId() {
        return this.requestId;
    }

    public LoginAuthDetails getAuth() {
        return this.auth;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("request_id")
        private String requestId;

        @JsonProperty("auth")
        private LoginAuthDetails auth;

        /**
         * A missing "auth" key in the JSON leaves auth null, so callers must check it before
         * reading the token.
         */
        public LoginResponse build() {
            return new LoginResponse(this.requestId, this.auth);
        }

        /**
         * Copies both fields from o and keeps o's auth instance rather than duplicating it.
         */
        @JsonIgnore
        public Builder copy(LoginResponse o) {
            return requestId(o.getRequestId()).auth(o.getAuth());
        }

        public Builder requestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder auth(LoginAuthDetails auth) {
            this.auth = auth;
            return this;
        }
    }

}
