/*
 * Immutable value read from and written to a JSON object with snake_case keys; Jackson builds it
 * through the Lombok builder, and copy starts a new builder from an existing instance.
 */
package com.oracle.pic.vault.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import javax.validation.Valid;

@lombok.Value
@lombok.AllArgsConstructor
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = RoleData.Builder.class)
public class RoleData {
    @JsonProperty(value = "description")
    private @Valid String description;

    /**
     * The list reference is stored as given; a missing "policy_list" key leaves it null.
     */
    @JsonProperty(value = "policy_list")
    private @Valid List<String> policyList;

    @JsonProperty(value = "role")
    private @Valid String role;

    @JsonProperty(value = "ttl")
    private @Valid Integer ttl;

    @JsonProperty(value = "version")
    private @Valid Integer version;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * JsonIgnore stops Jackson matching copy to a JSON key, which an empty builder prefix
         * would otherwise allow.
         */
        @JsonIgnore
        public Builder copy(RoleData o) {
            return description(o.getDescription())
                    .policyList(o.getPolicyList())
                    .role(o.getRole())
                    .ttl(o.getTtl())
                    .version(o.getVersion());
        }
    }
}
