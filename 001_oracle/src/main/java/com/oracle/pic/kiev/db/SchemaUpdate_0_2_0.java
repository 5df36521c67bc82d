/*
 * Describes the schema step from version 0.1.0 to 0.2.0, which adds two unique indexes, on
 * KievBucketValues and on KievTransactions, passed with both versions to the SchemaUpdate
 * superclass.
 */
package com.oracle.pic.kiev.db;

import com.google.common.collect.ImmutableList;

import java.util.List;

class SchemaUpdate_0_2_0 extends SchemaUpdate {

    public static final SchemaVersion VERSION = SchemaVersion.V_0_2_0;

    private static final DDL KIEV_BUCKET_VALUES_AK2_INDEX_DDL =
            new DDL("CREATE KievBucketValues (BucketID, ValueOrder) index",
                    "CREATE UNIQUE INDEX KievBucketValues_AK2" +
                            " ON KievBucketValues (BucketID, ValueOrder)");

    private static final DDL KIEV_TRANSACTIONS_AK3_INDEX_DDL =
            new DDL("CREATE KievTransactions(Status, CommitTransactionID, TransactionID) index",
                    "CREATE UNIQUE INDEX KievTransactions_AK3" +
                            " ON KievTransactions (Status, CommitTransactionID, TransactionID)");

    /**
     * Lists the two index statements in a fixed order for the superclass.
     */
    private static final List<DDL> DDLS = ImmutableList.of(
            KIEV_BUCKET_VALUES_AK2_INDEX_DDL,
            KIEV_TRANSACTIONS_AK3_INDEX_DDL
    );

    private SchemaUpdate_0_2_0() {
        // Takes the 0.1.0 step's version as its starting version.
        super(SchemaUpdate_0_1_0.VERSION, VERSION, DDLS);
    }

    /**
     * The private constructor makes this the only instance.
     */
    static final SchemaUpdate_0_2_0 INSTANCE = new SchemaUpdate_0_2_0();
}
