/*
 * Shared base for index accessors over a MappedValueBucket. The constructor resolves the index key
 * mapping and the bucket's index description, and fails at once if the index is absent. The nested
 * PaginationTokenBuilder ties each token to this bucket and index and turns typed keys into the
 * intermediate maps the base builder accepts.
 */
package com.oracle.pic.kiev.mapping;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;

import java.util.Map;

class IndexBase<K, V> extends Scannable<K, V> {

    private final MappedValueBucket<?, ?, V, ?> bucket;
    private final ColumnSetDescription index;

    protected IndexBase(MappedValueBucket<?, ?, V, ?> bucket, String indexName, Class<K> keyClass) {
        super(bucket.mapping().getIndexKeyMapping(indexName, keyClass), bucket.mapping());
        // Preconditions.checkNotNull throws NullPointerException with "Index ... not found" when
        // the bucket description has no such index.
        this.index = Preconditions.checkNotNull(bucket.bucket().getDescription().getIndex(indexName),
            "Index %s not found", indexName);
        this.bucket = bucket;
    }

    protected MappedValueBucket<?, ?, V, ?> getMappedBucket() {
        return bucket;
    }

    @Override
    protected MappedValueBucket<?, ?, V, ?> getBucket() {
        return bucket;
    }

    @Override
    protected ColumnSetDescription getIndex() {
        return index;
    }

    public PaginationTokenBuilder paginationToken() {
        return new PaginationTokenBuilder();
    }

    /**
     * The token is validated first, so an invalid token fails before any builder is created.
     */
    public PaginationTokenBuilder copyPaginationToken(PaginationToken pt) {
        validatePaginationToken(pt);
        return new PaginationTokenBuilder().copy(pt);
    }

    public class PaginationTokenBuilder extends PaginationToken.Builder<PaginationTokenBuilder> {
        PaginationTokenBuilder() {
            super(IndexBase.this.bucket.bucket(), IndexBase.this.index);
        }

        /**
         * The key goes through the same columns-then-map conversion used for stored rows, so the
         * start position matches the key's stored form.
         */
        public PaginationTokenBuilder start(K startKey) {
            ColumnValueSet cvs = keyWriter().toColumns(startKey);
            Map<String, Object> intermediateStartKeys = keyWriter().writeIntermediate(cvs);
            start(intermediateStartKeys);
            return this;
        }

        /**
         * Unlike start, the prefix key is written with NullableValue.NOT_PRESENT before conversion
         * to the intermediate map.
         */
        public PaginationTokenBuilder prefix(K prefixKey) {
            Map<String, Object> intermediatePrefixKeys =
                keyWriter().writeIntermediate(keyWriter().toColumns(prefixKey, NullableValue.NOT_PRESENT));
            prefix(intermediatePrefixKeys);
            return this;
        }
    }
}
