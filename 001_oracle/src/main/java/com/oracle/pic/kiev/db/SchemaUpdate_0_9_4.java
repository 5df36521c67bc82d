/*
 * Defines the upgrade from 0.9.3 to 0.9.4, which adds a Version column to KievBuckets; existing
 * rows take the default 0.
 */
package com.oracle.pic.kiev.db;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

/**
 * 0.9.4 release
 *
 * KievBuckets table - Adds version column
 */
public class SchemaUpdate_0_9_4 extends SchemaUpdate {

    public static final SchemaVersion VERSION = SchemaVersion.V_0_9_4;

    public static final Set<String> SUPPORTED_LIB_VERSIONS = ImmutableSet.of("0.4.0", "1.0.0");

    //Add new column Version to KievBuckets table
    private static final DDL KIEV_BUCKET_NEW_COLUMNS_ADD = new DDL(
            "Add new columns to KievBuckets",
            "ALTER TABLE KievBuckets ADD (\n" +
                String.join("\n", "   Version NUMBER(19) DEFAULT 0 NOT NULL") +
                ")"
    );

    /**
     * String.join over a single element returns it unchanged, so the one statement is ALTER TABLE
     * KievBuckets ADD (, a newline, the Version definition, then the closing parenthesis.
     */
    private static final List<DDL> DDLS = ImmutableList.of(
            KIEV_BUCKET_NEW_COLUMNS_ADD
    );

    private SchemaUpdate_0_9_4() {
        super(SchemaUpdate_0_9_3.VERSION, VERSION, DDLS, SUPPORTED_LIB_VERSIONS);
    }

    static final SchemaUpdate_0_9_4 INSTANCE = new SchemaUpdate_0_9_4();
}
