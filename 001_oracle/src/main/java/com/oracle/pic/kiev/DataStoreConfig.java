package com.oracle.pic.kiev;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;
import com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase;

/**
 * A data store configuration class that lets the caller configure the connection properties and other parameters
 * related to the data store.
 * <p>
 * You can either use subtype {@link DirectDbStoreConfig} or subtype {@link KaasStoreConfig}.
 * </p>
 *
 * @see com.oracle.pic.kiev.db.OracleDataStore
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "clientType", defaultImpl = DirectDbStoreConfig.class)
@JsonTypeIdResolver(DataStoreConfig.DataStoreConfigTypeIdResolver.class)
public abstract class DataStoreConfig extends DataStoreConfigBase {

    /**
     * Constructs a data store config object.
     * <p>
     * The fields {@code storeName} and {@code appName} cannot be {@code null} or empty.
     * </p>
     *
     * @param storeName The name of the data store.
     * @param appName   The name of the client application that is using the data store.
     */
    public DataStoreConfig(String storeName, String appName) {
        // Both names are validated and trimmed by the superclass; a null or blank value fails with
        // IllegalArgumentException.
        super(storeName, appName);
    }

    /**
     * Left empty for Jackson, which fills the fields after construction, so the name checks of the
     * other constructor do not run.
     */
    protected DataStoreConfig() {
    }

    /**
     * Connects to the database using this configuration and returns a {@link DataStoreManager}.
     *
     * @return A data store manager.
     */
    public abstract DataStoreManager connectManager();

    /**
     * Connects to the database using this configuration and returns a {@link DataStore}.
     */
    public abstract DataStore connect();

    /**
     * Initializes the store.
     */
    public abstract void initialize();

    /**
     * Maps the Jackson JSON type ids to the data store config subtypes.
     */
    public static class DataStoreConfigTypeIdResolver extends TypeIdResolverBase {

        private static final String DIRECT_DB_TYPE_ID = "directDb";
        private static final String SERVICE_TYPE_ID = "service";
        private static final String IN_MEMORY_TYPE_ID = "in-memory";
        private static final String IN_MEMORY_CONFIG_CLASS_NAME = "com.oracle.pic.kiev.mapping.InMemoryDataStoreConfig";

        /**
         * Set by Jackson through init before any typeFromId call; typeFromId specializes this base
         * type.
         */
        private JavaType superType;

        @Override
        public void init(JavaType baseType) {
            superType = baseType;
        }

        @Override
        public String idFromValue(Object o) {
            return idFromValueAndType(o, o.getClass());
        }

        @Override
        public String idFromValueAndType(Object o, Class<?> subtype) {
            // Matching is on the exact class name, so a subclass of a listed config (for example
            // JenkinsAwareDataStoreConfig) gets no id and throws here.
            String subtypeName = subtype.getName();
            if (subtypeName.equals(DirectDbStoreConfig.class.getName())) {
                return DIRECT_DB_TYPE_ID;
            } else if (subtypeName.equals(KaasStoreConfig.class.getName())) {
                return SERVICE_TYPE_ID;
            } else if (subtypeName.equals(IN_MEMORY_CONFIG_CLASS_NAME)) {
                return IN_MEMORY_TYPE_ID;
            } else {
                throw new RuntimeException("Unrecognized subtype " + subtype.getSimpleName());
            }
        }

        @Override
        public JsonTypeInfo.Id getMechanism() {
            // Must agree with the use = NAME setting on the class annotation.
            return JsonTypeInfo.Id.NAME;
        }

        @Override
        public JavaType typeFromId(DatabindContext context, String id) {
            Class<?> subtype;
            // An id absent from the JSON never reaches this switch; the annotation's defaultImpl
            // picks DirectDbStoreConfig instead.
            switch (id) {
                case DIRECT_DB_TYPE_ID:
                    subtype = DirectDbStoreConfig.class;
                    break;
                case SERVICE_TYPE_ID:
                    subtype = KaasStoreConfig.class;
                    break;
                case IN_MEMORY_TYPE_ID:
                    try {
                        // Only the in-memory id needs the class at run time; the other ids work
                        // without it.
                        subtype = Class.forName(IN_MEMORY_CONFIG_CLASS_NAME);
                    } catch (ClassNotFoundException e) {
                        // The cause is kept so the missing class name stays visible.
                        throw new RuntimeException("The in-memory-library is not on the classpath", e);
                    }
                    break;
                default:
                    throw new RuntimeException("Unrecognized type id " + id);
            }
            // Builds the concrete type as a specialization of the base type captured in init.
            return context.constructSpecializedType(superType, subtype);
        }
    }
}
