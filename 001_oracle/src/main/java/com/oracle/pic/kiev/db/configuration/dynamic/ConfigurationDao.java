package com.oracle.pic.kiev.db.configuration.dynamic;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.oracle.pic.kiev.db.ConflictException;
import com.oracle.pic.kiev.db.RecordDO;
import com.oracle.pic.kiev.db.RecordDao;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import java.io.IOException;
import java.util.Optional;

import lombok.NonNull;

/**
 * Configuration DAO.
 *
 * This is a generic class whose instances keep a specific type of configuration in the database. For example, {@code ConfigurationDao(transactor-config)} keeps
 * the transactor configuration.
 *
 * The DAO supports optimistic locking through the use of the version in the {@link com.oracle.pic.kiev.db.configuration.dynamic.ConfigurationDO} type. If the
 * provided version does not match the current actually database version, the operation throws a {@link com.oracle.pic.kiev.db.ConflictException}.
 *
 * In addition to the configuration itself, it also maintains an in-memory cache, which can be loaded and refreshed manually. Under normal conditions
 * this class does only load the configuration from SQL from time to time. On write, the SQL write method returns the updated configuration, which is then
 * written to the cache.
 *
 * Finally, this DAO is thread-safe (by employing coarse grain locking throughout the operations).
 *
 * @param <C>   The type of the configuration
 */
public class ConfigurationDao<C extends Configuration> {

    /**
     * Unknown JSON properties are ignored on read, so stored records with fields the class lacks
     * still load. One mapper is shared by every instance.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private final RecordDao recordDao;
    private final String configurationName;
    private final Class<C> configurationClass;

    /**
     * Null means never loaded, or cleared by delete. It is written only inside synchronized
     * methods.
     */
    private ConfigurationDO<C> cachedConfiguration;

    /**
     * Creates a new instance of the DAO for a given configuration.
     *
     * The configuration is not loaded here, so {@link ConfigurationDao#getCached()} returns an empty optional until the configuration
     * has been loaded or written.
     *
     * @param configurationName The configuration name (key).
     * @param recordDao          The DAO to read records.
     * @param configurationClass The configuration class.
     */
    public ConfigurationDao(@NonNull final String configurationName, @NonNull final RecordDao recordDao, @NonNull Class<C> configurationClass) throws IOException {
        this.recordDao = recordDao;
        this.configurationName = configurationName;
        this.configurationClass = configurationClass;
        this.cachedConfiguration = null;
    }

    /**
     * Writes the configuration as a JSON string into record data.
     * package private to be visible for testing
     */
    @VisibleForTesting
    static <C extends Configuration> String toRecordData(final C configuration) {
        try {
            return OBJECT_MAPPER.writeValueAsString(configuration);
        } catch (JsonProcessingException e) {
            // Wraps the checked exception so callers only see an unchecked failure.
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates the configuration assuming non exists.
     * Updates the internal cache.
     */
    public synchronized ConfigurationDO<C> create(C configuration) throws SqlSessionException {
        RecordDO r = recordDao.create(configurationName, toRecordData(configuration));
        // The cache takes the record returned by the DAO, so its version is the one the database
        // assigned. If create throws, the cache is left unchanged.
        return cachedConfiguration = toConfigurationDO(r);
    }

    /**
     * Deletes a named record with a given version.
     * Clears the internal cache.
     */
    public synchronized void delete(final long version) throws SqlSessionException, ConflictException {
        recordDao.delete(configurationName, version);
        // The cache is cleared only after the delete succeeds. On a ConflictException the old
        // cached value stays.
        cachedConfiguration = null;
    }

    /**
     * Gets the cached configuration.
     *
     * This may eventually hold an outdated record and in that case return an outdated configuration.
     *
     * @return The cached configuration, if available.
     */
    public Optional<ConfigurationDO<C>> getCached() {
        return Optional.ofNullable(cachedConfiguration);
    }

    /**
     * Gets the cached configuration, possibly loading it from database first.
     *
     * @return the (possibly loaded) configuration.
     *
     */
    public Optional<ConfigurationDO<C>> getCachedOrLoad() throws SqlSessionException {
        // This check runs outside the lock, so concurrent callers may each call load. The ordering
        // check in load still applies to each of them.
        if (cachedConfiguration == null) {
            return load();
        } else {
            return getCached();
        }
    }

    /**
     * Loads the latest configuration from SQL.
     *
     * The newly loaded configuration must - in terms of version - not be older than the one stored in the cache. If
     * it is, the method throws an {@code IllegalStateException}.
     *
     * Otherwise, if the record does not exist, empty is returned and the cache is left unchanged.
     *
     * @return The configuration record, if it exists.
     * @throws SqlSessionException if the load does fail.
     * @throws IllegalStateException   if the order condition is violated.
     */
    public synchronized Optional<ConfigurationDO<C>> load() throws SqlSessionException {
        // NB Maybe we should have a typed recordDO as return type?
        final Optional<ConfigurationDO<C>> maybe = recordDao.get(configurationName).map(this::toConfigurationDO);

        // A missing record leaves the cache untouched, so a cached value survives a record deleted
        // elsewhere.
        if (!maybe.isPresent()) {
            return Optional.empty();
        }

        final ConfigurationDO<C> loaded = maybe.get();

        // Equal versions pass and replace the cache. For example, with 5 cached, loading 5
        // replaces it and loading 4 throws.
        if (cachedConfiguration != null && loaded.getVersion() < cachedConfiguration.getVersion()) {
            // So any newly loaded configuration must not be older than the cached one.
            throwOrderingException(loaded.getVersion(), cachedConfiguration.getVersion());
        }

        // the loaded configuration replaces the cached one
        return Optional.of(cachedConfiguration = loaded);
    }

    /**
     * Updates a configuration conditionally with the given version.
     *
     * @return The new configuration after the update; this may have a different version than requested.
     *
     * @throws SqlSessionException if the update fails
     * @throws ConflictException   if the update condition failed.
     */
    public synchronized ConfigurationDO<C> update(C configuration, final long version) throws SqlSessionException, ConflictException {
        // The cache takes the version returned by the database, not the requested one. If the
        // update throws, the cache keeps its previous value.
        return cachedConfiguration = toConfigurationDO(recordDao.update(configurationName, toRecordData(configuration), version));
    }

    private ConfigurationDO<C> toConfigurationDO(RecordDO recordDO) {
        try {
            final Configuration configuration = OBJECT_MAPPER.readValue(recordDO.getData(), configurationClass);
            // An exact class match is required, so a subclass instance produced by the mapper is
            // rejected rather than accepted as C.
            if (!configuration.getClass().equals(configurationClass)) {
                throwTypeMismatchException(configuration);
            }
            // The class check above guarantees this unchecked cast holds.
            return ConfigurationDO.of(recordDO.getVersion(), (C) configuration);
        } catch (IOException e) {
            // Read and parse failures surface as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    private void throwOrderingException(final long loadedVersion, final long cachedVersion) {

        throw new IllegalStateException(
                String.format("%s configuration version (%d) read from database is older than cached (%d).",
                        configurationName, loadedVersion, cachedVersion)
        );
    }

    private void throwTypeMismatchException(Configuration configuration){
        throw new RuntimeException(String.format("JSON type information mismatch. Expected class %s, but got %s.",
                configurationClass,
                configuration.getClass())
        );
    }
}
