/*
 * Defines the upgrade from 0.9.1 to 0.9.2. Its one step creates the KievDynamicConfiguration table
 * from the DDL that RecordDao.getBackingTableDdl builds for that name.
 */
package com.oracle.pic.kiev.db;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

/**
 * 0.9.2 release
 *
 * KievDynamicConfiguration table added
 */
public class SchemaUpdate_0_9_2 extends SchemaUpdate {

    public static final SchemaVersion VERSION = SchemaVersion.V_0_9_2;

    public static final Set<String> SUPPORTED_LIB_VERSIONS = ImmutableSet.of("0.4.0", "1.0.0");

    public static final String KIEV_DYNAMIC_CONFIGURATION_TABLE = "KievDynamicConfiguration";

    private static final DDL KIEV_DYNAMIC_CONFIGURATION = RecordDao.getBackingTableDdl(KIEV_DYNAMIC_CONFIGURATION_TABLE);

    private static final List<DDL> DDLS = ImmutableList.of(
            KIEV_DYNAMIC_CONFIGURATION
    );

    private SchemaUpdate_0_9_2() {
        super(SchemaUpdate_0_9_1.VERSION, VERSION, DDLS, SUPPORTED_LIB_VERSIONS);
    }

    /**
     * Must stay below DDLS and SUPPORTED_LIB_VERSIONS: static fields initialize in textual order,
     * so an INSTANCE declared earlier would pass null to the constructor.
     */
    static final SchemaUpdate_0_9_2 INSTANCE = new SchemaUpdate_0_9_2();
}
