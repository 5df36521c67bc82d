/*
 * Converts bucket descriptions between the API model and the internal RowDescription-based form,
 * in both directions. fromModel first maps every model column to a ColumnDescription in a
 * case-insensitive name map. It then splits the columns into hash, range and value lists by column
 * type, and resolves index column names against that same map, so all of these lookups ignore
 * case. toModel works the other way: it flattens the hash, range and value keys into one column
 * list tagged with their kind, and converts sequence, identity and index descriptions through
 * builders.
 */
package com.oracle.pic.kiev.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.oracle.pic.kiev.BucketDescription;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.DataType;
import com.oracle.pic.kiev.RowDescription;
import com.oracle.pic.kiev.api.model.IdentityColumnDescription;
import com.oracle.pic.kiev.api.model.IndexDescription;
import com.oracle.pic.kiev.api.model.SequenceColumnDescription;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class BucketDescriptionConvert {

    public static BucketDescription fromModel(com.oracle.pic.kiev.api.model.BucketDescription modelBd) {
        // Keys are compared ignoring case, so model columns named Id and ID collide. Any duplicate
        // name makes the merge function throw an IllegalStateException with no message.
        Map<String, ColumnDescription> columnMap = modelBd.getColumns().stream()
                .map(BucketDescriptionConvert::fromModel)
                .collect(Collectors.toMap(ColumnDescription::getName, c -> c, (update, value) -> {throw new IllegalStateException();}, () -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER)));

        // A missing sequence column list becomes an empty list, while a missing identity column
        // stays null.
        List<RowDescription.SequenceColumnDescription> seqCols = modelBd.getSequenceColumns() == null? Collections.emptyList()
                : modelBd.getSequenceColumns().stream()
                .map(BucketDescriptionConvert::fromModel)
                .collect(Collectors.toList());

        RowDescription.IdentityColumnDescription identityCol = modelBd.getIdentityColumn() == null? null :
                fromModel(modelBd.getIdentityColumn());


        // Each key list keeps the order of the model's column list, filtered by column type. A
        // column whose type is not Hash, Range or Value is in the map but in none of the three
        // lists.
        List<ColumnDescription> hashCols = modelBd.getColumns().stream()
                .filter(col -> col.getColumnType() == com.oracle.pic.kiev.api.model.ColumnDescription.ColumnType.Hash)
                .map(col -> columnMap.get(col.getColumnName()))
                .collect(Collectors.toList());

        List<ColumnDescription> rangeCols = modelBd.getColumns().stream()
                .filter(col -> col.getColumnType() == com.oracle.pic.kiev.api.model.ColumnDescription.ColumnType.Range)
                .map(col -> columnMap.get(col.getColumnName()))
                .collect(Collectors.toList());

        List<ColumnDescription> valueCols = modelBd.getColumns().stream()
                .filter(col -> col.getColumnType() == com.oracle.pic.kiev.api.model.ColumnDescription.ColumnType.Value)
                .map(col -> columnMap.get(col.getColumnName()))
                .collect(Collectors.toList());



        RowDescription rd = new RowDescription(hashCols, rangeCols, valueCols, identityCol, seqCols);

        com.oracle.pic.kiev.BucketDescription bd =
                new com.oracle.pic.kiev.BucketDescription(modelBd.getId(), modelBd.getName(), modelBd.getComments(), rd, modelBd.getMinAgeAllowedToGcSeconds().longValue());

        // Indexes are added after the bucket is built, and each one is resolved against the shared
        // case-insensitive map.
        List<ColumnSetDescription> indexes = modelBd.getIndices().stream().map(i -> fromMode(i, columnMap)).collect(Collectors.toList());
        for (ColumnSetDescription index : indexes) {
            bd.addIndex(index);
        }

        return bd;
    }

    /**
     * Validation happens before the KievTxnID check, so even that column fails on an unknown data
     * type or on a positive precision or scale.
     */
    private static ColumnDescription fromModel(com.oracle.pic.kiev.api.model.ColumnDescription modelCd) {
        com.oracle.pic.kiev.api.model.ColumnDescription.DataType dataType = modelCd.getDataType();
        String name = modelCd.getColumnName();
        boolean nullable = modelCd.getNullable();
        DataType dt = DataType.forName(dataType.getValue()).orElseThrow(
                () -> new UnsupportedOperationException("Data type " + dataType + " is not supported."));
        // Null, zero or negative precision and scale pass; any positive value raises
        // IllegalStateException.
        Preconditions.checkState(!isPositive(modelCd.getPrecision()) && !isPositive(modelCd.getScale()),
                "Precision and scale are no longer supported for column types");
        // A column named KievTxnID, in any case, is replaced by the shared constant, and the
        // model's length and nullability are discarded.
        if (modelCd.getColumnName().equalsIgnoreCase("KievTxnID")) {
            return ColumnDescription.KIEV_TXN_ID_COLUMN;
        }
        // Only a length above zero is kept: a maxLength of 255 selects the length-bearing
        // constructor, while null or 0 builds a column without a length.
        if (isPositive(modelCd.getMaxLength())) {
            return new ColumnDescription<>(name, dt, modelCd.getMaxLength().intValue(), nullable);
        } else {
            return new ColumnDescription<>(name, dt, nullable);
        }
    }

    /**
     * The start and increment values are narrowed with longValue, whereas the identity converter
     * below passes its values through unchanged.
     */
    private static RowDescription.SequenceColumnDescription fromModel(SequenceColumnDescription modelSeqCol) {
        return new RowDescription.SequenceColumnDescription(modelSeqCol.getColumnName(), modelSeqCol.getSeqName(),
                modelSeqCol.getStartsWith().longValue(), modelSeqCol.getIncrementBy().longValue());
    }

    private static RowDescription.IdentityColumnDescription fromModel(IdentityColumnDescription modelIdentityCol) {
        return new RowDescription.IdentityColumnDescription(modelIdentityCol.getColumnName(),
                modelIdentityCol.getStartsWith(), modelIdentityCol.getIncrementBy());
    }

    /**
     * Resolves each index column name through the case-insensitive map, so a name that matches no
     * bucket column throws IllegalArgumentException. The index ID is set separately from the
     * constructor arguments.
     */
    private static ColumnSetDescription fromMode(IndexDescription modelIndex, Map<String, ColumnDescription> columns) {
        List<ColumnDescription> indexColumns = modelIndex.getColumnNames().stream().map(name -> {
                ColumnDescription col = columns.get(name);
                if (null == col) {
                    throw new IllegalArgumentException("Column " + name + " is not in column collections.");
                }
                return col;
                }).collect(Collectors.toList());
        ColumnSetDescription index = new ColumnSetDescription(modelIndex.getIsUnique().booleanValue(), modelIndex.getName(), indexColumns);
        index.setIndexID(modelIndex.getId());
        return index;
    }

    /**
     * Flattens the row description into one column list ordered hash keys, then range keys, then
     * value keys. Each column is tagged with its kind, so fromModel can split them by type again.
     */
    public static com.oracle.pic.kiev.api.model.BucketDescription toModel(BucketDescription bd) {
        RowDescription rd = bd.getRowDescription();
        List<com.oracle.pic.kiev.api.model.ColumnDescription> hashCols = rd.getHashKeyDescriptions().stream()
                .map(cd -> toModel(cd, com.oracle.pic.kiev.api.model.ColumnDescription.ColumnType.Hash))
                .collect(Collectors.toList());

        List<com.oracle.pic.kiev.api.model.ColumnDescription> rangeCols = rd.getRangeKeyDescriptions().stream()
                .map(cd -> toModel(cd, com.oracle.pic.kiev.api.model.ColumnDescription.ColumnType.Range))
                .collect(Collectors.toList());

        List<com.oracle.pic.kiev.api.model.ColumnDescription> valueCols = rd.getValueDescriptions().stream()
                .map(cd -> toModel(cd, com.oracle.pic.kiev.api.model.ColumnDescription.ColumnType.Value))
                .collect(Collectors.toList());

        List<com.oracle.pic.kiev.api.model.ColumnDescription> combined = ImmutableList.copyOf(Iterables.concat(hashCols, rangeCols, valueCols));

        List<SequenceColumnDescription> seqCols = rd.getSequenceColumns().stream()
                .map(BucketDescriptionConvert::toModel)
                .collect(Collectors.toList());

        IdentityColumnDescription identityCol = rd.getIdentityColumn() == null? null :
                toModel(rd.getIdentityColumn());

        List<IndexDescription> indexes = bd.getIndexes().stream().map(BucketDescriptionConvert::toModel).collect(Collectors.toList());
        // The version is always written as 0.
        return com.oracle.pic.kiev.api.model.BucketDescription.builder()
                .columns(combined)
                .id(bd.getBucketID())
                .indices(indexes)
                .comments(bd.getComment())
                .identityColumn(identityCol)
                .sequenceColumns(seqCols)
                .minAgeAllowedToGcSeconds(bd.getMinAgeAllowedGcInSeconds())
                .name(bd.getName())
                .version(0L)
                .build();
    }

    private static SequenceColumnDescription toModel(RowDescription.SequenceColumnDescription scd) {
        return SequenceColumnDescription.builder()
                .columnName(scd.getName())
                .seqName(scd.getSequenceName())
                .incrementBy(scd.getIncrementBy())
                .startsWith(scd.getStartsWith())
                .build();
    }

    /**
     * The model data type is created from the internal enum constant's name.
     */
    private static com.oracle.pic.kiev.api.model.ColumnDescription toModel(ColumnDescription cd, com.oracle.pic.kiev.api.model.ColumnDescription.ColumnType type) {
        String dtName = cd.getDataType().name();
        com.oracle.pic.kiev.api.model.ColumnDescription.DataType modelDt = com.oracle.pic.kiev.api.model.ColumnDescription.DataType.create(dtName);
        return com.oracle.pic.kiev.api.model.ColumnDescription.builder()
                .columnType(type)
                .dataType(modelDt)
                    .maxLength(cd.getMaxLength())
                    .nullable(cd.isNullable())
                    .columnName(cd.getName())
                .build();
    }

    private static IndexDescription toModel(ColumnSetDescription csd) {
        return IndexDescription.builder()
                    .id(csd.getIndexID())
                    .name(csd.getName())
                    .columnNames(csd.stream().map(ColumnDescription::getName).collect(Collectors.toList()))
                    .isUnique(csd.isUnique())
                .build();
    }

    private static IdentityColumnDescription toModel(RowDescription.IdentityColumnDescription icd) {
        return IdentityColumnDescription.builder()
                .columnName(icd.getName())
                .incrementBy(icd.getIncrementBy())
                .startsWith(icd.getStartsWith())
                .build();
    }


    /**
     * Uses longValue, so a fraction is truncated first: 0.5 becomes 0 and counts as not positive,
     * as does null.
     */
    private static boolean isPositive(Number num) {
        return num != null && num.longValue() > 0;
    }
}
