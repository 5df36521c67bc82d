/*
 * Converts client-side bucket, column, sequence and index descriptions into the API model request
 * objects used to create buckets and to add sequences, columns and indexes. fromBucketDescription
 * is the main path: it flattens the row description's hash, range and value columns into one
 * immutable list tagged by kind, carries over the optional identity column and the sequence
 * columns, and converts each index with fromIndexDescription. The compartment id is not part of
 * any description and must be supplied by the caller.
 */
package com.oracle.pic.kiev.client;

import com.google.common.collect.ImmutableList;
import com.oracle.pic.kiev.BucketDescription;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.RowDescription;
import com.oracle.pic.kiev.SequenceDescription;
import com.oracle.pic.kiev.api.model.AddColumnDetails;
import com.oracle.pic.kiev.api.model.AddIdentityColumnDetails;
import com.oracle.pic.kiev.api.model.AddIndexDetails;
import com.oracle.pic.kiev.api.model.AddSequenceColumnDetails;
import com.oracle.pic.kiev.api.model.AddSequenceDetails;
import com.oracle.pic.kiev.api.model.CreateBucketDetails;

import java.util.List;
import java.util.stream.Collectors;

class KCPConvert {

    static CreateBucketDetails fromBucketDescription(BucketDescription bd, String compartmentId) {
        RowDescription rd = bd.getRowDescription();
        // Columns are appended as all hash columns, then all range columns, then all value
        // columns, each group keeping the description's own order.
        ImmutableList.Builder<AddColumnDetails> cols = ImmutableList.builder();
        rd.getHashKeyDescriptions().stream()
                .map(cd -> toModel(cd, AddColumnDetails.ColumnType.Hash))
                .forEach(cols::add);
        rd.getRangeKeyDescriptions().stream()
                .map(cd -> toModel(cd, AddColumnDetails.ColumnType.Range))
                .forEach(cols::add);
        rd.getValueDescriptions().stream()
                .map(cd -> toModel(cd, AddColumnDetails.ColumnType.Value))
                .forEach(cols::add);
        // Stays null when the row has no identity column, so the request carries none.
        AddIdentityColumnDetails idColumn = null;
        if (rd.getIdentityColumn() != null) {
            RowDescription.IdentityColumnDescription id = rd.getIdentityColumn();
            idColumn = AddIdentityColumnDetails.builder()
                    .name(id.getName())
                    .incrementBy(id.getIncrementBy())
                    .startsWith(id.getStartsWith())
                    .build();
        }
        // The column's name goes to columnName and its sequence name to name; with no sequence
        // columns this is an empty list.
        List<AddSequenceColumnDetails> sequenceCols = rd.getSequenceColumns().stream()
                .map(cd -> AddSequenceColumnDetails.builder()
                            .columnName(cd.getName())
                            .name(cd.getSequenceName())
                            .incrementBy(cd.getIncrementBy())
                            .startsWith(cd.getStartsWith())
                            .build())
                .collect(Collectors.toList());
        List<AddIndexDetails> indexes = bd.getIndexes().stream()
                .map(KCPConvert::fromIndexDescription)
                .collect(Collectors.toList());
        return CreateBucketDetails.builder()
                .name(bd.getName())
                .comment(bd.getComment())
                .compartmentId(compartmentId)
                .columns(cols.build())
                .identityColumn(idColumn)
                .sequenceColumns(sequenceCols)
                .indexes(indexes)
                .build();
    }

    /**
     * The data type crosses models by its enum constant name through DataType.create, so the
     * mapping depends on both enums using the same names.
     */
    private static AddColumnDetails toModel(ColumnDescription cd, AddColumnDetails.ColumnType type) {
        return AddColumnDetails.builder()
                .columnType(type)
                .name(cd.getName())
                .dataType(AddColumnDetails.DataType.create(cd.getDataType().name()))
                .maxLength(cd.getMaxLength())
                .nullable(cd.isNullable())
                .build();
    }

    /**
     * Copies name, comment, start value and increment field by field.
     */
    static AddSequenceDetails fromSequenceDescription(SequenceDescription sd) {
        return AddSequenceDetails.builder()
                .name(sd.getName())
                .comment(sd.getComment())
                .startsWith(sd.getStartsWith())
                .incrementBy(sd.getIncrementBy())
                .build();
    }

    /**
     * A column added on its own is always typed Value, never a hash or range key.
     */
    static AddColumnDetails fromColumnDescription(ColumnDescription cd) {
        return toModel(cd, AddColumnDetails.ColumnType.Value);
    }

    /**
     * Iterates the column set and sends only the column names, in iteration order, plus the index
     * name and uniqueness flag.
     */
    static AddIndexDetails fromIndexDescription(ColumnSetDescription idx) {
        ImmutableList.Builder<String> columnNames = ImmutableList.builder();
        for (ColumnDescription cd : idx) {
            columnNames.add(cd.getName());
        }
        return AddIndexDetails.builder()
                .name(idx.getName())
                .isUnique(idx.isUnique())
                .columnNames(columnNames.build())
                .build();
    }
}
