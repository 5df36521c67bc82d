package com.oracle.pic.kiev;

import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.core.KievId;

import javax.annotation.Nullable;

import lombok.NonNull;

/**
 * Kiev's internal use/wrapper for metric scopes. This class ensures that all Kiev metrics are tagged with the specific
 * Kiev properties/dimensions allowing query/filtering by datastore, compartment, bucket, etc.
 */
public class KievMetrics {

    public static final String KIEV_PREFIX = "kiev";

    /**
     * These are property keys stored on the scope. The dimension names below are what emitted
     * metrics are tagged with, and the index dimension is the literal "index".
     */
    public static final String CELL_PROPERTY = "kievCell";
    public static final String COMPARTMENT_PROPERTY = "kievCompartment";
    public static final String DATA_STORE_PROPERTY = "kievDataStore";
    public static final String BUCKET_PROPERTY = "kievBucket";
    public static final String INDEX_PROPERTY = "kievIndex";

    public static final String CELL_DIMENSION = "cell";
    public static final String COMPARTMENT_DIMENSION = "compartmentId";
    public static final String DATA_STORE_DIMENSION = "store";
    public static final String BUCKET_DIMENSION = "bucket";

    /**
     * The common properties/dimensions that should be tagged on all kiev metrics
     */
    private final String dataStoreName;
    private final String compartmentId;

    /**
     * Leaves the compartment null, so scopes get no compartment tag.
     */
    @Deprecated
    public KievMetrics(String dataStoreName) {
        this(dataStoreName, null);
    }

    public KievMetrics(@NonNull String dataStoreName, @Nullable String compartmentId) {
        // The store name is sanitized because it becomes part of metric names. The compartment id
        // is kept as given and used only as a tag value.
        this.dataStoreName = MetricsSanitizerUtil.sanitize(dataStoreName);
        this.compartmentId = compartmentId;
    }

    public KievMetrics(@NonNull KievId kievId) {
        this(kievId.getStoreName(), kievId.getCompartmentId());
    }

    /**
     * Create a new metrics scope that contains the specified prefix
     * Tagged with the datastore, and compartment (if it exists)
     *
     * @param prefix     - the metric scope prefix/name
     * @param autoTimer  - automatically time the scope duration
     * @param autoFaults - automatically increment the faults counter on UncheckedExceptions
     * @return metric scope tagged with statics + the param prefix
     */
    public MetricsScope create(String prefix, boolean autoTimer, boolean autoFaults) {
        // The store tag is always added. The compartment tag is added only when a compartment id
        // is known.
        MetricsScope scope = MetricsScope.create(prefix, autoTimer, autoFaults);
        addProperty(scope, DATA_STORE_PROPERTY, DATA_STORE_DIMENSION, dataStoreName);
        if (compartmentId != null) {
            addProperty(scope, COMPARTMENT_PROPERTY, COMPARTMENT_DIMENSION, compartmentId);
        }
        return scope;
    }

    public MetricsScope create(String prefix) {
        return create(prefix, true, true);
    }

    /**
     * Create a new metrics scope that contains the specified prefix and bucket
     * Tagged with the datastore, compartment (if it exists), and bucket
     *
     * @param prefix     - the metric scope prefix/name
     * @param bucketName - the name of the bucket this metric is for
     * @return metric scope tagged with statics + the param prefix and bucket
     */
    public MetricsScope create(String prefix, String bucketName) {
        // Each overload builds on the previous one, so bucket and index scopes also carry the
        // store and compartment tags.
        MetricsScope scope = create(prefix);
        addProperty(scope, BUCKET_PROPERTY, BUCKET_DIMENSION, bucketName);
        return scope;
    }

    /**
     * Create a new metrics scope that contains the specified prefix, bucket, and index
     * Tagged with the datastore, compartment (if it exists), bucket and index
     *
     * @param prefix     - the metric scope prefix/name
     * @param bucketName - the name of the bucket this metric is for
     * @param indexName  - the name of the index this metric is for
     * @return metric scope tagged with statics + the param prefix, bucket, and index
     */
    public MetricsScope create(String prefix, String bucketName, String indexName) {
        MetricsScope scope = create(prefix, bucketName);
        addProperty(scope, INDEX_PROPERTY, "index", indexName);
        return scope;
    }

    /**
     * Set the MetricsScope property, and add the dimension only if the config does not contain the property
     *
     * @param scope         scope object being set
     * @param propName      name of the property
     * @param dimensionName name of the dimension
     * @param value         value
     */
    private static void addProperty(MetricsScope scope, String propName, String dimensionName, String value) {
        // The property is always set. The dimension is skipped when the scope config already has
        // an entry under this property name.
        scope.addProperty(propName, value);
        if (!scope.getConfig().containsKey(propName)) {
            scope.withDimension(dimensionName, value);
        }
    }
}
