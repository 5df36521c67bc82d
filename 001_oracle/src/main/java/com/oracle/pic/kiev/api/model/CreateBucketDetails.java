/*
 * Describes a bucket to create: its compartment, name and comment, plus the table layout as lists
 * of columns, sequence columns and indexes and a single identity column. Jackson builds it from
 * JSON through the nested Builder, with each property-named setter storing one field and build
 * handing all seven to the constructor. copy seeds a builder from an existing instance. equals,
 * hashCode and toString read the seven fields through the getters in declaration order.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.List;

/**
 * Parameters to create a Bucket.
 **/
@JsonDeserialize(builder = CreateBucketDetails.Builder.class)
public final class CreateBucketDetails {
    /**
     * Nothing here checks for required fields, so any of the seven stays null when the builder
     * never set it.
     */
    @JsonProperty("compartmentId")
    private final String compartmentId;
    @JsonProperty("name")
    private final String name;
    @JsonProperty("comment")
    private final String comment;
    @JsonProperty("columns")
    private final List<AddColumnDetails> columns;
    @JsonProperty("sequenceColumns")
    private final List<AddSequenceColumnDetails> sequenceColumns;
    /**
     * A single object rather than a list, unlike the other table parts; it stays null when unset.
     */
    @JsonProperty("identityColumn")
    private final AddIdentityColumnDetails identityColumn;
    @JsonProperty("indexes")
    private final List<AddIndexDetails> indexes;

    /**
     * Returns a fresh builder with all fields null; each call gives an independent one.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * The compartment id of the bucket.
     **/
    public String getCompartmentId() {
        return compartmentId;
    }

    /**
     * The name of the bucket.
     **/
    public String getName() {
        return name;
    }

    /**
     * CreateBucketDetails schema notes
     **/
    public String getComment() {
        return comment;
    }

    /**
     * Columns of the Table to be created.
     **/
    public List<AddColumnDetails> getColumns() {
        return columns;
    }

    /**
     * Sequence columns of the Table to be created.
     **/
    public List<AddSequenceColumnDetails> getSequenceColumns() {
        return sequenceColumns;
    }

    /**
     * The identity column of the Table to be created.
     **/
    public AddIdentityColumnDetails getIdentityColumn() {
        return identityColumn;
    }

    /**
     * List of Indexes to be created.
     **/
    public List<AddIndexDetails> getIndexes() {
        return indexes;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // instanceof rejects null and other types; because the class is final, equality stays
        // symmetric.
        if (!(o instanceof CreateBucketDetails)) return false;
        final CreateBucketDetails other = (CreateBucketDetails) o;
        final Object this$compartmentId = this.getCompartmentId();
        final Object other$compartmentId = other.getCompartmentId();
        // Null-safe per field: both null match, one null fails, otherwise the field's equals
        // decides, stopping at the first difference.
        if (this$compartmentId == null ? other$compartmentId != null : !this$compartmentId.equals(other$compartmentId))
            return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$comment = this.getComment();
        final Object other$comment = other.getComment();
        if (this$comment == null ? other$comment != null : !this$comment.equals(other$comment)) return false;
        final Object this$columns = this.getColumns();
        final Object other$columns = other.getColumns();
        // Lists compare in order, so the same columns listed in a different order count as a
        // different request.
        if (this$columns == null ? other$columns != null : !this$columns.equals(other$columns)) return false;
        final Object this$sequenceColumns = this.getSequenceColumns();
        final Object other$sequenceColumns = other.getSequenceColumns();
        if (this$sequenceColumns == null ? other$sequenceColumns != null : !this$sequenceColumns.equals(other$sequenceColumns))
            return false;
        final Object this$identityColumn = this.getIdentityColumn();
        final Object other$identityColumn = other.getIdentityColumn();
        if (this$identityColumn == null ? other$identityColumn != null : !this$identityColumn.equals(other$identityColumn))
            return false;
        final Object this$indexes = this.getIndexes();
        final Object other$indexes = other.getIndexes();
        if (this$indexes == null ? other$indexes != null : !this$indexes.equals(other$indexes)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the seven fields as result * 59 + hash, using 43 for null, and overflow wraps.
        // With compartmentId and name both null, the first two steps give 102 and then 102 * 59 +
        // 43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $compartmentId = this.getCompartmentId();
        result = result * PRIME + ($compartmentId == null ? 43 : $compartmentId.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $comment = this.getComment();
        result = result * PRIME + ($comment == null ? 43 : $comment.hashCode());
        final Object $columns = this.getColumns();
        result = result * PRIME + ($columns == null ? 43 : $columns.hashCode());
        final Object $sequenceColumns = this.getSequenceColumns();
        result = result * PRIME + ($sequenceColumns == null ? 43 : $sequenceColumns.hashCode());
        final Object $identityColumn = this.getIdentityColumn();
        result = result * PRIME + ($identityColumn == null ? 43 : $identityColumn.hashCode());
        final Object $indexes = this.getIndexes();
        result = result * PRIME + ($indexes == null ? 43 : $indexes.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Null fields appear as "null"; the lists and the identity column print through their own
        // toString.
        return "CreateBucketDetails(compartmentId=" + this.getCompartmentId() + ", name=" + this.getName() + ", comment=" + this.getComment() + ", columns=" + this.getColumns() + ", sequenceColumns=" + this.getSequenceColumns() + ", identityColumn=" + this.getIdentityColumn() + ", indexes=" + this.getIndexes() + ")";
    }


    /**
     * Names the seven parameters in the constructor's order for tools that read
     * ConstructorProperties; inside this class, build is the caller.
     */
    @ConstructorProperties({"compartmentId", "name", "comment", "columns", "sequenceColumns", "identityColumn", "indexes"})
    @Deprecated
    public CreateBucketDetails(String compartmentId, String name, String comment, List<AddColumnDetails> columns, List<AddSequenceColumnDetails> sequenceColumns, AddIdentityColumnDetails identityColumn, List<AddIndexDetails> indexes) {
        this.compartmentId = compartmentId;
        this.name = name;
        this.comment = comment;
        this.columns = columns;
        this.sequenceColumns = sequenceColumns;
        this.identityColumn = identityColumn;
        this.indexes = indexes;
    }

    /**
     * An empty prefix lets Jackson call compartmentId, name and the other setters directly for the
     * matching JSON properties.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("compartmentId")
        private String compartmentId;
        @JsonProperty("name")
        private String name;
        @JsonProperty("comment")
        private String comment;
        @JsonProperty("columns")
        private List<AddColumnDetails> columns;
        @JsonProperty("sequenceColumns")
        private List<AddSequenceColumnDetails> sequenceColumns;
        @JsonProperty("identityColumn")
        private AddIdentityColumnDetails identityColumn;
        @JsonProperty("indexes")
        private List<AddIndexDetails> indexes;

        /**
         * Setters replace the field, null included, and return this builder for chaining.
         */
        public Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder columns(List<AddColumnDetails> columns) {
            this.columns = columns;
            return this;
        }

        public Builder sequenceColumns(List<AddSequenceColumnDetails> sequenceColumns) {
            this.sequenceColumns = sequenceColumns;
            return this;
        }

        public Builder identityColumn(AddIdentityColumnDetails identityColumn) {
            this.identityColumn = identityColumn;
            return this;
        }

        public Builder indexes(List<AddIndexDetails> indexes) {
            this.indexes = indexes;
            return this;
        }

        /**
         * compartmentId, name and comment are all String, so swapping them here would still
         * compile; keep the arguments in parameter order. Each call makes a new instance that
         * shares the builder's list references.
         */
        public CreateBucketDetails build() {
            CreateBucketDetails instance = new CreateBucketDetails(compartmentId, name, comment, columns, sequenceColumns, identityColumn, indexes);
            return instance;
        }

        /**
         * JsonIgnore keeps Jackson from binding a "copy" property to this method.
         */
        @JsonIgnore
        public Builder copy(CreateBucketDetails o) {
            // Overwrites all seven builder fields from o, nulls included, and returns this
            // builder; a null o throws NullPointerException.
            Builder copiedBuilder = compartmentId(o.getCompartmentId())
                    .name(o.getName())
                    .comment(o.getComment())
                    .columns(o.getColumns())
                    .sequenceColumns(o.getSequenceColumns())
                    .identityColumn(o.getIdentityColumn())
                    .indexes(o.getIndexes())
            ;

            return copiedBuilder;
        }
    }
}
