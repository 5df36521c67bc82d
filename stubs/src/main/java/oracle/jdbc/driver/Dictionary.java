// Part of the database stand-in (oracle.jdbc driver over H2): the server's dictionary views and
// built-in functions that the jobs read, made once per database (on its first logon) from H2's own
// state: views in schema SYS over INFORMATION_SCHEMA and H2's settings, functions as H2 aliases of
// the Java methods in Functions, package functions in a schema named after the package. The built-in
// role SELECT_CATALOG_ROLE may read the views. Each session
// looks up names it doesn't hold in SYS (as the server's public synonyms do).
//
// Type names are the server's (VARCHAR2, NUMBER, DATE, ...) for H2's types; an index that H2 made
// for a primary key or unique constraint is named after the constraint, as on the server; the NLS
// formats are those H2 applies when it turns a value into text, found by converting a sample value.
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

public final class Dictionary {
    static final String SCHEMA = "SYS";

    /** Schemas that hold functions: SYS and the packages. */
    private static final String[] SCHEMAS = {"SYS", "DBMS_METADATA", "DBMS_APPLICATION_INFO"};

    /** Function name, method of Functions. */
    private static final String[][] FUNCTIONS = {
        {"SYS.SYS_CONTEXT", "sysContext"},
        {"SYS.SYS_EXTRACT_UTC", "sysExtractUtc"},
        {"SYS.DBTIMEZONE", "dbTimeZone"},
        {"SYS.SESSIONTIMEZONE", "sessionTimeZone"},
        {"SYS.TZ_OFFSET", "tzOffset"},
        {"DBMS_METADATA.GET_DDL", "getDdl"},
        {"DBMS_METADATA.SET_TRANSFORM_PARAM", "setTransformParam"},
        {"DBMS_METADATA.SESSION_TRANSFORM", "sessionTransform"},
        {"DBMS_APPLICATION_INFO.SET_CLIENT_INFO", "setClientInfo"},
    };

    /** The server's name of an H2 column type (C: INFORMATION_SCHEMA.COLUMNS). */
    private static final String DATA_TYPE = "CASE WHEN C.DATA_TYPE IN ('NUMERIC', 'DECFLOAT', 'INTEGER', 'BIGINT', 'SMALLINT', 'TINYINT') THEN 'NUMBER'"
            + " WHEN C.DATA_TYPE = 'TIMESTAMP' AND C.DATETIME_PRECISION = 0 THEN 'DATE'"
            + " WHEN C.DATA_TYPE LIKE 'TIMESTAMP%' THEN REPLACE(C.DATA_TYPE, 'TIMESTAMP', 'TIMESTAMP(' || C.DATETIME_PRECISION || ')')"
            + " ELSE DECODE(C.DATA_TYPE, 'CHARACTER VARYING', 'VARCHAR2', 'CHARACTER', 'CHAR', 'CHARACTER LARGE OBJECT', 'CLOB',"
            + " 'BINARY LARGE OBJECT', 'BLOB', 'BINARY VARYING', 'RAW', 'DOUBLE PRECISION', 'BINARY_DOUBLE', 'REAL', 'BINARY_FLOAT',"
            + " C.DATA_TYPE) END";

    /** An H2 index (I: INFORMATION_SCHEMA.INDEXES) named as on the server: that of the key it was made for. */
    private static final String INDEXES = "INFORMATION_SCHEMA.INDEXES I LEFT JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS K"
            + " ON I.IS_GENERATED AND K.INDEX_SCHEMA = I.INDEX_SCHEMA AND K.INDEX_NAME = I.INDEX_NAME"
            + " AND K.CONSTRAINT_TYPE IN ('PRIMARY KEY', 'UNIQUE')";
    private static final String INDEX_NAME = "COALESCE(K.CONSTRAINT_NAME, I.INDEX_NAME)";
    /** Indexes the server has too (H2 also makes some for foreign keys). */
    private static final String SERVER_INDEX = "(NOT I.IS_GENERATED OR K.CONSTRAINT_NAME IS NOT NULL)";

    /** The sample's parts, by the format element that writes them. */
    private static final String[][] SAMPLE_PARTS = {
        {"123456789", "FF"}, {"2001", "YYYY"}, {"+07", "TZH"}, {":30", ":TZM"}, {"-02-", "-MM-"}, {"-03", "-DD"},
        {"14", "HH24"}, {":05", ":MI"}, {":06", ":SS"},
    };

    /** View name, query. */
    private static final String[][] VIEWS = {
        {"ALL_TABLES", "SELECT TABLE_SCHEMA OWNER, TABLE_NAME FROM INFORMATION_SCHEMA.TABLES"
                + " WHERE TABLE_TYPE = 'BASE TABLE' AND TABLE_SCHEMA <> 'INFORMATION_SCHEMA'"},
        {"USER_TABLES", "SELECT TABLE_NAME FROM SYS.ALL_TABLES WHERE OWNER = CURRENT_SCHEMA"},
        {"ALL_TAB_COLUMNS", "SELECT C.TABLE_SCHEMA OWNER, C.TABLE_NAME, C.COLUMN_NAME, " + DATA_TYPE + " DATA_TYPE,"
                + " C.ORDINAL_POSITION COLUMN_ID FROM INFORMATION_SCHEMA.COLUMNS C WHERE C.TABLE_SCHEMA <> 'INFORMATION_SCHEMA'"
                + " AND C.IS_VISIBLE"},
        {"USER_TAB_COLUMNS", "SELECT TABLE_NAME, COLUMN_NAME, DATA_TYPE, COLUMN_ID FROM SYS.ALL_TAB_COLUMNS WHERE OWNER = CURRENT_SCHEMA"},
        {"ALL_INDEXES", "SELECT I.INDEX_SCHEMA OWNER, " + INDEX_NAME + " INDEX_NAME, I.TABLE_SCHEMA TABLE_OWNER, I.TABLE_NAME"
                + " FROM " + INDEXES + " WHERE " + SERVER_INDEX},
        {"ALL_IND_COLUMNS", "SELECT I.INDEX_SCHEMA INDEX_OWNER, " + INDEX_NAME + " INDEX_NAME, I.TABLE_SCHEMA TABLE_OWNER,"
                + " I.TABLE_NAME, IC.COLUMN_NAME, IC.ORDINAL_POSITION COLUMN_POSITION FROM " + INDEXES
                + " JOIN INFORMATION_SCHEMA.INDEX_COLUMNS IC ON IC.INDEX_SCHEMA = I.INDEX_SCHEMA AND IC.INDEX_NAME = I.INDEX_NAME"
                + " WHERE " + SERVER_INDEX},
        // H2 hands out a sequence's numbers in order and has no session sequences
        {"ALL_SEQUENCES", "SELECT SEQUENCE_SCHEMA SEQUENCE_OWNER, SEQUENCE_NAME, MINIMUM_VALUE MIN_VALUE, MAXIMUM_VALUE MAX_VALUE,"
                + " INCREMENT INCREMENT_BY, DECODE(CYCLE_OPTION, 'YES', 'Y', 'N') CYCLE_FLAG, 'Y' ORDER_FLAG, CACHE CACHE_SIZE,"
                + " BASE_VALUE LAST_NUMBER, 'N' SESSION_FLAG FROM INFORMATION_SCHEMA.SEQUENCES"},
        {"USER_CONSTRAINTS", "SELECT CONSTRAINT_SCHEMA OWNER, CONSTRAINT_NAME, DECODE(CONSTRAINT_TYPE, 'PRIMARY KEY', 'P',"
                + " 'UNIQUE', 'U', 'FOREIGN KEY', 'R', 'CHECK', 'C') CONSTRAINT_TYPE, TABLE_NAME"
                + " FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_SCHEMA = CURRENT_SCHEMA"},
        {"USER_CONS_COLUMNS", "SELECT CONSTRAINT_SCHEMA OWNER, CONSTRAINT_NAME, TABLE_NAME, COLUMN_NAME, ORDINAL_POSITION POSITION"
                + " FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE WHERE CONSTRAINT_SCHEMA = CURRENT_SCHEMA"},
        {"ALL_OBJECTS", "SELECT TABLE_SCHEMA OWNER, TABLE_NAME OBJECT_NAME, DECODE(TABLE_TYPE, 'VIEW', 'VIEW', 'TABLE') OBJECT_TYPE"
                + " FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE IN ('BASE TABLE', 'VIEW') AND TABLE_SCHEMA <> 'INFORMATION_SCHEMA'"
                + " UNION ALL SELECT SEQUENCE_SCHEMA, SEQUENCE_NAME, 'SEQUENCE' FROM INFORMATION_SCHEMA.SEQUENCES"
                + " UNION ALL SELECT OWNER, INDEX_NAME, 'INDEX' FROM SYS.ALL_INDEXES"},
        {"NLS_SESSION_PARAMETERS", "SELECT 'NLS_DATE_FORMAT' PARAMETER, "
                + format("CAST(TIMESTAMP '2001-02-03 14:05:06' AS DATE)") + " VALUE FROM DUAL"
                + " UNION ALL SELECT 'NLS_TIMESTAMP_FORMAT', " + format("TIMESTAMP '2001-02-03 14:05:06.123456789'") + " FROM DUAL"
                + " UNION ALL SELECT 'NLS_TIMESTAMP_TZ_FORMAT', "
                + format("TIMESTAMP WITH TIME ZONE '2001-02-03 14:05:06.123456789+07:30'") + " FROM DUAL"
                + " UNION ALL SELECT 'NLS_NUMERIC_CHARACTERS', SUBSTR(N, -2, 1) || SUBSTR(N, -6, 1)"
                + " FROM (SELECT TO_CHAR(1234.5, '9G999D9') N FROM DUAL)"},
        // H2 keeps text as Unicode
        {"NLS_DATABASE_PARAMETERS", "SELECT PARAMETER, VALUE FROM SYS.NLS_SESSION_PARAMETERS"
                + " UNION ALL SELECT 'NLS_CHARACTERSET', 'AL32UTF8' FROM DUAL"},
        // H2 has no tablespaces: a database keeps all its data, lasting and temporary, in its one store
        {"DATABASE_PROPERTIES", "SELECT 'GLOBAL_DB_NAME' PROPERTY_NAME, DATABASE() PROPERTY_VALUE FROM DUAL"
                + " UNION ALL SELECT 'DEFAULT_PERMANENT_TABLESPACE', DATABASE() FROM DUAL"
                + " UNION ALL SELECT 'DEFAULT_TEMP_TABLESPACE', DATABASE() FROM DUAL"
                + " UNION ALL SELECT 'DBTIMEZONE', SYS.DBTIMEZONE() FROM DUAL"
                + " UNION ALL SELECT PARAMETER, VALUE FROM SYS.NLS_DATABASE_PARAMETERS"},
        // settings are named in lower case, as the server's parameters; type 1 boolean, 2 string, 3 integer
        {"V$PARAMETER", "SELECT LOWER(SETTING_NAME) NAME, CASE WHEN UPPER(SETTING_VALUE) IN ('TRUE', 'FALSE') THEN 1"
                + " WHEN REGEXP_LIKE(SETTING_VALUE, '^-?[0-9]+$') THEN 3 ELSE 2 END TYPE, SETTING_VALUE VALUE,"
                + " SETTING_VALUE DISPLAY_VALUE FROM INFORMATION_SCHEMA.SETTINGS WHERE SETTING_NAME NOT LIKE '%.%'"},
    };

    private static final Set<String> INSTALLED = new HashSet<>();

    private Dictionary() {
    }

    /** The format H2 writes a value in (the sample's text with its parts replaced by format elements). */
    private static String format(String sample) {
        String f = "CAST(" + sample + " AS VARCHAR)";
        for (String[] p : SAMPLE_PARTS) {
            f = "REPLACE(" + f + ", '" + p[0] + "', '" + p[1] + "')";
        }
        return f;
    }

    /** Makes the views and functions in the database of h2Url, once per database and JVM. */
    public static synchronized void install(Connection admin, String h2Url) throws SQLException {
        if (!INSTALLED.add(h2Url)) {
            return;
        }
        attach(admin);
        try (Statement st = admin.createStatement()) {
            for (String schema : SCHEMAS) {
                st.execute("CREATE SCHEMA IF NOT EXISTS " + schema);
            }
            for (String[] f : FUNCTIONS) {
                st.execute("CREATE ALIAS IF NOT EXISTS " + f[0] + " FOR '" + Functions.class.getName() + "." + f[1] + "'");
            }
            st.execute("CREATE ROLE IF NOT EXISTS SELECT_CATALOG_ROLE");
            for (String[] v : VIEWS) {
                st.execute("CREATE OR REPLACE VIEW " + SCHEMA + ".\"" + v[0] + "\" AS " + v[1]);
                st.execute("GRANT SELECT ON " + SCHEMA + ".\"" + v[0] + "\" TO SELECT_CATALOG_ROLE");
            }
        } catch (SQLException e) {
            INSTALLED.remove(h2Url);
            throw e;
        }
    }

    /**
     * Lets a session find the views and functions of SYS by their plain names, and take VALUE and KEY
     * as names (the server's views have columns named VALUE, and KEY is no reserved word there; H2
     * reserves both).
     */
    public static void attach(Connection session) throws SQLException {
        try (Statement st = session.createStatement()) {
            st.execute("SET SCHEMA_SEARCH_PATH " + SCHEMA);
            st.execute("SET NON_KEYWORDS VALUE, KEY");
        }
    }
}
