// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.internal.ExplicitlySetBmcModel: remembers which properties a model's builder set,
// so that JSON output (filter "explicitlySetFilter") contains those and the non-null ones.
package com.oracle.bmc.http.internal;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashSet;
import java.util.Set;

public abstract class ExplicitlySetBmcModel {
    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<>();

    public void markPropertyAsExplicitlySet(String propertyName) {
        __explicitlySet__.add(propertyName);
    }

    public boolean wasPropertyExplicitlySet(String propertyName) {
        return __explicitlySet__.contains(propertyName);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExplicitlySetBmcModel;
    }

    @Override
    public int hashCode() {
        return 1;
    }
}
