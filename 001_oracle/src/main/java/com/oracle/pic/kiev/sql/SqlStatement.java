package com.oracle.pic.kiev.sql;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.mapping.impl.UUIDUtils;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;
import lombok.Value;
import lombok.experimental.Accessors;

import oracle.sql.INTERVALDS;
import oracle.sql.RAW;

import org.joda.time.DateTimeZone;

/**
 * A class consisting of a SQL statement with parameters bound. Common usages:
 * <pre>
 * // Raw SQL
 * SqlStatement.ofRaw("UPDATE foo SET x = 6")
 *
 * // Raw SQL with arguments applied
 * SqlStatement.forRaw("UPDATE foo SET x = ?")
 *             .binder((ps) -> {
 *                 ps.setInt(1, 3);
 *             })
 *             .build()
 *
 * // With arguments templated in
 * SqlStatement.forTemplate("UPDATE foo SET x = :myInt WHERE y = :myStr")
 *     .bindInt("myInt", 3)
 *     .bindString("myStr", "foo")
 *     .build();
 * </pre>
 *
 * The {@code forTemplate()} builder permits naming variables in the SQL:
 * <pre>
 * select convert(field * :foo, char) as :bar from table1
 * </pre>
 * <p>
 * In Java, you'd do...
 * <pre>
 * ...
 * double FOO_VALUE = 500.;
 * SqlStatement.forTemplate(sql)
 *             .statementID("get stuff")
 *             .bindDouble("foo", FOO_VALUE)
 *             .bindString("bar", "stringValue")
 *             .build();
 * ...
 * </pre>
 *
 * Each variable must be bound exactly once; all of its occurrences get the same value.
 */
@Value
@Accessors(fluent = true)
public class SqlStatement {
    /**
     * Shared UTC calendar passed by bindUtcTimestamp so the driver converts timestamps using UTC
     * rather than the JVM's default time zone.
     */
    private static final Calendar UTC_CALENDAR = Calendar.getInstance(DateTimeZone.UTC.toTimeZone());

    public static SqlStatement ofRaw(String rawSql) {
        return forRaw(rawSql).build();
    }

    public static RawBuilder forRaw(String rawSql) {
        return new RawBuilder(rawSql);
    }

    public static TemplatedBuilder forTemplate(String sqlTemplate) {
        return new TemplatedBuilder(sqlTemplate);
    }

    /**
     * Trims only for the check; the stored id keeps its spaces. A null id fails with
     * NullPointerException from trim, and ids such as "+x" or "a*b" fail with
     * IllegalArgumentException.
     */
    private static void validateStatementIdOrThrow(String statementId) {
        final String statementIdTrimmed = statementId.trim();
        Preconditions.checkArgument(
            !(statementIdTrimmed.startsWith("+")
                || statementIdTrimmed.contains("*")),
            "Statement id %s cannot start with '+' or contain '*'.",
            statementId);
    }

    private @NonNull
    String sql;
    private @NonNull
    Optional<PreparedStatementBinder> binder;
    private int timeoutSeconds;
    private int fetchSize;

    /**
     * Private, so only the builders below create instances, and every stored text carries their
     * comment prefix.
     */
    private SqlStatement(@NonNull String sql,
                         @NonNull Optional<PreparedStatementBinder> binder,
                         int timeoutSeconds,
                         int fetchSize) {
        this.sql = sql;
        this.binder = binder;
        this.timeoutSeconds = timeoutSeconds;
        this.fetchSize = fetchSize;
    }

    public static class TemplatedBuilder {
        // :identifier
        private static final Pattern VARIABLE_PATTERN = Pattern.compile(":(\\w+)");

        private String statementID;
        private String sql;
        @VisibleForTesting
        Map<String, List<Integer>> bindNames;
        private List<PreparedStatementBinder> binders;
        private int timeoutSeconds;
        private int fetchSize;

        /**
         * Removing the entry instead of reading it makes each name bindable once: a second bind
         * for the same name fails here because the key is gone, and a name not in the SQL fails
         * the same way.
         */
        private List<Integer> takeName(String name) {
            Preconditions.checkArgument(bindNames.containsKey(name), "No variable name " + name + " found");
            return bindNames.remove(name);
        }

        private TemplatedBuilder(@NonNull String sqlTemplate) {
            binders = new ArrayList<>();
            bindNames = new HashMap<>();

            // Find all :variables in the SQL, and note the ordinal positions at which they appear.
            // Create a new SQL string with just question marks to support Statement binding
            int ordinal = 1;
            Matcher m = VARIABLE_PATTERN.matcher(sqlTemplate);
            while (m.find()) {
                String bindName = m.group(1);
                bindNames.computeIfAbsent(bindName, (s) -> new ArrayList<>());
                bindNames.get(bindName).add(ordinal++);
            }
            // replaceAll resets the matcher before replacing, so it does not matter that the find
            // loop above left the matcher at the end of the text.
            sql = m.replaceAll("?");
            timeoutSeconds = 0;
            // These defaults, timeout 0 and fetch size 10, are the same ones RawBuilder uses.
            fetchSize = 10;
        }

        public TemplatedBuilder statementID(String statementID) {
            validateStatementIdOrThrow(statementID);
            this.statementID = statementID;
            return this;
        }

        public TemplatedBuilder bindUuid(String name, UUID uuid) {
            List<Integer> ordinals = takeName(name);
            // The lambda captures the ordinal list and the value and runs only when the built
            // statement's binder is applied, setting the same RAW value at each position.
            binders.add((stmt) -> {
                for (Integer ordinal : ordinals) {
                    stmt.setRAW(ordinal, RAW.newRAW(UUIDUtils.uuidToBytes(uuid)));
                }
            });
            return this;
        }

        public TemplatedBuilder bindBytesForBlob(String name, byte[] bytes) {
            List<Integer> ordinals = takeName(name);
            binders.add((stmt) -> {
                for (Integer ordinal : ordinals) {
                    stmt.setBytesForBlob(ordinal, bytes);
                }
            });
            return this;
        }

        public TemplatedBuilder bindInt(String name, int i) {
            List<Integer> ordinals = takeName(name);
            binders.add((stmt) -> {
                for (Integer ordinal : ordinals) {
                    stmt.setInt(ordinal, i);
                }
            });
            return this;
        }

        public TemplatedBuilder bindLong(String name, long l) {
            List<Integer> ordinals = takeName(name);
            binders.add((stmt) -> {
                for (Integer ordinal : ordinals) {
                    stmt.setLong(ordinal, l);
                }
            });
            return this;
        }

        public TemplatedBuilder bindDouble(String name, double d) {
            List<Integer> ordinals = takeName(name);
            binders.add((stmt) -> {
                for (Integer ordinal : ordinals) {
                    stmt.setDouble(ordinal, d);
                }
            });
            return this;
        }

        public TemplatedBuilder bindString(String name, String s) {
            List<Integer> ordinals = takeName(name);
            binders.add((stmt) -> {
                for (Integer ordinal : ordinals) {
                    stmt.setString(ordinal, s);
                }
            });
            return this;
        }

        public TemplatedBuilder bindBytes(String name, byte[] bytes) {
            List<Integer> ordinals = takeName(name);
            // The array is captured by reference, so any change made to it before the binder runs
            // is what gets bound.
            binders.add((stmt) -> {
                for (Integer ordinal : ordinals) {
                    stmt.setBytes(ordinal, bytes);
                }
            });
            return this;
        }

        public TemplatedBuilder bindClob(String name, String s) {
            List<Integer> ordinals = takeName(name);
            binders.add((stmt) -> {
                for (Integer ordinal : ordinals) {
                    // A new StringReader is made for each position on each run, so every
                    // occurrence reads the string from its start and the binder can be applied
                    // more than once.
                    stmt.setClob(ordinal, new StringReader(s));
                }
            });
            return this;
        }

        public TemplatedBuilder bindBlob(String name, byte[] blob) {
            List<Integer> ordinals = takeName(name);
            binders.add((stmt) -> {
                for (Integer ordinal : ordinals) {
                    // Same fresh-stream-per-position pattern as bindClob.
                    stmt.setBlob(ordinal, new ByteArrayInputStream(blob));
                }
            });
            return this;
        }

        public TemplatedBuilder bindNull(String name, int type) {
            List<Integer> ordinals = takeName(name);
            binders.add((stmt) -> {
                for (Integer ordinal : ordinals) {
                    stmt.setNull(ordinal, type);
                }
            });
            return this;
        }

        /**
         * Without a Calendar, JDBC setTimestamp interprets the value in the JVM's default time
         * zone, unlike the three-argument overload below.
         */
        @Deprecated
        public TemplatedBuilder bindTimestamp(String name, Timestamp ts) {
            List<Integer> ordinals = takeName(name);
            binders.add((stmt) -> {
                for (Integer ordinal : ordinals) {
                    stmt.setTimestamp(ordinal, ts);
                }
            });
            return this;
        }

        /**
         * Binds the timestamp using a UTC calendar.
         */
        public TemplatedBuilder bindUtcTimestamp(String name, Timestamp utcTimestamp) {
            // Delegates to the Calendar overload, which takes the name, so unknown or repeated
            // names fail there.
            return bindTimestamp(name, utcTimestamp, UTC_CALENDAR);
        }

        public TemplatedBuilder bindTimestamp(String name, Timestamp ts, Calendar calendar) {
            List<Integer> ordinals = takeName(name);
            binders.add((stmt) -> {
                for (Integer ordinal : ordinals) {
                    stmt.setTimestamp(ordinal, ts, calendar);
                }
            });
            return this;
        }

        /**
         * Registers a return parameter of the given SQL type for each occurrence of the variable.
         */
        public TemplatedBuilder bindReturnParam(String name, int type) {
            List<Integer> ordinals = takeName(name);
            binders.add((stmt) -> {
                for (Integer ordinal : ordinals) {
                    stmt.registerReturnParameter(ordinal, type);
                }
            });
            return this;
        }

        /**
         * Bind INTERVALDS value {@link oracle.sql.INTERVALDS} to the statement.
         */
        public TemplatedBuilder bindINTERVALDS(String name, INTERVALDS interval) {
            List<Integer> ordinals = takeName(name);
            binders.add((stmt) -> {
                for (Integer ordinal : ordinals) {
                    stmt.setINTERVALDS(ordinal, interval);
                }
            });
            return this;
        }

        /**
         * Bind INTERVALDS value seconds (int) to the statement.
         */
        public TemplatedBuilder bindINTERVALDS(String name, int seconds) {
            // The conversion runs before the name is taken, so if it throws, the variable stays
            // unbound and can still be bound.
            final INTERVALDS interval = OracleDatatypeUtils.toINTERVALDS(seconds);
            return bindINTERVALDS(name, interval);
        }

        /**
         * Bind a boolean value to the statement.
         */
        public TemplatedBuilder bindBoolean(String name, boolean theBoolean) {
            List<Integer> ordinals = takeName(name);
            binders.add((stmt) -> {
                for (Integer ordinal : ordinals) {
                    stmt.setBoolean(ordinal, theBoolean);
                }
            });
            return this;
        }

        public TemplatedBuilder timeoutSeconds(int timeoutSeconds) {
            Preconditions.checkArgument(timeoutSeconds >= 0, "Timeout must be non-negative");
            this.timeoutSeconds = timeoutSeconds;
            return this;
        }

        public TemplatedBuilder fetchSize(int fetchSize) {
            Preconditions.checkArgument(fetchSize >= 1, "Fetch size must be positive");
            this.fetchSize = fetchSize;
            return this;
        }

        public SqlStatement build() {
            // One unbound name is enough to stop the build; binding only "a" in the example above
            // fails with "Not all variables bound: [b]".
            Preconditions.checkArgument(bindNames.isEmpty(), "Not all variables bound: " + bindNames.keySet());
            String fullText = String.format("/* %s */ ", statementID) + sql;

            // The combined binder runs the queued lambdas in bind-call order. Each name was
            // removed once, so no two lambdas set the same position and their order does not
            // change the result. The Optional is present even for SQL with no variables, where the
            // loop does nothing.
            return new SqlStatement(fullText,
                    Optional.of((stmt) -> {
                        for (PreparedStatementBinder b : binders) {
                            b.bind(stmt);
                        }
                    }),
                    timeoutSeconds, fetchSize);
        }
    }

    /**
     * Does no placeholder parsing: the caller's binder must address the '?' positions in the raw
     * SQL directly, counting from 1, and ':' text is left as is.
     */
    public static class RawBuilder {
        private String statementID;
        private String sql;
        private Optional<PreparedStatementBinder> binder;
        private int timeoutSeconds;
        private int fetchSize;

        private RawBuilder(@NonNull String rawSql) {
            this.sql = rawSql;
            // Stays empty unless binder is called, which gives a statement with no binder.
            binder = Optional.empty();
            timeoutSeconds = 0;
            fetchSize = 10;
        }

        public RawBuilder statementID(String statementID) {
            validateStatementIdOrThrow(statementID);
            this.statementID = statementID;
            return this;
        }

        /**
         * Optional.of throws NullPointerException for a null binder, so null cannot clear an
         * earlier one; a later call replaces the earlier binder.
         */
        public RawBuilder binder(PreparedStatementBinder binder) {
            this.binder = Optional.of(binder);
            return this;
        }

        public RawBuilder timeoutSeconds(int timeoutSeconds) {
            Preconditions.checkArgument(timeoutSeconds >= 0, "Timeout must be non-negative");
            this.timeoutSeconds = timeoutSeconds;
            return this;
        }

        public RawBuilder fetchSize(int fetchSize) {
            Preconditions.checkArgument(fetchSize >= 1, "Fetch size must be positive");
            this.fetchSize = fetchSize;
            return this;
        }

        public SqlStatement build() {
            // Nothing checks here that the binder fills every '?'; that depends entirely on the
            // caller's binder.
            String fullText = String.format("/* %s */ ", statementID) + sql;
            return new SqlStatement(fullText,
                    binder,
                    timeoutSeconds, fetchSize);
        }
    }
}
