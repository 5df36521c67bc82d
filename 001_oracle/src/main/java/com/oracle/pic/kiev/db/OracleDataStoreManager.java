/*
 * Manages Oracle database accounts for one data store. It creates users with a quota and with
 * tablespaces read from a settings table, drops users (with a cascading drop after checking what
 * they own), lists users with their granted roles, and grants or revokes roles. Every operation
 * goes through the one SqlSessionVendor built in the constructor: queries run in read-only
 * sessions and account changes run in DDL sessions. Session exceptions are turned into Kiev
 * exceptions, and privilege failures always become InsufficientPrivilegesException.
 */
package com.oracle.pic.kiev.db;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.oracle.pic.kiev.BucketDescription;
import com.oracle.pic.kiev.DataStoreConfigBase;
import com.oracle.pic.kiev.DataStoreManager;
import com.oracle.pic.kiev.UserDescription;
import com.oracle.pic.kiev.exceptions.InsufficientPrivilegesException;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.exceptions.KievInternalSQLException;
import com.oracle.pic.kiev.exceptions.UserAlreadyExistsException;
import com.oracle.pic.kiev.sql.DDL;
import com.oracle.pic.kiev.sql.ResultSetTransformer;
import com.oracle.pic.kiev.sql.SqlSessionVendor;
import com.oracle.pic.kiev.sql.SqlSessionVendorConfig;
import com.oracle.pic.kiev.sql.SqlStatement;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionInsufficientPrivilegesException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionNonEmptySchemaException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionTableDoesNotExistException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionUserExistsException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleDataStoreManager implements DataStoreManager {
    private static final Logger log = LoggerFactory.getLogger(OracleDataStoreManager.class);

    /**
     * Appears only in error messages, to name the data store that failed.
     */
    private final String storeName;
    /**
     * Supplies the schema that holds KievSettingsBag and the user name quoted when a create fails
     * for lack of privileges.
     */
    private final OracleDbConfig cfg;
    /**
     * The only route to the database, shared by every method and released by close().
     */
    private final SqlSessionVendor sqlSessionVendor;

    /**
     * The vendor config combines the database config with the library version and application
     * name. A privilege failure while building the vendor becomes InsufficientPrivilegesException
     * and any other session failure becomes KievInternalException, so a constructed manager always
     * holds a vendor.
     */
    public OracleDataStoreManager(DataStoreConfigBase config, OracleDbConfig dbConfig) {
        this.storeName = config.getStoreName();
        this.cfg = dbConfig;

        SqlSessionVendorConfig vendorConfig = dbConfig.toSqlSessionVendorConfig(new LibraryVersion().getFullVersion(),
                config.getAppName());
        try {
            this.sqlSessionVendor = new SqlSessionVendor(vendorConfig);
        } catch (SqlSessionInsufficientPrivilegesException e) {
            throw new InsufficientPrivilegesException("Unable to connect to data store", e);
        } catch (SqlSessionException e) {
            throw new KievInternalException("Unable to init data store", e);
        }
    }

    @Override
    public void close() {
        // Releases the session vendor that every other method depends on.
        this.sqlSessionVendor.close();
    }

    @Override
    public void createUser(String userName, String password, int megabyteQuota) {
        // The user name and password are checked here because both are later pasted directly into
        // the CREATE USER text.
        BucketDescription.validateIdentifier("username", userName);
        BucketDescription.validateIdentifier("password", password);
        // The value -1 means unlimited, and any other value must be at least 100. So 0 and 50 are
        // rejected while 100 passes.
        Preconditions.checkArgument(megabyteQuota == -1 || megabyteQuota >= 100,
                "megabyteQuota must be -1 for unlimited, or at least 100");
        // For example, 250 becomes "250M" and -1 becomes "UNLIMITED".
        String quota = megabyteQuota == -1 ? "UNLIMITED" : String.format("%dM", megabyteQuota);
        // Both tablespaces stay null, which means their clauses are left out, when the settings
        // table has no matching rows or does not exist.
        String permanentTablespace = null;
        String temporaryTablespace = null;

        String getTablespaces = "SELECT SettingName, SettingValue FROM " + cfg.getSchemaName() +
                ".KievSettingsBag WHERE SettingName IN ('TEMP_TABLESPACE', 'PERMANENT_TABLESPACE')";
        SqlStatement select = SqlStatement.forTemplate(getTablespaces).statementID("getTablespaces").build();
        ResultSetTransformer<Pair<String, String>> transformer = rs -> Pair.of(
                rs.getString("SettingName"), rs.getString("SettingValue"));
        try {
            // If a setting appears in more than one row, the last row read wins.
            List<Pair<String, String>> results = this.sqlSessionVendor.withReadOnly(
                    session -> session.selectAsList(select, transformer));
            for (Pair<String, String> setting: results) {
                if (setting.getLeft().equalsIgnoreCase("TEMP_TABLESPACE")) {
                    temporaryTablespace = setting.getRight();
                } else if (setting.getLeft().equalsIgnoreCase("PERMANENT_TABLESPACE")) {
                    permanentTablespace = setting.getRight();
                } else {
                    throw new KievInternalException("Couldn't create user; " +
                            "unexpected parameter '" + permanentTablespace + "' when getting settings");
                }
            }
        } catch (SqlSessionTableDoesNotExistException e) {
            // A missing settings table is tolerated, and the user is still created, just without
            // tablespace or quota clauses.
            log.warn("Kiev settings bag does not exist. Not applying temp tablespace " +
                    "and permanent tablespace restrictions.");
        } catch (SqlSessionException e) {
            // Any other query failure stops the method before any DDL runs.
            String err = String.format("Couldn't create user '%s' in DataStore '%s'; problem retrieving tablespace defaults",
                    userName, this.storeName);
            throw new KievInternalSQLException(err, getTablespaces, e);
        }

        // With both settings present and a quota of 250, the text reads CREATE USER name
        // IDENTIFIED BY pw, DEFAULT TABLESPACE P, QUOTA 250M ON P, TEMPORARY TABLESPACE T, ACCOUNT
        // UNLOCK, CONTAINER = CURRENT, one clause per line.
        StringBuilder createCommand = new StringBuilder("CREATE USER ");
        createCommand.append(userName).append(" IDENTIFIED BY ").append(password).append("\n");
        // The quota is applied only together with a permanent tablespace. Without that setting,
        // megabyteQuota is validated but has no effect.
        if (permanentTablespace != null) {
            createCommand.append("    DEFAULT TABLESPACE ").append(permanentTablespace).append("\n");
            createCommand.append("    QUOTA ").append(quota).append(" ON ").append(permanentTablespace).append("\n");
        }
        if (temporaryTablespace != null) {
            createCommand.append("    TEMPORARY TABLESPACE ").append(temporaryTablespace).append("\n");
        }
        // CONTAINER = CURRENT makes the account local to the container the session is connected
        // to.
        createCommand.append("    ACCOUNT UNLOCK\n")
                .append("    CONTAINER = CURRENT");
        DDL create =  new DDL("createUser", createCommand.toString(), false);

        try {
            // The callback must return a value, so it returns null once the DDL has run.
            this.sqlSessionVendor.withDDL(session -> {
                session.executeDDL(create, false);
                return null;
            });
        } catch (SqlSessionUserExistsException e) {
            String err = String.format("User '%s' already exists in DataStore '%s'", userName, this.storeName);
            throw new UserAlreadyExistsException(err, e);
        } catch (SqlSessionInsufficientPrivilegesException e) {
            // The message names the user configured in cfg alongside the user being created.
            String err = String.format("User '%s' doesn't have privileges to create user '%s' in DataStore '%s'",
                    this.cfg.getUserName(), userName, this.storeName);
            throw new InsufficientPrivilegesException(err, e);
        } catch (SqlSessionException e) {
            String err = String.format("Couldn't create user '%s' in DataStore '%s'", userName, this.storeName);
            throw new KievInternalSQLException(err, createCommand.toString(), e);
        }
    }

    @Override
    public void dropUser(String userName) {
        // The public drop never cascades. A user who still owns objects therefore fails with
        // IllegalStateException instead of losing data.
        dropUser(userName, false);
    }

    @Override
    public void dropUserAndDestroyDataStore(String user) {
        // The name is validated first because it goes into the cascading DROP USER statement at
        // the end.
        BucketDescription.validateIdentifier("user", user);

        // find the user's tables; only Kiev tables are allowed
        SqlStatement findTables = SqlStatement.forTemplate("SELECT UPPER(TABLE_NAME) TableName FROM SYS.ALL_TABLES WHERE UPPER(OWNER) = :owner")
                .statementID("findTables")
                .bindString("owner", user.toUpperCase())
                .build();
        // Owners are compared in upper case on both sides, so "app" and "APP" select the same
        // tables.
        List<String> tablesToDrop;
        try {
            List<String> allTables = sqlSessionVendor.withReadOnly(session -> session.selectAsList(findTables,
                    rs -> rs.getString("TableName")));
            // Tables are split by the KIEV prefix. For example, [KIEVDATA, ORDERS] yields ORDERS
            // as an extra table, and the method stops before anything is dropped.
            tablesToDrop = allTables.stream()
                    .filter(t -> t.startsWith("KIEV"))
                    .collect(Collectors.toList());
            List<String> extraTables = allTables.stream()
                    .filter(t -> !t.startsWith("KIEV"))
                    .collect(Collectors.toList());
            if (!extraTables.isEmpty()) {
                // IllegalStateException is not a SqlSessionException, so the catch below lets it
                // pass unchanged.
                throw new IllegalStateException("Cannot destroy datastore containing extra tables " + extraTables);
            }
        } catch (SqlSessionException e) {
            String err = String.format("Failed to query tables for user %s", user);
            throw new KievInternalSQLException(err, findTables.sql(), e);
        }
        // find the user's sequences; only Kiev and identity column sequences are allowed
        SqlStatement findSeqs = SqlStatement.forTemplate("SELECT UPPER(SEQUENCE_NAME) SequenceName FROM SYS.ALL_SEQUENCES WHERE UPPER(SEQUENCE_OWNER) = :owner")
                .statementID("findSequences")
                .bindString("owner", user.toUpperCase())
                .build();
        List<String> sequencesToDrop;
        try {
            List<String> allSequences = sqlSessionVendor.withReadOnly(session -> session.selectAsList(findSeqs,
                    rs -> rs.getString("SequenceName")));
            // Names starting with ISEQ$$ are the sequences Oracle generates for identity columns,
            // so they are counted as allowed alongside KIEV ones.
            sequencesToDrop = allSequences.stream()
                    .filter(s -> s.startsWith("KIEV") || s.startsWith("ISEQ$$"))
                    .collect(Collectors.toList());
            List<String> extraSequences = allSequences.stream()
                    .filter(s -> !s.startsWith("KIEV") && !s.startsWith("ISEQ$$"))
                    .collect(Collectors.toList());
            // Any other sequence aborts the method in the same way, before the user is touched.
            if (!extraSequences.isEmpty()) {
                throw new IllegalStateException("Cannot destroy datastore containing extra sequences " + extraSequences);
            }
        } catch (SqlSessionException e) {
            String err = String.format("Failed to query sequences for user %s", user);
            throw new KievInternalSQLException(err, findSeqs.sql(), e);
        }

        // The collected lists are only logged. The actual removal comes from the cascading drop
        // that follows.
        log.info("Will drop user '{}' with tables {}, sequences {}", user, tablesToDrop, sequencesToDrop);
        // Runs only after both checks pass, and CASCADE removes every object the user owns.
        dropUser(user, true);
    }

    /**
     * Folds rows sorted by user name into one UserDescription per user. It keeps state between
     * rows, which is why enumerateUsers creates a fresh instance for each query.
     */
    private static class UserDescriptionTransformer implements ResultSetTransformer<UserDescription> {
        /**
         * The user whose rows are being collected, or null before the first row.
         */
        String currentUserName = null;
        /**
         * The roles gathered for currentUserName. It stays null until a row is read, and last()
         * relies on that.
         */
        List<String> currentRoles = null;

        @Override
        public UserDescription transform(ResultSet rs) throws SQLException {
            // Single-row mapping is unsupported because results only come out of transformOrOmit
            // and last.
            throw new UnsupportedOperationException();
        }

        @Override
        public Optional<UserDescription> transformOrOmit(ResultSet rs) throws SQLException {
            String readRole = rs.getString("Granted_Role");
            String readUserName = rs.getString("UserName");

            Optional<UserDescription> toRet = Optional.empty();
            // Rows continue the current user when the names match ignoring case, which depends on
            // the query's ORDER BY UserName.
            if (currentUserName != null && currentUserName.equalsIgnoreCase(readUserName)) {
                currentRoles.add(readRole);
            } else {
                //We have a new user
                if (currentUserName != null) {
                    // we have a user to aggregate and return
                    toRet = Optional.of(new UserDescription(currentUserName, currentRoles));
                }
                this.currentRoles = new LinkedList<>();
                // The outer join yields a null role for a user without grants, which leaves that
                // user's role list empty.
                if (readRole != null) {
                    currentRoles.add(readRole);
                }
                currentUserName = readUserName;
            }
            return toRet;
        }

        @Override
        public Optional<UserDescription> last() throws SQLException {
            // A null list means no row was ever read, so an empty result set produces no user.
            if (currentRoles != null) {
                return Optional.of(new UserDescription(this.currentUserName, this.currentRoles));
            }
            return Optional.empty();
        }
    }

    @Override
    public Collection<UserDescription> enumerateUsers() {
        // Oracle_Maintained = 'N' leaves out the accounts that ship with the database. The outer
        // join keeps users who have no roles.
        String joinUsers = "         SELECT DBAU.UserName, DRP.Granted_Role\n" +
                "           FROM SYS.DBA_USERS DBAU\n" +
                "LEFT OUTER JOIN SYS.DBA_ROLE_PRIVS DRP \n" +
                "             ON DRP.Grantee = DBAU.USERNAME\n" +
                "          WHERE DBAU.Oracle_Maintained = 'N'\n" +
                "       ORDER BY DBAU.UserName";
        SqlStatement select = SqlStatement.forTemplate(joinUsers).statementID("enumerateUsers").build();
        try {
            List<UserDescription> users = sqlSessionVendor.withReadOnly(
                    session -> session.selectAsList(select, new UserDescriptionTransformer()));
            // The result is copied into an immutable list so callers cannot change it.
            return ImmutableList.copyOf(users);
        } catch (SqlSessionInsufficientPrivilegesException e) {
            throw new InsufficientPrivilegesException("Insufficient privileges to enumerate users", e);
        } catch (SqlSessionException e) {
            throw new KievInternalException("Couldn't enumerate users", e);
        }
    }

    @Override
    public void grantRoleToUser(String role, String userName) {
        BucketDescription.validateIdentifier("username", userName);
        BucketDescription.validateExistingIdentifier("role", role);
        // The role goes through validateExistingIdentifier and the user through
        // validateIdentifier, and both are then formatted into the GRANT text.
        DDL grant = new DDL("grantRoleToUser", String.format("GRANT %s TO %s", role, userName), false);
        try {
            this.sqlSessionVendor.withDDL(session -> {
                session.executeDDL(grant, false);
                return null;
            });

        } catch (SqlSessionInsufficientPrivilegesException e) {
            throw new InsufficientPrivilegesException("Insufficient privileges to grant role '" + role + "' to user '" + userName + "'", e);
        } catch (SqlSessionException e) {
            String err = String.format("Couldn't grant role '%s' to user '%s'", role, userName);
            throw new KievInternalException(err, e);
        }
    }

    @Override
    public void revokeRoleFromUser(String role, String userName) {

        BucketDescription.validateIdentifier("username", userName);
        BucketDescription.validateExistingIdentifier("role", role);

        // Built the same way as the grant, with FROM in place of TO.
        DDL revoke = new DDL("revokeRoleFromUser", String.format("REVOKE %s FROM %s", role, userName), false);
        try {
            this.sqlSessionVendor.withDDL(session -> {
                session.executeDDL(revoke, false);
                return null;
            });
        } catch (SqlSessionInsufficientPrivilegesException e) {
            throw new InsufficientPrivilegesException("Insufficient privileges to revoke role '" + role + "' from user '" + userName + "'", e);
        } catch (SqlSessionException e) {
            String err = String.format("Couldn't revoke role '%s' from user '%s'", role, userName);
            throw new KievInternalException(err, e);
        }
    }

    /**
     * Shared by both public drop methods. The cascade flag decides whether the user's objects are
     * removed too.
     */
    private void dropUser(String userName, boolean cascade) {
        BucketDescription.validateIdentifier("username", userName);
        String drop = String.format("DROP USER %s", userName);
        if (cascade) {
            log.warn("Dropping user " + userName + " with cascade, will drop all their objects");
            // CASCADE lets Oracle drop a user who still owns objects.
            drop = drop + " CASCADE";
        }
        DDL ddl = new DDL("dropUser", drop, false);
        try {
            this.sqlSessionVendor.withDDL(session -> {
                session.executeDDL(ddl, false);
                return null;
            });
        } catch (SqlSessionInsufficientPrivilegesException e) {
            throw new InsufficientPrivilegesException("Insufficient privileges to drop user '" + userName + "'", e);
        } catch (SqlSessionNonEmptySchemaException e) {
            // When dropping without cascade, a schema that still holds objects is reported as
            // IllegalStateException.
            throw new IllegalStateException("User to drop '" + userName + "' has non empty schema");
        } catch (SqlSessionException e) {
            String err = String.format("Couldn't drop user '%s' from DataStore '%s'", userName, this.storeName);
            throw new KievInternalException(err, e);
        }
    }
}
