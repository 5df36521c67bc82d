package com.oracle.pic.identity.common.configuration;

import java.util.Map;

/**
 * A configuration source of values keyed by name, such as a region or a stage.
 * <p>
 * Used by {@link com.oracle.pic.identity.common.configuration.IdentityServiceConfiguration} to select settings
 * per region and stage.
 */
public final class MultiMapConfig<T> {
    /**
     * A lookup by a missing key returns null, which callers turn into InvalidParameterException.
     */
    private Map<String, T> values;

    public Map<String, T> getValues() {
        return values;
    }
}
