/*
 * Holds a set of named, typed column values in a map whose keys are compared case-insensitively,
 * with each value wrapped in a ColumnValue that pairs a DataType with the Java object. Static
 * helpers build unions and filtered copies, and the fluent with* setters add or overwrite single
 * columns. Typed getters check the stored DataType against the one requested before casting.
 * compareColumns orders two sets column by column in the order of a ColumnSetDescription. Jackson
 * writes the map under "values", with each entry as a value plus a type name that picks the Java
 * class on read, and a Collector merges streams of sets into one.
 */
package com.oracle.pic.kiev;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.common.collect.Maps;
import com.google.common.primitives.UnsignedBytes;
import com.oracle.pic.kiev.exceptions.KievInternalException;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collector;

import org.apache.commons.lang3.StringUtils;

public class ColumnValueSet {

    /**
     * TreeMap.remove returns the previous value, so this is true only when a column matched
     * case-insensitively and its stored ColumnValue was not null.
     */
    public boolean remove(String columnName) {
        return null != valueSet.remove(columnName);
    }

    /**
     * Creates the distinct union of two ColumnValueSet objects.
     *
     * @param left a {@link com.oracle.pic.kiev.ColumnValueSet}
     * @param right another {@link com.oracle.pic.kiev.ColumnValueSet}
     * @return a new {@link com.oracle.pic.kiev.ColumnValueSet} that contains unique set of columns found in all arguments
     * @throws IllegalArgumentException if both arguments contain the same column
     */
    public static ColumnValueSet createDistinctUnion(ColumnValueSet left, ColumnValueSet right) {
        // The result is a fresh set even when both arguments are null, so callers never get null
        // back.
        ColumnValueSet union = new ColumnValueSet();
        if (left == null && right == null) {
            // both are null, the union stays empty
        } else if (left == null) {
            union.valueSet.putAll(right.valueSet);
        } else if (right == null) {
            union.valueSet.putAll(left.valueSet);
        } else {
            // Copying the larger map first keeps the duplicate-checking loop over the smaller one;
            // on equal sizes right is taken as larger and left as smaller, so the two never refer
            // to the same set.
            ColumnValueSet larger = left.size() > right.size() ? left : right;
            ColumnValueSet smaller = left.size() <= right.size() ? left : right;
            union.valueSet.putAll(larger.valueSet);
            for (Map.Entry<String, ColumnValue> e : smaller.valueSet.entrySet()) {
                // The check runs against the case-insensitive union map, so "Id" in one set and
                // "ID" in the other count as a duplicate; the exception discards the partly built
                // union.
                if (union.valueSet.containsKey(e.getKey())) {
                    throw new IllegalArgumentException("can't make DistinctUnion with duplicate column '" + e.getKey() + "'");
                }
                union.valueSet.put(e.getKey(), e.getValue());
            }
        }
        return union;
    }

    /**
     * Creates a union by merging two ColumnValueSet objects, overwriting prior values.
     *
     * @param into a {@link com.oracle.pic.kiev.ColumnValueSet}
     * @param from another {@link com.oracle.pic.kiev.ColumnValueSet}
     * @return a new {@link com.oracle.pic.kiev.ColumnValueSet} with entries from <code>into</code> plus those of
     * <code>from</code> replacing them.
     */
    public static ColumnValueSet replaceFrom(ColumnValueSet into, ColumnValueSet from) {
        // A predicate that accepts every name makes every entry of from overwrite into.
        return replaceIf(into, from, columnName -> true);
    }

    /**
     * Creates a union by merging two ColumnValueSet objects, overwriting prior values.
     *
     * @param into a {@link com.oracle.pic.kiev.ColumnValueSet}
     * @param from another {@link com.oracle.pic.kiev.ColumnValueSet}
     * @param predicate selects by column name which entries of <code>from</code> are taken
     * @return a new {@link com.oracle.pic.kiev.ColumnValueSet} with entries from <code>into</code> plus those of
     * <code>from</code> replacing them.
     */
    public static ColumnValueSet replaceIf(
            ColumnValueSet into, ColumnValueSet from, Predicate<String> predicate) {
        // A null into is treated as empty and a null from leaves a plain copy of into; neither
        // argument is modified.
        ColumnValueSet result = new ColumnValueSet();
        if (into == null && from == null) {
            // both are null, the result stays empty
        } else if (from == null) {
            result.valueSet.putAll(into.valueSet);
        } else {
            if (into == null) {
                into = new ColumnValueSet();
            }
            result.valueSet.putAll(into.valueSet);
            for (Map.Entry<String, ColumnValue> e : from.valueSet.entrySet()) {
                if (predicate.test(e.getKey())) {
                    // Because keys compare case-insensitively, an existing entry keeps its key
                    // spelling and only its value is replaced: into {Name: A} merged with from
                    // {NAME: B} gives {Name: B}.
                    result.valueSet.put(e.getKey(), e.getValue());
                }
            }
        }
        return result;
    }

    /**
     * Copies this {@link com.oracle.pic.kiev.ColumnValueSet} by keeping only the columns listed in {@link
     * com.oracle.pic.kiev.ColumnSetDescription}.
     *
     * @param columnsToKeep a {@link com.oracle.pic.kiev.ColumnSetDescription} to match.
     * @return a new instance of {@link com.oracle.pic.kiev.ColumnValueSet}.
     */
    public ColumnValueSet copy(ColumnSetDescription columnsToKeep) {
        ColumnValueSet cvs = new ColumnValueSet();
        // Iterates the description, not this set, so each kept key takes the description's
        // spelling; described columns absent here are skipped silently.
        for (ColumnDescription column : columnsToKeep) {
            String name = column.getName();
            if (valueSet.containsKey(name)) {
                cvs.valueSet.put(name, valueSet.get(name));
            }
        }
        return cvs;
    }

    /**
     * Copies this {@link com.oracle.pic.kiev.ColumnValueSet} by keeping only the columns listed in collection.
     * If column name requested is not found, neither exception thrown nor column description is made.
     *
     * @param columnsToKeep a collection of columns to match
     * @return a new instance of {@link com.oracle.pic.kiev.ColumnValueSet}.
     */
    public ColumnValueSet copy(Collection<String> columnsToKeep) {
        ColumnValueSet cvs = new ColumnValueSet();
        // Names repeated in the collection, even in different case, collapse into one entry keyed
        // by the first spelling seen.
        for (String name : columnsToKeep) {
            if (valueSet.containsKey(name)) {
                cvs.valueSet.put(name, valueSet.get(name));
            }
        }
        return cvs;
    }

    /**
     * Copies this {@link com.oracle.pic.kiev.ColumnValueSet} by skipping the columns listed in {@link
     * com.oracle.pic.kiev.ColumnSetDescription}.
     *
     * @param columnsToSkip a {@link com.oracle.pic.kiev.ColumnSetDescription} to match.
     * @return a new instance of {@link com.oracle.pic.kiev.ColumnValueSet}.
     */
    public ColumnValueSet copyExcept(ColumnSetDescription columnsToSkip) {
        ColumnValueSet cvs = new ColumnValueSet();
        // Iterates this set's own entries, so copied keys keep their stored spelling; an entry is
        // copied only when the description returns null for its name.
        for (Map.Entry<String, ColumnValue> entry : valueSet.entrySet()) {
            String name = entry.getKey();
            if (null == columnsToSkip.get(name) && valueSet.containsKey(name)) {
                cvs.valueSet.put(name, entry.getValue());
            }
        }
        return cvs;
    }

    /**
     * Copy column value of <code>other</code> by name of <code>columnName</code> to this object.
     *
     * @param columnName column name to be copied.
     * @param other another {@link com.oracle.pic.kiev.ColumnValueSet}.
     */
    public void copyColumn(String columnName, ColumnValueSet other) {
        if (!other.hasColumn(columnName)) {
            throw new IllegalArgumentException("Column '" + columnName + "' was not found");
        }
        // The same ColumnValue object ends up shared by both sets; if this set already holds the
        // column under another case, its key spelling is kept.
        this.valueSet.put(columnName, other.valueSet.get(columnName));
    }

    /**
     * Each of these factories builds a one-column set through the matching with* method, so
     * newWithString inherits the empty-to-null rule of withString.
     */
    public static ColumnValueSet newWithString(String columnName, String value) {
        ColumnValueSet cvs = new ColumnValueSet();
        cvs.withString(columnName, value);
        return cvs;
    }

    public static ColumnValueSet newWithDouble(String columnName, double value) {
        ColumnValueSet cvs = new ColumnValueSet();
        cvs.withDouble(columnName, value);
        return cvs;
    }

    public static ColumnValueSet newWithFloat(String columnName, float value) {
        ColumnValueSet cvs = new ColumnValueSet();
        cvs.withFloat(columnName, value);
        return cvs;
    }

    public static ColumnValueSet newWithInteger(String columnName, int value) {
        ColumnValueSet cvs = new ColumnValueSet();
        cvs.withInteger(columnName, value);
        return cvs;
    }

    public static ColumnValueSet newWithLong(String columnName, long value) {
        ColumnValueSet cvs = new ColumnValueSet();
        cvs.withLong(columnName, value);
        return cvs;
    }

    public static ColumnValueSet newWithRaw(String columnName, byte[] value) {
        ColumnValueSet cvs = new ColumnValueSet();
        cvs.withRaw(columnName, value);
        return cvs;
    }

    public static ColumnValueSet newWithTimestamp(String columnName, Timestamp value) {
        ColumnValueSet cvs = new ColumnValueSet();
        cvs.withTimestamp(columnName, value);
        return cvs;
    }

    public static ColumnValueSet newWithClob(String columnName, String value) {
        ColumnValueSet cvs = new ColumnValueSet();
        cvs.withClob(columnName, value);
        return cvs;
    }

    public static ColumnValueSet newWithBlob(String columnName, byte[] value) {
        ColumnValueSet cvs = new ColumnValueSet();
        cvs.withBlob(columnName, value);
        return cvs;
    }

    public static ColumnValueSet newWithNull(String columnName, DataType<?> type) {
        ColumnValueSet cvs = new ColumnValueSet();
        cvs.withNull(columnName, type);
        return cvs;
    }

    public ColumnValueSet withString(String columnName, String value) {
        // StringUtils.isEmpty is true for both null and "", so either is stored as a STRING-typed
        // null and getString later returns null rather than "".
        if (StringUtils.isEmpty(value)) {
            return withNull(columnName, DataType.STRING);
        } else {
            valueSet.put(columnName, new ColumnValue(DataType.STRING, value));
        }
        return this;
    }

    /**
     * Stores the ColumnValue as given, without a type check and even when null; hasColumn is then
     * true while getColumnValue returns null.
     */
    public void put(String columnName, ColumnValue value) {
        valueSet.put(columnName, value);
    }

    public ColumnValueSet withDouble(String columnName, double value) {
        valueSet.put(columnName, new ColumnValue(DataType.DOUBLE, value));
        return this;
    }

    public ColumnValueSet withFloat(String columnName, float value) {
        valueSet.put(columnName, new ColumnValue(DataType.FLOAT, value));
        return this;
    }

    public ColumnValueSet withRaw(String columnName, byte[] value) {
        // The array is stored by reference, so later changes to it by the caller show up in this
        // set.
        valueSet.put(columnName, new ColumnValue(DataType.RAW, value));
        return this;
    }

    public ColumnValueSet withInteger(String columnName, int value) {
        // The int is boxed and tagged INT4; getLong on the same column throws
        // IllegalArgumentException because INT4 and INT8 are different types.
        valueSet.put(columnName, new ColumnValue(DataType.INT4, value));
        return this;
    }

    public ColumnValueSet withLong(String columnName, long value) {
        valueSet.put(columnName, new ColumnValue(DataType.INT8, value));
        return this;
    }

    public ColumnValueSet withNull(String columnName, DataType<?> type) {
        // Keeping the type lets typed getters still check the column's type while returning null
        // for it.
        valueSet.put(columnName, new ColumnValue(type, null));
        return this;
    }

    public ColumnValueSet withTimestamp(String columnName, Timestamp value) {
        valueSet.put(columnName, new ColumnValue(DataType.TIMESTAMP, value));
        return this;
    }

    public ColumnValueSet withClob(String columnName, String value) {
        valueSet.put(columnName, new ColumnValue(DataType.CLOB, value));
        return this;
    }

    public ColumnValueSet withBlob(String columnName, byte[] value) {
        valueSet.put(columnName, new ColumnValue(DataType.BLOB, value));
        return this;
    }

    public ColumnValueSet withColumnValueSet(ColumnValueSet other) {
        // Entries of other overwrite this set's values on case-insensitive name matches; a null
        // argument throws NullPointerException.
        valueSet.putAll(other.valueSet);
        return this;
    }

    /**
     * The type parameter ties the value's Java class to the DataType at compile time, which the
     * cast in getColumnValue depends on.
     */
    public <T> ColumnValueSet setColumnValue(DataType<T> dataType, String name, T value) {
        valueSet.put(name, new ColumnValue(dataType, value));
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T getColumnValue(String name, DataType<T> dataType) {
        // A missing column yields null, the same as a column holding a typed null.
        ColumnValue val = valueSet.get(name);
        if (val == null) {
            return null;
        } else if (dataType != val.getType()) {
            throw new IllegalArgumentException("Asked for column " + name + " of type " + dataType + " but found type " + val.getType());
        }
        return dataType.javaType().cast(val.getValue());
    }

    /**
     * The constructors fill this with a TreeMap ordered by String.CASE_INSENSITIVE_ORDER, which
     * makes every lookup here case-insensitive and iteration sorted by name.
     */
    @JsonProperty("values")
    protected Map<String, ColumnValue> valueSet;

    @JsonCreator
    private ColumnValueSet(@JsonProperty("values") Map<String, ColumnValue> values) {
        this();
        valueSet.putAll(values);
    }

    public ColumnValueSet() {
        this.valueSet = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * Makes a shallow copy in which the ColumnValue objects are shared with other; a null argument
     * gives an empty set.
     */
    public ColumnValueSet(ColumnValueSet other) {
        this();
        if (null != other) {
            valueSet.putAll(other.valueSet);
        }
    }

    public int size() {
        return valueSet.size();
    }

    @JsonIgnore
    public Set<Map.Entry<String, Object>> getValueSet() {
        return getValueMap().entrySet();
    }

    @JsonIgnore
    public Map<String, Object> getValueMap() {
        // Guava returns a live read-through view that unwraps each ColumnValue to its raw object,
        // so typed nulls show up as null values.
        return Maps.transformValues(valueSet, ColumnValue.GET_VALUE);
    }

    @JsonIgnore
    public Map<String, ColumnValue> getTypedValueMap() {
        // Returns the internal map itself, so changes made through it change this set.
        return valueSet;
    }


    public boolean hasColumn(String columnName) {
        return valueSet.containsKey(columnName);
    }

    public boolean isColumnValueNull(String columnName) {
        ColumnValue cv = valueSet.get(columnName);
        // An absent column is reported as null, the same as one holding a typed null.
        if (cv == null) {
            return true;
        }
        return cv.getValue() == null;
    }

    public String getString(String name) {
        return getColumnValue(name, DataType.STRING);
    }

    public byte[] getRaw(String name) {
        return getColumnValue(name, DataType.RAW);
    }

    /**
     * The boxed result is unboxed, so a missing or null INT4 column throws NullPointerException;
     * the same applies to getLong, getFloat and getDouble.
     */
    public int getInt(String name) {
        return getColumnValue(name, DataType.INT4);
    }

    public long getLong(String name) {
        return getColumnValue(name, DataType.INT8);
    }

    public Timestamp getTimestamp(String name) {
        return getColumnValue(name, DataType.TIMESTAMP);
    }

    public float getFloat(String name) {
        return getColumnValue(name, DataType.FLOAT);
    }

    public double getDouble(String name) {
        return getColumnValue(name, DataType.DOUBLE);
    }

    public String getClob(String name) {
        return getColumnValue(name, DataType.CLOB);
    }

    public byte[] getBlob(String name) {
        return getColumnValue(name, DataType.BLOB);
    }

    /**
     * Checks in one direction only: every column of this set must be in that with an equal value,
     * while extra columns in that are ignored, so {a:1} against {a:1, b:2} gives true but the
     * reverse gives false.
     */
    public boolean allEquals(ColumnValueSet that) {

        for (Map.Entry<String, ColumnValue> entry : valueSet.entrySet()) {

            ColumnValue thatValue = that.valueSet.get(entry.getKey());
            if (thatValue == null) {
                return false;
            }

            ColumnValue thisValue = entry.getValue();
            if (!thisValue.equals(thatValue)) {
                return false;
            }
        }
        return true;
    }

    public int compareColumns(ColumnSetDescription cds, ColumnValueSet that) {
        int ret = 0;
        for (ColumnDescription<?> cd : cds) {
            String name = cd.getName();
            boolean thisHasColumn = this.hasColumn(name);
            boolean thatHasColumn = that.hasColumn(name);

            // The first column missing from either side ends the walk: present only here gives 1,
            // only in that gives -1, and missing from both gives 0 even if later columns differ.
            if (!thisHasColumn || !thatHasColumn) {
                if (thisHasColumn) {
                    ret = 1;
                } else if (thatHasColumn) {
                    ret = -1;
                } else {
                    ret = 0;
                }
                break;
            }

            // The description's type picks the branch, and getColumnValue throws
            // IllegalArgumentException if a stored value has another type; types not listed below,
            // such as CLOB or BLOB, raise KievInternalException.
            DataType<?> dataType = cd.getDataType();
            if (dataType == DataType.INT8) {
                Long thisLong = this.getColumnValue(name, DataType.INT8);
                Long thatLong = that.getColumnValue(name, DataType.INT8);
                ret = checkCompareNull(thisLong, thatLong);
            } else if (dataType == DataType.INT4) {
                Integer thisInt = this.getColumnValue(name, DataType.INT4);
                Integer thatInt = that.getColumnValue(name, DataType.INT4);
                ret = checkCompareNull(thisInt, thatInt);
            } else if (dataType == DataType.STRING) {

                String thisString = this.getColumnValue(name, DataType.STRING);
                String thatString = that.getColumnValue(name, DataType.STRING);
                // Empty strings are folded into null so they compare like absent text; with
                // columns (a INT8, b STRING), this {a:5, b:"x"} against that {a:5, b:""} gives 0
                // for a, then -1 for b.
                if (thisString != null && thisString.isEmpty()) {
                    thisString = null;
                }
                if (thatString != null && thatString.isEmpty()) {
                    thatString = null;
                }
                ret = checkCompareNull(thisString, thatString);
            } else if (dataType == DataType.TIMESTAMP) {
                Timestamp thisTimestamp = this.getColumnValue(name, DataType.TIMESTAMP);
                Timestamp thatTimestamp = that.getColumnValue(name, DataType.TIMESTAMP);
                ret = checkCompareNull(thisTimestamp, thatTimestamp);
            } else if (dataType == DataType.FLOAT) {
                Float thisFloat = this.getColumnValue(name, DataType.FLOAT);
                Float thatFloat = that.getColumnValue(name, DataType.FLOAT);
                ret = checkCompareNull(thisFloat, thatFloat);
            } else if (dataType == DataType.DOUBLE) {
                Double thisDouble = this.getColumnValue(name, DataType.DOUBLE);
                Double thatDouble = that.getColumnValue(name, DataType.DOUBLE);
                ret = checkCompareNull(thisDouble, thatDouble);
            } else if (dataType == DataType.RAW) {
                byte[] thisRaw = this.getColumnValue(name, DataType.RAW);
                byte[] thatRaw = that.getColumnValue(name, DataType.RAW);
                ret = checkCompareNull(thisRaw, thatRaw, RAW_BYTES_COMPARATOR);
            } else {
                throw new KievInternalException("Invalid datatype: " + dataType);
            }

            // The first non-zero column decides the result, as in a lexicographic order over the
            // description's columns.
            if (ret != 0) {
                break;
            }
        }
        return ret;
    }

    /**
     * Nulls sort after non-nulls: (null, 3) gives 1, (3, null) gives -1 and (null, null) gives 0;
     * otherwise the natural order of T decides.
     */
    public static <T extends Comparable<T>> int checkCompareNull(T thisObject, T thatObject) {
        if (thisObject == null && thatObject == null) {
            return 0;
        } else if (thisObject == null) {
            return 1;
        } else if (thatObject == null) {
            return -1;
        } else {
            int ret = thisObject.compareTo(thatObject);
            return ret;
        }
    }

    /**
     * Same null ordering as above, with the comparator deciding between two non-null values, as
     * needed for byte arrays that lack a natural order.
     */
    public static <T> int checkCompareNull(T thisObject, T thatObject, Comparator<T> comparator) {
        if (thisObject == null && thatObject == null) {
            return 0;
        } else if (thisObject == null) {
            return 1;
        } else if (thatObject == null) {
            return -1;
        } else {
            return comparator.compare(thisObject, thatObject);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || !(obj instanceof ColumnValueSet)) {
            return false;
        }

        ColumnValueSet that = (ColumnValueSet) obj;
        // Map equality looks up each key case-insensitively and compares values with
        // ColumnValue.equals, so RAW and BLOB contents are compared byte by byte.
        if (!this.valueSet.equals(that.valueSet)) {
            return false;
        }
        return true;
    }

    /**
     * Compares bytes as unsigned values from 0 to 255 and a shorter prefix first, so {-1} sorts
     * after {1} and {1, 2} before {1, 2, 3}.
     */
    public static final Comparator<byte[]> RAW_BYTES_COMPARATOR = UnsignedBytes.lexicographicalComparator();

    @Override
    public int hashCode() {
        int hash = 31;
        for (Map.Entry<String, ColumnValue> v : valueSet.entrySet()) {
            // Keys are lowercased so that sets which are equal under case-insensitive keys get the
            // same hash; the sorted iteration order keeps this order-dependent sum consistent.
            hash = hash * 31 + v.getKey().toLowerCase().hashCode();
            hash = hash * 31 + (v.getValue() != null ? v.getValue().hashCode() : 0);
        }
        return hash;
    }

    @Override
    public String toString() {
        // Produces text such as {Column: a, Value: INT4:5; Column: b, Value: STRING:x}, with
        // columns in case-insensitive name order.
        StringBuilder str = new StringBuilder().append('{');
        boolean first = true;
        for (Map.Entry<String, ColumnValue> entry : valueSet.entrySet()) {
            if (!first) {
                str.append("; ");
            }
            first = false;
            str.append("Column: ").append(entry.getKey());
            str.append(", Value: ").append(entry.getValue());
        }
        str.append('}');
        return str.toString();
    }

    /**
     * Pairs a DataType with its Java value; Jackson writes the value and the type name as sibling
     * properties and reads them back through the private setters below.
     */
    public static class ColumnValue {

        @JsonIgnore
        private DataType type;
        private Object value;

        public <T> ColumnValue(DataType<T> type, T value) {
            this.type = type;
            this.value = value;
        }
        @JsonIgnore
        public DataType<?> getType() {
            return type;
        }

        @JsonGetter("value")
        public Object getValue() {
            return value;
        }

        //this function is for Json spec
        @JsonSetter("value")
        //Since we need to know the value type before we deserialize "value"
        //we use the "type" json field for it.
        @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXTERNAL_PROPERTY, property = "type")
        //supported subtypes
        @JsonSubTypes({
                // Each name is matched against the text of the type property to pick the Java
                // class; RAW and BLOB both read as byte[], and STRING and CLOB both read as
                // String.
                @JsonSubTypes.Type(name = "INT4", value = Integer.class),
                @JsonSubTypes.Type(name = "INT8", value = Long.class),
                @JsonSubTypes.Type(name = "STRING", value = String.class),
                @JsonSubTypes.Type(name = "RAW", value = byte[].class),
                @JsonSubTypes.Type(name = "NUMBER", value = BigDecimal.class),
                @JsonSubTypes.Type(name = "DOUBLE", value = Double.class),
                @JsonSubTypes.Type(name = "FLOAT", value = Float.class),
                @JsonSubTypes.Type(name = "TIMESTAMP", value = Timestamp.class),
                @JsonSubTypes.Type(name = "CLOB", value = String.class),
                @JsonSubTypes.Type(name = "BLOB", value = byte[].class)
        })

        //this is the actual setter where we set our values
        //the value should be the deserialized type already
        private void setDeserializedValue(Object value) {
            this.value = value;
        }

        @JsonGetter("type")
        //this is how we return the type object
        private String getSerializationTypeName() {
            // Writes the DataType's name, the same text that setDeserializedTypeByName resolves
            // back on read.
            return type.name();
        }

        @JsonSetter("type")
        //this is how we set the type object from the serialized string type
        private void setDeserializedTypeByName(String typeName) {
            // Resolves the serialized name back to a DataType through DataType.forName.
            this.type = DataType.forName(typeName).get();
        }

        //private constructor for Json
        private ColumnValue() { }


        @Override
        public int hashCode() {
            // A null value adds nothing beyond the type name's hash; byte arrays go through
            // Arrays.hashCode so that equal contents hash alike, matching equals.
            int hash = type.name().hashCode();
            if (getValue() != null) {
                if (!type.equals(DataType.RAW) && !type.equals(DataType.BLOB)) {
                    hash += 13 * getValue().hashCode();
                } else {
                    hash += 13 * Arrays.hashCode((byte[]) getValue());
                }
            }
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof ColumnValue)) {
                return false;
            }

            ColumnValue that = (ColumnValue) obj;
            // Types must match first, so a STRING and a CLOB holding the same text are unequal.
            if (!this.type.equals(that.type)) {
                return false;
            }
            if (!type.equals(DataType.RAW) && !type.equals(DataType.BLOB)) {
                return Objects.equals(this.value, that.value);
            } else {
                // Distinct RAW or BLOB arrays with equal contents, such as two separate {1, 2}
                // arrays, count as equal.
                return Arrays.equals((byte[])this.getValue(), (byte[])that.getValue());
            }
        }

        @Override
        public String toString() {
            // Gives text such as INT8:5.
            return type.name() + ":" + value;
        }

        /**
         * Guava function used by getValueMap to unwrap each ColumnValue into its raw object.
         */
        private static final com.google.common.base.Function<ColumnValue, Object> GET_VALUE =
                (cv) -> cv.value;

        /**
         * These factories build a single ColumnValue with no empty-to-null handling, so
         * newWithString("") keeps the empty string.
         */
        public static ColumnValue newWithDouble(double value) {
            return new ColumnValue(DataType.DOUBLE, value);
        }

        public static ColumnValue newWithFloat(float value) {
            return new ColumnValue(DataType.FLOAT, value);
        }

        public static ColumnValue newWithRaw(byte[] value) {
            return new ColumnValue(DataType.RAW, value);
        }

        public static ColumnValue newWithInteger(int value) {
            return new ColumnValue(DataType.INT4, value);
        }

        public static ColumnValue newWithLong(long value) {
            return new ColumnValue(DataType.INT8, value);
        }

        public static ColumnValue newWithNull(DataType<?> type) {
            return new ColumnValue(type, null);
        }

        public static ColumnValue newWithTimestamp(Timestamp value) {
            return new ColumnValue(DataType.TIMESTAMP, value);
        }

        public static ColumnValue newWithClob(String value) {
            return new ColumnValue(DataType.CLOB, value);
        }

        public static ColumnValue newWithBlob(byte[] value) {
            return new ColumnValue(DataType.BLOB, value);
        }

        public static ColumnValue newWithString(String value) {
            return new ColumnValue(DataType.STRING, value);
        }

    }

    /**
     * Folds a stream of sets into one: each incoming set is merged into a single container, and a
     * later set overwrites earlier values for the same column name, matched case-insensitively.
     */
    public static class ColumnValueSetCollector implements Collector<ColumnValueSet, ColumnValueSet, ColumnValueSet> {

        public static ColumnValueSetCollector toColumnValueSet() {
            return new ColumnValueSetCollector();
        }

        @Override
        public Supplier<ColumnValueSet> supplier() {
            // Each call gives a new empty container, so parallel segments never share state.
            return () -> new ColumnValueSet();
        }

        @Override
        public BiConsumer<ColumnValueSet, ColumnValueSet> accumulator() {
            // Mutates the container in place; the streamed sets themselves are only read.
            return (builder, cvs) -> {
                builder.withColumnValueSet(cvs);
            };
        }

        @Override
        public BinaryOperator<ColumnValueSet> combiner() {
            // Merges right into left and returns left, so on duplicate names right's values win.
            return (left, right) -> {
                left.withColumnValueSet(right);
                return left;
            };
        }

        @Override
        public Function<ColumnValueSet, ColumnValueSet> finisher() {
            return (cvs) -> cvs;
        }

        @Override
        public Set<Characteristics> characteristics() {
            // UNORDERED lets a parallel stream combine segments in any order, so which value
            // survives a duplicate column isn't fixed there.
            return EnumSet.of(Collector.Characteristics.UNORDERED);
        }
    }
}
