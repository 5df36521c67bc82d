/*
 * Builds and runs an Oracle SQL "create multivalue index" statement from a MongoDB-style key spec,
 * optionally registering a TTL job afterwards. parseSpec turns the spec's key paths into a tree of
 * Step nodes that share common prefixes. generateSql walks that tree to emit a json_table with
 * nested columns clauses and one k<n> column per key. create runs that statement, then invokes the
 * TTL job SQL loaded from a classpath resource, dropping the new index if job creation fails.
 */
package oracle.ml;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.ml.agg.SQLStageBuilder;
import oracle.ml.agg.expr.MongoExpression;
import oracle.sql.json.OracleJsonNumber;
import oracle.sql.json.OracleJsonObject;
import oracle.sql.json.OracleJsonValue;

/**
 * Creates multivalue indexes (and optional TTL jobs) for MongoDB index specs.
 */
public class MongoIndex {

    /**
     * Prefix used to construct the index name for user-defined indexes.
     */
    public static final String INDEX_NAME_PREFIX = "$ora:";

    private static final Logger LOG = Logger.getLogger(MongoIndex.class.getName());

    /**
     * Read once during class initialization; an IOException is rethrown unchecked, so the class
     * then fails to initialize.
     */
    private static final String CREATE_TTL_JOB_SQL;

    static {
        try (InputStream in = MongoIndex.class.getClassLoader().getResourceAsStream("oracle/ml/create_ttl_job.sql")) {
            CREATE_TTL_JOB_SQL = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Node of the path tree built by parseSpec: the root has a null step, and children form a
     * singly linked sibling list in order of first appearance.
     */
    private static class Step {

        String step;
        /**
         * -1 marks an interior path node; otherwise the node is the index key whose column is
         * named k<keyIdx>.
         */
        int keyIdx = -1;

        boolean ascending;

        Step nextSibling;
        Step firstChild; 

        Step(String step) {
            this.step = step;
        }

        String getStep() {
            return step;
        }

        Step getFirstChild() {
            return firstChild;
        }

        Step getNextSibling() {
            return nextSibling;
        }

        boolean getAscending() {
            return ascending;
        }

        public boolean isKey() {
            return keyIdx != -1;
        }

        public void setKey(int keyIdx) {
            this.keyIdx = keyIdx;
        }

        void setNextSibling(Step nextSibling) {
            this.nextSibling = nextSibling;
        }
        
        void setAscending(boolean ascending) {
            this.ascending = ascending;
        }

        /**
         * Scans the sibling list linearly and returns the child with an equal name, or appends a
         * new child at the end, so shared prefixes merge. Example: adding "a", "b", then "a"
         * leaves children a and b, and the third call returns the existing a.
         */
        public Step addOrGetChild(String name) {
            if(firstChild == null) {
                firstChild = new Step(name);
                return firstChild;
            }

            Step current = firstChild;
            Step result = null;

            while(current != null) {
                if(name.equals(current.getStep())) {
                    result = current;
                    break;
                }
                if(current.getNextSibling() == null) {
                    result = new Step(name);
                    current.setNextSibling(result);
                    break;
                } else {
                    current = current.getNextSibling();
                }
            }
            return result;
        }

        public int getKeyIdx() {
            return keyIdx;
        }
    }

    /**
     * Creates the multivalue index and, if requested, the TTL job for it.
     *
     * @param sodaHandler MongoDB handler
     * @param idxName the name of the index
     * @param spec the spec object
     * @param unique true if this is a unique index
     * @param sparse true if it should be sparse
     * @param online true if the index should be created online
     * @param ttl the ttl value, -1 to disable TTL index
     * @throws SQLException on errors
     * @throws MongoSodaException if the spec object is invalid
     */

    public static void create(MongoSodaHandler sodaHandler, String idxName, OracleJsonObject spec, boolean unique, boolean sparse, boolean online, int ttl)
            throws SQLException, MongoSodaException
    {
        String tableName = sodaHandler.getDbObjectName();
        String columnName = sodaHandler.getContentColumnName();

        // Checked before any SQL runs, so a composite or _id TTL spec fails without creating an
        // index.
        if (ttl >= 0) {
            doTTLPreCheck(spec);
        }

        String sql = generateSql(tableName, columnName, idxName, spec, unique, sparse, online);
        if (LOG.isLoggable(Level.FINE)) {
            LOG.fine("CREATE INDEX SQL: \n" + sql);
        }

        Connection con = sodaHandler.getConnection();
        try (Statement stmt = con.createStatement()) {
            stmt.execute(sql);
            if (ttl >= 0) {
                try {
                    // The precheck guaranteed exactly one key, so the first key is the TTL field.
                    String ttlField = spec.keySet().iterator().next();
                    createTTLJob(sodaHandler, tableName, columnName, idxName, ttl, ttlField);
                } catch (MongoSodaException e) {
                    // Only MongoSodaException is caught here; createTTLJob wraps every
                    // SQLException in one. The index just created is dropped so no index is left
                    // without its TTL job. A failed drop is attached as suppressed, and the
                    // original error is rethrown.
                    try {
                        StringBuilder deleteIndexSql = new StringBuilder();
                        deleteIndexSql.append("drop index ");
                        appendId(deleteIndexSql, idxName);
                        stmt.execute(deleteIndexSql.toString());
                    } catch (SQLException e2) {
                        e.addSuppressed(e2);
                        if (LOG.isLoggable(Level.WARNING)) {
                            LOG.warning("Failed to cleanup index after TTL job creation failure.");
                        }
                    }
                    throw e;
                }
            }
        }
    }

    /**
     * Every identifier is validated and double-quoted by appendId, which throws MongoSodaException
     * for an invalid name before any SQL is returned.
     */
    public static String generateSql(String tableName, String columnName, String idxName, OracleJsonObject spec, boolean unique, boolean sparse, boolean online)
            throws MongoSodaException
    {
        Step pathTree = parseSpec(spec);
        StringBuilder s = new StringBuilder();
        s.append("create ");
        if (unique) {
            s.append("unique ");
        }
        s.append("multivalue index ");
        appendId(s, idxName);
        s.append(" on ");
        appendId(s, tableName);
        s.append("(\n");
        indent(s, 1);
        s.append("json_table(");
        appendId(s, columnName);
        s.append(", '$' \n");
        indent(s, 2);
        s.append("error on error");

        // A missing key yields null for sparse indexes and stays present otherwise
        if (sparse) {
            s.append(" null on empty");
        } else {
            s.append(" present on empty");
        }

        s.append(" null on mismatch \n");
        // With several keys, the json_table joins their array values as a minimal cross product
        // and errors on parallel arrays.
        if (spec.size() > 1) {
            indent(s, 2);
            s.append("minimal cross product with error on parallel arrays \n");
        }
        appendColumnsClause(s, 2, pathTree);

        indent(s, 1);
        s.append(")\n");

        // Aliases the json_table columns as k0, k1, ... in the same key order that parseSpec
        // assigned.
        if (spec.size() > 1) {
            indent(s, 1);
            for (int i = 0; i < spec.size(); i++) {
                s.append(i == 0 ? "as " : ", ");
                appendColumnName(s, i);
            }
            s.append("\n");
        }

        s.append(online ? ") online\n" : ")\n");

        return s.toString();
    }

    private static void doTTLPreCheck(OracleJsonObject spec) throws MongoSodaException {
        if (spec.size() != 1) {
            throw new MongoSodaException(MongoMessage.RR_IDX_TTL_COMPOSITE.get());
        }

        if (spec.containsKey("_id")) {
            throw new MongoSodaException(MongoMessage.RR_IDX_TTL_ID_FIELD.get());
        }
    }

    private static void createTTLJob(MongoSodaHandler sodaHandler, String tableName, String columnName, String idxName, int ttl, String indexPath)
            throws MongoSodaException {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // Quotes each segment returned by parsePath and joins the segments with dots to form the
        // path passed to the job SQL.
        for (String path: MongoExpression.parsePath(indexPath)) {
            if (i++ > 0) {
                sb.append(".");
            }
            SQLStageBuilder.appendQuotedPathIdentifier(path, sb);
        }
        String ttlPath = sb.toString();

        Connection con = sodaHandler.getConnection();
        // The parameter positions must match the placeholders in the create_ttl_job.sql resource.
        try (CallableStatement stmt = con.prepareCall(CREATE_TTL_JOB_SQL)) {
            stmt.setInt(1, ttl);
            stmt.setString(2, ttlPath); // TTL field path
            stmt.setString(3, idxName);
            stmt.setString(4, sodaHandler.getSchemaName());
            stmt.setString(5, tableName);
            stmt.setString(6, columnName);
            stmt.execute();
        } catch (SQLException e) {
            // Error code 27486 is reported with the TTL privilege message; any other SQL error is
            // wrapped as it is.
            if (e.getErrorCode() == 27486) {
                throw new MongoSodaException(MongoMessage.RR_IDX_TTL_PRIVILEGE);
            }
            throw new MongoSodaException(e);
        }
    }

    /**
     * Each level adds two spaces; this only shapes the logged SQL text.
     */
    private static void indent(StringBuilder s, int l) {
        for(int i = 0; i < l; i++) {
            s.append("  ");
        }
    }

    /**
     * Emits the top-level columns clause, turning each root child into a nested clause separated
     * by commas.
     */
    private static void appendColumnsClause(StringBuilder s, int indent, Step root) {
        indent(s, indent);
        s.append("columns ( \n");
        for(Step child = root.getFirstChild(); child != null; child = nextSiblingAndNewLine(s, child)) {
            appendNestedColumnsClause(s, indent + 1, child);
        }
        indent(s, indent);
        s.append(")\n");
    }

    /**
     * Serves as the for-loop update: it advances to the next sibling and writes ",\n" if one
     * exists or "\n" after the last.
     */
    private static Step nextSiblingAndNewLine(StringBuilder s, Step child) {
        child = child.getNextSibling();
        if(child != null) {
            s.append(",\n");
        } else {
            s.append("\n");
        }
        return child;
    }

    /**
     * Emits nested '$.<step>[*]' columns for one node, then its key column if any, then its
     * children recursively. Example: {"a.b":1,"a.c":-1} yields nested '$.a[*]' wrapping nested
     * '$.b[*]' with k0 and nested '$.c[*]' with k1 ... DESC.
     */
    private static void appendNestedColumnsClause(StringBuilder s, int indent, Step step) {
        indent(s, indent);
        s.append("nested '$.");
        SQLStageBuilder.appendQuotedPathIdentifier(step.getStep(), s);
        s.append("[*]' columns (\n");

        if(step.isKey()) {
            int keyIdx = step.getKeyIdx();
            indent(s, indent + 1);
            appendColumnName(s, keyIdx);   
            s.append(" any ora_rawcompare path '$'");
            if (!step.getAscending()) {
                s.append(" DESC");
            }
            // A comma follows the key column only when nested child clauses come after it.
            if(step.getFirstChild() != null) {
                s.append(",\n");
            } else {
                s.append("\n");
            }
        }

        for(Step child = step.getFirstChild(); child != null; child = nextSiblingAndNewLine(s, child)) {
            appendNestedColumnsClause(s, indent + 1, child);
        }
        indent(s, indent);
        s.append(")");
    }


    /**
     * The k<i> names must match both the columns emitted for keys and the alias list in
     * generateSql.
     */
    private static void appendColumnName(StringBuilder s, int i) {
        s.append("k").append(String.valueOf(i));
    }
    
    /**
     * Processes entries in the spec's iteration order. An int value of -1 or less gives a
     * descending key; any other value gives an ascending one. Each entry's final path node becomes
     * key number 0, 1, ... in that order.
     */
    public static Step parseSpec(OracleJsonObject spec) throws MongoSodaException {
        Step root = new Step(null);
        int keyIdx = 0;

        for (Map.Entry<String, OracleJsonValue> e : spec.entrySet()) {
            OracleJsonValue value = e.getValue();
            int iValue = ((OracleJsonNumber) value).intValue();
            
            Boolean ascending;

            if (iValue <=-1) {
                ascending = Boolean.FALSE;
            } else {
                ascending = Boolean.TRUE; 
            }
            
            Step current = root;
            String[] path = MongoExpression.parsePath(e.getKey());
            for(int i = 0; i < path.length; i++) {
                // Rejects all-digit segments after the first, such as "a.0", because array
                // position steps are not indexed. An empty later segment is rejected too, since
                // allMatch on an empty stream is true.
                if(i > 0 && path[i].codePoints().asLongStream().allMatch(cp -> Character.isDigit((int) cp))) {
                    throw new MongoSodaException(MongoMessage.RR_UNSUPPORTED_IDX_ARRAY_STEP.get());
                }
                current = current.addOrGetChild(path[i]);
            }
            
            current.setAscending(ascending);
            current.setKey(keyIdx++);
        }
        return root;
    }

    /**
     * Append a quoted SQL identifier.
     * @param identifier the identifier
     * @param s the StringBuilder to append to
     * @throws MongoSodaException if the identifier is not a valid quoted identifier
     */
    private static void appendId(StringBuilder s, String identifier)
            throws MongoSodaException
    {
        // Validation happens before the name is wrapped in double quotes.
        if (!SQLStageBuilder.isValidSqlQuotedIdentifier(identifier)) {
            throw new MongoSodaException(MongoMessage.PSH_BAD_QUOT_ID.get());
        }
        s.append("\"").append(identifier).append("\"");
    }

    /**
     * @param collName the SODA collection name to search for
     * @return the prefix used to find indexes for this collection.
     */
    public static String getIndexNamePrefix(String collName) {
        // Example: collName "orders" gives "$ora:orders.".
        return INDEX_NAME_PREFIX + collName + ".";
    }

    /**
     * Get the MongoDB index name from the DB qualified index name.
     * @param collName the name of the SODA collection
     * @param fullName the DB index name
     * @return the index name used by MongoDB
     */
    public static String getMongoIndexName(String fullName, String collName) {
        String prefix = getIndexNamePrefix(collName);
        // Example: "$ora:orders.byDate" with collName "orders" gives "byDate"; a name without the
        // prefix is returned unchanged.
        return fullName.startsWith(prefix) ? fullName.substring(prefix.length()) : fullName;
    }
}
