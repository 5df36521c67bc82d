package com.oracle.pic.kiev.db;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * Definitions of the schema versions
 */
public class SchemaVersion {

    /**
     * This map is used as a registry of all of the schema versions.
     */
    private static final Map<String, SchemaVersion> ALL_SCHEMA_VERSIONS = new LinkedHashMap<>();

    /**
     * Used as the dummy minimum version.
     */
    public static final SchemaVersion NONE = new SchemaVersion("__NONE__");

    /**
     * Declaration order is the order compareTo uses, so each new version must be declared where it
     * belongs in the upgrade sequence.
     */
    public static final SchemaVersion V_0_0_8 = new SchemaVersion("0.0.8");

    public static final SchemaVersion V_0_1_0 = new SchemaVersion("0.1.0");

    public static final SchemaVersion V_0_2_0 = new SchemaVersion("0.2.0");

    public static final SchemaVersion V_0_4_0 = new SchemaVersion("0.4.0");

    public static final SchemaVersion V_0_9_0 = new SchemaVersion("0.9.0");

    public static final SchemaVersion V_0_9_1 = new SchemaVersion("0.9.1");

    public static final SchemaVersion V_0_9_2 = new SchemaVersion("0.9.2");

    public static final SchemaVersion V_0_9_3 = new SchemaVersion("0.9.3");

    public static final SchemaVersion V_0_9_4 = new SchemaVersion("0.9.4");

    public static final SchemaVersion V_TX06 = new SchemaVersion("0.9.TX06");

    public static final SchemaVersion V_TX07 = new SchemaVersion("0.9.TX07");

    public static final SchemaVersion V_TX08 = new SchemaVersion("0.9.TX08");

    /**
     * CURRENT is V_0_9_4, so the TX versions declared after it compare greater than CURRENT.
     */
    public static final SchemaVersion CURRENT = V_0_9_4;

    /**
     * The version string.
     */
    private final String versionString;

    /**
     * Create a new schema version descriptor and register it.
     *
     * @param versionString the string that identifies the version of schema (e.g., "0.9.4")
     */
    private SchemaVersion(@NonNull String versionString) {
        this.versionString = versionString;
        // Runs during static initialization, so the registry map must stay declared above every
        // constant. A repeated version string replaces the stored instance but keeps its first
        // position.
        ALL_SCHEMA_VERSIONS.put(versionString, this);
    }

    /**
     * Matches a static SchemaVersion instance by version string.
     *
     * @param versionString the version string (e.g, "0.9.4")
     * @return the SchemaVersion instance matching the given version string or, if none, an empty Optional
     */
    public static Optional<SchemaVersion> lookup(String versionString) {
        // A null or unregistered string gives an empty Optional.
        return Optional.ofNullable(ALL_SCHEMA_VERSIONS.get(versionString));
    }


    /**
     * A list of all the schema versions, in the order in which they are declared in this class.
     *
     * @return the list of all schema version objects.
     */
    public static List<SchemaVersion> listSchemaVersions() {
        // The registry is a LinkedHashMap, so this copy keeps declaration order.
        return ImmutableList.copyOf(ALL_SCHEMA_VERSIONS.values());
    }

    /**
     * Compares versions by their position in the declaration order.
     */
    public int compareTo(SchemaVersion version) {
        Preconditions.checkNotNull(version, "version can't be null.");
        // Rebuilt on every call, so each comparison is linear in the number of versions. Every
        // instance registers its string in its constructor, so both lookups find a position.
        List<String> allSchemaVersions = listSchemaVersions().stream().map(SchemaVersion::toString).collect(Collectors.toList());
        if (allSchemaVersions.indexOf(this.versionString) > allSchemaVersions.indexOf(version.toString())) return 1;
        if (allSchemaVersions.indexOf(this.versionString) < allSchemaVersions.indexOf(version.toString())) return -1;
        else return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || !(other instanceof SchemaVersion)) {
            return false;
        }
        SchemaVersion that = (SchemaVersion)other;
        // Equality and hashCode use only the version string, so instances with the same string
        // match as map keys.
        return versionString.equals(that.versionString);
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
