// Stand-in for the cloud SDK 1.x com.oracle.bmc.internal.GuavaUtils: Guava/Java Optional conversion.
package com.oracle.bmc.internal;

import java.util.Optional;

public final class GuavaUtils {
    private GuavaUtils() {
    }

    public static <T> Optional<T> adaptFromGuava(com.google.common.base.Optional<T> optional) {
        return optional.isPresent() ? Optional.of(optional.get()) : Optional.empty();
    }

    public static <T> com.google.common.base.Optional<T> adaptToGuava(Optional<T> optional) {
        return optional.isPresent() ? com.google.common.base.Optional.of(optional.get())
                : com.google.common.base.Optional.absent();
    }
}
