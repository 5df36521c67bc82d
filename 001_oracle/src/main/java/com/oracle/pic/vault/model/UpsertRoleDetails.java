/*
 * Immutable body carrying a description, a ttl and policy additions and removals. Jackson fills it
 * through the builder, and copy starts a builder preloaded from an existing instance so that
 * single fields can be changed.
 */
package com.oracle.pic.vault.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import javax.validation.Valid;

@lombok.Value
@lombok.AllArgsConstructor
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = UpsertRoleDetails.Builder.class)
public class UpsertRoleDetails {
    @JsonProperty(value = "description")
    private @Valid String description;

    @JsonProperty(value = "ttl")
    private @Valid Integer ttl;

    /**
     * Policy changes are held as single strings here, not as a list like RoleData's policy_list.
     */
    @JsonProperty(value = "add_policy_list")
    private @Valid String addPolicyList;

    @JsonProperty(value = "remove_policy_list")
    private @Valid String removePolicyList;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonIgnore
        public Builder copy(UpsertRoleDetails o) {
            return description(o.getDescription())
                    .ttl(o.getTtl())
                    .addPolicyList(o.getAddPolicyList())
                    .removePolicyList(o.getRemovePolicyList());
        }
    }
}
