/*
 * Wraps a named database sequence, described by a SequenceDescription and backed by an
 * OracleDataStore. Current and next values are fetched by selecting the sequence's currval or
 * nextval pseudo-column from SYS.DUAL in a read-only session. The ID and description come directly
 * from the stored description. Session failures are logged and rethrown as KievInternalException.
 */
package com.oracle.pic.kiev.db;

import com.oracle.pic.kiev.DataStoreBase;
import com.oracle.pic.kiev.Sequence;
import com.oracle.pic.kiev.SequenceDescription;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.sql.SqlStatement;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleSequence implements Sequence {

    private static final Logger log = LoggerFactory.getLogger(OracleSequence.class);
    private SequenceDescription desc;
    private OracleDataStore ds;

    OracleSequence(SequenceDescription desc, OracleDataStore ds)
    {
        this.desc = desc;
        this.ds = ds;
    }
    @Override
    public DataStoreBase getDataStore() {
        return ds;
    }

    @Override
    public long getID() {
        return desc.getSequenceID();
    }

    @Override
    public SequenceDescription getDescription() {
        return desc;
    }

    @Override
    public long getCurrentValue() {
        return longFromDual(desc.getName() + ".currval");
    }

    @Override
    public long getNextValue() {
        return longFromDual(desc.getName() + ".nextval");
    }

    private long longFromDual(String expression) {
        // The sequence name is concatenated into the SQL text, so it must be a valid sequence
        // reference.
        SqlStatement select = SqlStatement.forTemplate("SELECT " + expression + " FROM SYS.DUAL")
                .statementID("longFromDual")
                .build();
        try {
            Optional<Long> value = ds.withReadOnly((session) -> session.selectFirst(select, (row) -> row.getLong(1)));
            // An empty result is turned into a KievInternalException rather than a default value.
            return value.orElseThrow(() -> new KievInternalException("Select from sys.dual returned no results"));
        } catch (SqlSessionException e) {
            // The log entry carries only the message; the original exception is attached as the
            // cause of the thrown one.
            String err = String.format("Could not get '%s' from sequence '%s'", expression, desc.getName());
            log.error(err);
            throw new KievInternalException(err, e);
        }
    }
}
