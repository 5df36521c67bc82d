/*
 * Jackson model carrying a list of SecretInfo entries, read through its nested builder. Each
 * builder setter stores its value and records the property name. build hands the values to the
 * constructor and then copies those names into the instance, so the instance records which
 * properties were assigned, even to null.
 */
package com.oracle.pic.rhino.client.acp.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@JsonDeserialize(
    builder = Secrets.Builder.class
)
@JsonFilter("explicitlySetFilter")
@ToString
@EqualsAndHashCode
@Getter
public final class Secrets
{
    @JsonProperty("secrets")
    private final List<SecretInfo> secrets;
    /**
     * Excluded from JSON itself, but Lombok's EqualsAndHashCode includes it in equality, so two
     * instances with equal lists and different recorded names are not equal.
     */
    @JsonIgnore
    private final Set<String> __explicitlySet__;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder
    {
        @JsonProperty("secrets")
        private List<SecretInfo> secrets;
        @JsonIgnore
        private final Set<String> __explicitlySet__;

        public Builder()
        {
            __explicitlySet__ = new HashSet<>();
        }

        /**
         * A list of secret contents
         * @param secrets secrets value to be set
         * @return Builder instance
         */
        public Secrets.Builder secrets(final List<SecretInfo> secrets)
        {
            this.secrets = secrets;
            __explicitlySet__.add("secrets");
            return this;
        }

        public Secrets build()
        {
            final Secrets __instance__ = new Secrets(secrets);
            // The constructor starts this set empty and names are added only here, so an instance
            // made by calling the constructor directly records none.
            __instance__.__explicitlySet__.addAll(__explicitlySet__);
            return __instance__;
        }

        @JsonIgnore
        public Secrets.Builder copy(final Secrets o)
        {
            Secrets.Builder copiedBuilder = secrets(o.getSecrets());
            // Calling secrets() added the name unconditionally; retainAll keeps it only if o
            // recorded it too.
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
            return copiedBuilder;
        }

    }

    public static Secrets.Builder builder()
    {
        return new Secrets.Builder();
    }

    @ConstructorProperties("secrets")
    public Secrets(final List<SecretInfo> secrets)
    {
        this.secrets = secrets;
        __explicitlySet__ = new HashSet<>();
    }
}
