/*
 * Immutable value for schema state: version, data store id and name, compatible library versions.
 */
package com.oracle.pic.kiev.db;

import java.util.Set;

import lombok.Value;

@Value
public class SchemaMetadata {

    private final SchemaVersion schemaVersion;
    private final String dataStoreID;
    private final String dataStoreName;
    private final Set<String> supportedLibraryVersions;
}
