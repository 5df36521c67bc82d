package com.oracle.pic.kiev.db.configuration.dynamic;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.beans.ConstructorProperties;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Dynamic configuration stored in database.
 *
 * Optimistic locking is used to update the configuration, where the version is used for conditional updates.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE, onConstructor = @__(@ConstructorProperties({"version", "configuration"})))
public class ConfigurationDO<C extends Configuration> {

    /**
     * ConfigurationDO version used for optimistic locking.
     */
    private final long version;

    /**
     * Actual configuration object.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
    @NonNull
    private final C configuration;

    // The constructor is private, so this is the only way to build one. A null configuration is
    // rejected, but any version is accepted as given.
    public static <C extends Configuration> ConfigurationDO<C> of(long version, @NonNull C configuration) {
        return new ConfigurationDO<>(version, configuration);
    }
}
