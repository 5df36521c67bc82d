// Stand-in for the database driver's oracle.jdbc.OracleTypes: the type codes of java.sql.Types
// plus the driver's own ones.
package oracle.jdbc;

import java.sql.Types;

public final class OracleTypes {
    public static final int ARRAY = Types.ARRAY;
    public static final int BIGINT = Types.BIGINT;
    public static final int BINARY = Types.BINARY;
    public static final int BLOB = Types.BLOB;
    public static final int CLOB = Types.CLOB;
    public static final int DATE = Types.DATE;
    public static final int DECIMAL = Types.DECIMAL;
    public static final int DOUBLE = Types.DOUBLE;
    public static final int FLOAT = Types.FLOAT;
    public static final int INTEGER = Types.INTEGER;
    public static final int NCLOB = Types.NCLOB;
    public static final int NUMERIC = Types.NUMERIC;
    public static final int REAL = Types.REAL;
    public static final int STRUCT = Types.STRUCT;
    public static final int TIMESTAMP = Types.TIMESTAMP;
    public static final int TINYINT = Types.TINYINT;
    public static final int VARBINARY = Types.VARBINARY;
    public static final int NUMBER = Types.NUMERIC;
    public static final int RAW = Types.BINARY;
    public static final int BFILE = -13;
    public static final int TIMESTAMPTZ = -101;
    public static final int TIMESTAMPLTZ = -102;
    public static final int JSON = 2016;

    private OracleTypes() {
    }
}
