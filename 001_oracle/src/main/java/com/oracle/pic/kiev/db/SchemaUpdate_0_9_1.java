/*
 * Declares the one-step upgrade from 0.9.0 to 0.9.1, which adds a Port column to
 * KievTransactorHosts by passing its DDL list to the SchemaUpdate constructor.
 */
package com.oracle.pic.kiev.db;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

/**
 * 0.9.1 release
 * <p/>
 * Changes:
 *    - KievTransactorHosts has new column Port (default 19000)
 *
 */
class SchemaUpdate_0_9_1 extends SchemaUpdate {

    public static final SchemaVersion VERSION = SchemaVersion.V_0_9_1;

    public static final Set<String> SUPPORTED_LIB_VERSIONS = ImmutableSet.of("0.4.0", "1.0.0");

    //Add Port column to KievTransactorHosts table
    private static final DDL KIEV_TXOR_HOSTS_ADD_PORT_COLUMN = new DDL(
            "Add port column to KievTransactorHosts table",
            "ALTER TABLE KievTransactorHosts ADD (Port NUMBER(5,0) DEFAULT 19000 NOT NULL)"
    );

    /**
     * Holds the single ALTER for Port. Its DEFAULT 19000 is what lets a NOT NULL column be added
     * to a table that already has rows: each existing host row is given 19000.
     */
    private static final List<DDL> DDLS = ImmutableList.of(
            KIEV_TXOR_HOSTS_ADD_PORT_COLUMN
    );

    private SchemaUpdate_0_9_1() {
        super(SchemaUpdate_0_9_0.VERSION, VERSION, DDLS, SUPPORTED_LIB_VERSIONS);
    }

    static final SchemaUpdate_0_9_1 INSTANCE = new SchemaUpdate_0_9_1();
}
