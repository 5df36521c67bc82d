package com.oracle.pic.kiev;

import java.util.Collection;

/**
 * A class used by administrators to manage the database users.
 */
public interface DataStoreManager extends AutoCloseable {
    /**
     * The role name associated with data users
     */
    String DATA_USER_ROLE = "KievDataUser";
    /**
     * The role name associated with metadata managers
     */
    String METADATA_MANAGER_ROLE = "KievMetadataManager";
    /**
     * The role name associated with owners
     */
    String KIEV_OWNER_ROLE = "KievOwner";
    /**
     * The role name associated with read only users
     */
    String READER_ROLE = "KievReader";

    /**
     * Creates a user in the database.
     *
     * @param userName The user name
     * @param password The password
     */
    void createUser(String userName, String password, int maxReadLengthInKBytes);

    /**
     * Drops a user from the database.
     *
     * @param userName The user to drop
     */
    void dropUser(String userName);

    /**
     * Drops the user and destroys the data store.
     *
     * @param userName The user to drop
     */
    void dropUserAndDestroyDataStore(String userName);

    /**
     * Enumerates all the users in the database.
     *
     * @return A collection of all users in the database
     */
    Collection<UserDescription> enumerateUsers();

    /**
     * Grants a role to a user.
     */
    void grantRoleToUser(String userName, String roleName);

    /**
     * Revokes a role from a user.
     */
    void revokeRoleFromUser(String userName, String roleName);

    /**
     * Closes resources opened by the data store manager.{@inheritDoc}
     */
    @Override
    void close();
}
