/*
 * Imports database roles into the Oracle storage design model. extract lists role names as
 * DBObjects, generate builds one role model object per selected ROLE entry with its authentication
 * settings and system privileges, and postGenerateProcessing then links role-to-role grants. The
 * grant links need postGenerateProcessing to run after generate, because a granted role is matched
 * by name against roles already in the role set. The dbaUser flag picks the DBA views or the user
 * and role views in every query. generate also decides whether authentication details are read.
 */
package oracle.dbtools.crest.imports.metadata.oracle.v9i;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.storage.oracle.RoleOracle;
import oracle.dbtools.crest.model.design.storage.oracle.RoleSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.RoleOraclev9i;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.util.Closeables;

public class MOHRoleOraclev9i extends AbstractMOHandler {
    /**
     * Used both as the type of every DBObject that extract produces and as the case-insensitive
     * filter that generate applies to the selected objects.
     */
    public static final String OBJECT_TYPE = "ROLE";
    private static final Logger LOGGER = new Logger(MOHRoleOraclev9i.class);

    /**
     * Fixed per instance, so the lazily built query texts that depend on it stay valid for the
     * whole run.
     */
    protected boolean dbaUser;

    public MOHRoleOraclev9i(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
        super(dbmeHandler);
        this.dbaUser = dbaUser;
    }

    public String getType() {
        return OBJECT_TYPE;
    }

    /**
     * Shared between generate and setSystemPrivileges. generate resets it to null,
     * setSystemPrivileges prepares it on first use and reuses it for each later role, and generate
     * closes it in its finally block. For that reason setSystemPrivileges is only meant to run
     * inside generate.
     */
    PreparedStatement systemPrivilegesStmt = null;

    public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws SQLException{
        PreparedStatement statement = null;
        // Clearing the field means this call prepares a fresh statement on the given connection
        // instead of reusing one that an earlier call already closed.
        systemPrivilegesStmt = null;

        try {
            for(int i = 0; i < selectedObjects.size(); i++) {
                DBObject dbo = (DBObject)selectedObjects.get(i);
                if(OBJECT_TYPE.equalsIgnoreCase(dbo.getType())) {

                    // Looked up for each object. When it is null the error is logged, but the
                    // object is still counted and added to the handled objects further down.
                    StorageDesignOracle storageDesign = (StorageDesignOracle) getStorageDesign();

                    if (storageDesign != null) {
                        // The cast assumes this role set creates RoleOraclev9i instances.
                        RoleOraclev9i role = (RoleOraclev9i) storageDesign.getRoleSet().createRole();
                        String name = dbo.getName();
                        role.setName(name);

                        // Seeded roles are kept but flagged as null instances. Their privileges
                        // are still loaded below.
                        if(storageDesign.isSeededRole(name)) {
                            role.setIsNullInstance(true);
                            role.setStorableNullInstance(true);
                        }

                        if(dbaUser) {
                            ResultSet rs = null;
                            try {
                                // The statement is prepared once and reused for each later role,
                                // with only the bound name changing. For a design that is not 12c
                                // the text is "SELECT PASSWORD_REQUIRED AS
                                // AUTHENTICATION_TYPE,SCHEMA,PACKAGE FROM dba_roles
                                // a,dba_application_roles b WHERE a.ROLE=? AND a.ROLE=b.ROLE (+)".
                                // The 12c text reads AUTHENTICATION_TYPE directly.
                                if(statement == null) {
                                    StringBuffer buffer = new StringBuffer();
                                    buffer.append("SELECT").append(' ');
                                    if(!(storageDesign instanceof StorageDesignOraclev12c)) {
                                        buffer.append("PASSWORD_REQUIRED").append(' ').append("AS").append(' ');
                                    }
                                    buffer.append("AUTHENTICATION_TYPE").append(',');
                                    buffer.append("SCHEMA").append(',');
                                    buffer.append("PACKAGE").append(' ');
                                    buffer.append("FROM").append(' ');
                                    buffer.append("dba_roles").append(' ').append("a").append(',');
                                    buffer.append("dba_application_roles").append(' ').append("b").append(' ');
                                    buffer.append("WHERE").append(' ');
                                    buffer.append("a.").append("ROLE").append('=').append('?').append(' ');
                                    buffer.append("AND").append(' ');
                                    // The (+) outer join keeps roles that have no application role
                                    // row. For those roles SCHEMA and PACKAGE come back null.
                                    buffer.append("a.").append("ROLE").append('=').append("b.").append("ROLE").append(' ').append("(+)");

                                    statement = sqlConnection.prepareStatement(buffer.toString());
                                }
                                statement.setString(1, name);
                                rs = statement.executeQuery();

                                if (rs != null) {
                                    // Only the first row is read.
                                    if (rs.next()) {
                                        String identification = rs.getString("AUTHENTICATION_TYPE");
                                        String role_schema = rs.getString("SCHEMA");
                                        String role_package = rs.getString("PACKAGE");

                                        // PASSWORD maps to auth type index 0, EXTERNAL to 1 and
                                        // GLOBAL to 2. APPLICATION, or YES from the pre-12c
                                        // PASSWORD_REQUIRED alias, becomes USING PACKAGE when both
                                        // schema and package are non-empty, and index 0 otherwise.
                                        // Any other value leaves identified and auth type unset.
                                        if ("PASSWORD".equalsIgnoreCase(identification)) {
                                            role.setIdentified("YES");
                                            role.setAuthType(RoleOraclev9i.getAuthTypes()[0]);
                                        } else if ("EXTERNAL".equalsIgnoreCase(identification)) {
                                            role.setIdentified("YES");
                                            role.setAuthType(RoleOraclev9i.getAuthTypes()[1]);
                                        } else if ("GLOBAL".equalsIgnoreCase(identification)) {
                                            role.setIdentified("YES");
                                            role.setAuthType(RoleOraclev9i.getAuthTypes()[2]);
                                        } else if ("APPLICATION".equalsIgnoreCase(identification) || "YES".equalsIgnoreCase(identification)) {
                                            role.setIdentified("YES");
                                            if (role_schema != null && !"".equalsIgnoreCase(role_schema) &&
                                                    role_package != null && !"".equalsIgnoreCase(role_package)) {
                                                // application role identified using [schema].package
                                                role.setAuthType("USING PACKAGE");
                                                role.setSchema(role_schema);
                                                role.setPack(role_package);
                                            } else {
                                                role.setAuthType(RoleOraclev9i.getAuthTypes()[0]);
                                            }
                                        }
                                    }
                                    rs.close();
                                }
                            } catch (SQLException se) {
                                // The error is logged and the role is kept without authentication
                                // details. An ORA-00942 message prefix is reported as missing
                                // SELECT privilege on the views.
                                if (se.getMessage().startsWith("ORA-00942")) {
                                    LOGGER.error("MOHRoleOraclev9i.generate(): current connection user has no SELECT privilege on dba_roles dba_application_roles");
                                } else {
                                    LOGGER.error("MOHRoleOraclev9i.generate():", se);
                                }
                            } catch (Exception e) {
                                LOGGER.error("MOHRoleOraclev9i.generate():", e);
                            }
                            finally {
                                Closeables.close(rs);
                            }
                        }

                        // Runs for every role, whether or not dbaUser is set, and even after the
                        // authentication query has failed.
                        setSystemPrivileges(role, sqlConnection);
                        stampModelObject(role, dbo);
                    } else {
                        LOGGER.error("Unable to find Storage Design");
                    }

                    // Counted and marked handled whether or not the storage design was found.
                    // postGenerateProcessing later walks these handled objects.
                    importLog.incrementImportedStatements();
                    addToHandledObjects(dbo);
                }
            }
        }
        finally {
            // Either statement may still be null here if no role needed it.
            Closeables.close(systemPrivilegesStmt, statement);
        }
    }

    /**
     * Binds the role name and reads rows of PRIVILEGE and ADMIN_OPTION. With dbaUser the source is
     * dba_sys_privs matched on GRANTEE, otherwise role_sys_privs matched on ROLE. A row with
     * ADMIN_OPTION YES goes to the admin-option privileges and every other row goes to the plain
     * privileges. SQL errors are logged and not rethrown.
     */
    private void setSystemPrivileges(RoleOracle role, Connection sqlConnection) throws SQLException {
        ResultSet rs = null;
        try {
            if(systemPrivilegesStmt == null) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("SELECT").append(' ');
                buffer.append("PRIVILEGE").append(',');
                buffer.append("ADMIN_OPTION").append(' ');
                buffer.append("FROM").append(' ');
                buffer.append(dbaUser ? "dba_sys_privs" : "role_sys_privs").append(' ');
                buffer.append("WHERE").append(' ');
                buffer.append(dbaUser ? "GRANTEE" : "ROLE").append('=').append('?');

                systemPrivilegesStmt = sqlConnection.prepareStatement(buffer.toString());
            }
            systemPrivilegesStmt.setString(1, role.getName());
            rs = systemPrivilegesStmt.executeQuery();

            if(rs != null) {
                while(rs.next()) {
                    String privilege = rs.getString("PRIVILEGE");
                    String adminOption = rs.getString("ADMIN_OPTION");

                    if ("YES".equalsIgnoreCase(adminOption)) {
                        role.setPrivilegesWithAdminOption(privilege);
                    } else {
                        role.setPrivileges(privilege);
                    }
                }

                rs.close();
            }
        }
        catch(SQLException se) {
            // ORA-00942 is logged as missing SELECT privilege on whichever view the dbaUser flag
            // selected.
            if(se.getMessage().startsWith("ORA-00942")) {
                LOGGER.error("MOHRoleOraclev9i.setSystemPrivileges(): current connection user has no SELECT privilege on " + (dbaUser ? "dba_sys_privs" : "role_sys_privs"));
            }
            else {
                LOGGER.error("MOHRoleOraclev9i.setSystemPrivileges():", se);
            }
        }
        catch(Exception e) {
            LOGGER.error("MOHRoleOraclev9i.setSystemPrivileges():", e);
        }
        finally {
            Closeables.close(rs);
        }
    }

    /**
     * Non-DBA users get the union of user_role_privs and ROLE_ROLE_PRIVS, with GRANTED_ROLE
     * aliased to ROLE so both branches and the ORDER BY share one column name. UNION drops
     * duplicates, so a role found in both views appears once. On an error the list collected so
     * far is returned after logging.
     */
    public List extract(Connection sqlConnection, List schemas) throws SQLException{
        List list = new ArrayList();
        Statement statement = sqlConnection.createStatement();
        ResultSet rs = null;

        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT").append(' ');
            if(dbaUser) {
                String filterCondition = getFilterConditionOracle("ROLE");
                buffer.append("ROLE").append(' ');
                buffer.append("FROM").append(' ');
                buffer.append("dba_roles").append(' ');
                // A null filter condition means no WHERE clause, so every row of dba_roles is
                // listed.
                if(filterCondition != null) {
                    buffer.append("WHERE").append(' ').append(filterCondition).append(' ');
                }
            }
            else {
                String filterCondition = getFilterConditionOracle("GRANTED_ROLE");
                buffer.append("GRANTED_ROLE").append(' ').append("AS").append(' ').append("ROLE").append(' ');
                buffer.append("FROM").append(' ');
                buffer.append("user_role_privs").append(' ');
                if(filterCondition != null) {
                    buffer.append("WHERE").append(' ').append(filterCondition).append(' ');
                }

                buffer.append("UNION").append(' ');
                buffer.append("SELECT").append(' ');
                buffer.append("GRANTED_ROLE").append(' ').append("AS").append(' ').append("ROLE").append(' ');
                buffer.append("FROM").append(' ');
                buffer.append("ROLE_ROLE_PRIVS").append(' ');
                // The same filter is applied to both branches of the union.
                if(filterCondition != null) {
                    buffer.append("WHERE").append(' ').append(filterCondition).append(' ');
                }
            }
            buffer.append("ORDER BY").append(' ');
            buffer.append("ROLE");

            rs = statement.executeQuery(buffer.toString());
            if(rs != null) {
                while(rs.next()) {
                    String roleName = rs.getString("ROLE");
                    // The initial selected state of each entry comes from isAllSelected.
                    DBObject dboRole = new DBObject(AbstractDBMExtractionHandler.isAllSelected(), roleName, OBJECT_TYPE);
                    list.add(dboRole);
                }
                rs.close();
            }
        }
        catch(SQLException se) {
            if(se.getMessage().startsWith("ORA-00942")) {
                LOGGER.error("MOHRoleOraclev9i.extract(): current connection user has no SELECT privilege on dba_roles");
            }
            else {
                LOGGER.error("MOHRoleOraclev9i.extract():", se);
            }
        }
        catch(Exception e) {
            LOGGER.error("MOHRoleOraclev9i.extract():", e);
        }
        finally {
            Closeables.close(rs, statement);
        }

        return list;
    }

    /**
     * For each handled role, queries its granted roles from dba_role_privs by GRANTEE (DBA) or
     * ROLE_ROLE_PRIVS by ROLE. It links a granted role by object ID only when a role of that name
     * exists in the role set, so grants of roles that were not imported are dropped. Any exception
     * ends the whole loop and is logged.
     */
    public void postGenerateProcessing(Connection sqlConnection) {

        // re-process generated property with no resolved references
        try {
            StorageDesignOracle storageDesign = (StorageDesignOracle) getStorageDesign();
            if (storageDesign != null) {
                PreparedStatement getRoleRolePrivsStatement = null;
                try {
                    for (DBObject dbObj : handledObjects) {
                        if (dbObj != null) {
                            RoleSetOracle roleSet = storageDesign.getRoleSet();
                            // The role is found by the name stored on the handled object, as
                            // created in generate.
                            RoleOraclev9i role = (RoleOraclev9i) roleSet.getByName(dbObj.getName());

                            // Prepared once on the first handled role and reused, with only the
                            // bound name changing.
                            if (getRoleRolePrivsStatement == null) {
                                try {
                                    StringBuffer buffer = new StringBuffer();
                                    buffer.append("SELECT");
                                    buffer.append(' ').append("GRANTED_ROLE");
                                    buffer.append(',').append("ADMIN_OPTION");
                                    buffer.append(' ').append("FROM").append(' ');
                                    buffer.append(dbaUser ? "dba_role_privs" : "ROLE_ROLE_PRIVS").append(' ');
                                    buffer.append("WHERE").append(' ');
                                    buffer.append(dbaUser ? "GRANTEE" : "ROLE").append('=').append('?');
                                    getRoleRolePrivsStatement = sqlConnection.prepareStatement(buffer.toString());
                                } catch (SQLException se) {
                                    if (se.getMessage().startsWith("ORA-00942")) {
                                        LOGGER.error("MOHRoleOraclev9i.postGenerateProcessing(): current connection user has no SELECT privilege on " + (dbaUser ? "dba_role_privs" : "ROLE_ROLE_PRIVS"));
                                    } else {
                                        LOGGER.error("MOHRoleOraclev9i.postGenerateProcessing():", se);
                                    }
                                } catch (Exception e) {
                                    LOGGER.error("MOHRoleOraclev9i.postGenerateProcessing():", e);
                                }
                            }
                            getRoleRolePrivsStatement.setString(1, dbObj.getName());
                            try (ResultSet rs = getRoleRolePrivsStatement.executeQuery()) {
                                if (rs != null) {
                                    while (rs.next()) {
                                        String granted_role = rs.getString("GRANTED_ROLE");
                                        String adminOption = rs.getString("ADMIN_OPTION");
                                        // Null or empty granted role names are skipped.
                                        if (granted_role != null && !"".equalsIgnoreCase(granted_role)) {
                                            RoleOraclev9i subRole = (RoleOraclev9i) roleSet.getByName(granted_role);
                                            if (subRole != null) {
                                                // YES puts the sub-role's object ID in the
                                                // admin-option list, and any other value in the
                                                // plain list.
                                                if ("YES".equalsIgnoreCase(adminOption)) {
                                                    role.setRolesWithAdminOption(subRole.getObjectID());
                                                } else {
                                                    role.setRoles(subRole.getObjectID());
                                                }
                                            }
                                        }
                                    }
                                    rs.close();
                                }
                            }
                        }
                    }
                }
                finally {
                    Closeables.close(getRoleRolePrivsStatement);
                }
            }
        }
        catch (Exception e) {
            LOGGER.error("MOHRoleOraclev9i.postGenerateProcessing():", e);
        }
    }
}
