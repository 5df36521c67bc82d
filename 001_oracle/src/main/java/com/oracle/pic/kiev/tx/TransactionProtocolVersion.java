/*
 * Defines a closed set of transaction protocol versions as string-keyed singletons and looks them
 * up by their version text. Each constructor call registers its instance in a static map, which
 * lookup, lookupNullable and listProtocolVersions all read. Equality and hashing depend only on
 * the version string.
 */
package com.oracle.pic.kiev.tx;

import com.google.common.collect.ImmutableList;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import lombok.NonNull;

public class TransactionProtocolVersion {

    /**
     * Must be declared before the constants below: static initializers run in order, and each
     * constructor puts into this map, which would still be null otherwise.
     */
    private static final Map<String, TransactionProtocolVersion> ALL_PROTOCOL_VERSIONS = new LinkedHashMap<>();
    public static final TransactionProtocolVersion NONE = new TransactionProtocolVersion("__NONE__");
    public static final TransactionProtocolVersion V_0_4 = new TransactionProtocolVersion("0.4");
    public static final TransactionProtocolVersion V_0_6 = new TransactionProtocolVersion("0.6");

    private final String versionString;

    private TransactionProtocolVersion(@NonNull String versionString) {
        this.versionString = versionString;
        ALL_PROTOCOL_VERSIONS.put(versionString, this);
    }

    public static Optional<TransactionProtocolVersion> lookup(String versionString) {
        return Optional.ofNullable(ALL_PROTOCOL_VERSIONS.get(versionString));
    }

    /**
     * A missing version string means V_0_4; an unknown one such as "0.5" throws
     * UnsupportedOperationException carrying that text.
     */
    public static TransactionProtocolVersion lookupNullable(@Nullable String versionString) {
        if (null == versionString) {
            return V_0_4;
        }
        return lookup(versionString)
                .orElseThrow(() -> new UnsupportedOperationException(versionString));
    }

    /**
     * LinkedHashMap keeps registration order, so this returns NONE, V_0_4, V_0_6.
     */
    static List<TransactionProtocolVersion> listProtocolVersions() {
        return ImmutableList.copyOf(ALL_PROTOCOL_VERSIONS.values());
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || !(other instanceof TransactionProtocolVersion)) {
            return false;
        }
        TransactionProtocolVersion that = (TransactionProtocolVersion) other;
        return this.versionString.equals(that.versionString);
    }

    @Override
    public int hashCode() {
        return versionString.hashCode();
    }

    @Override
    public String toString() {
        return versionString;
    }
}
