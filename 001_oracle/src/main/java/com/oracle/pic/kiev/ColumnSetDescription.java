/*
 * Describes a named, ordered set of columns, such as an index key or a group of value columns,
 * together with a uniqueness flag and an index ID that can be set later. Columns are held both in
 * a list that fixes their order and in a case-insensitive map for lookup by name, and both are
 * filled at construction. The Collection add, remove, bulk-change and clear methods all throw
 * UnsupportedOperationException. The covers methods test a ColumnValueSet against the column
 * order: an exact leading prefix, the whole set, the whole set plus the KievTxnID version column,
 * or every column in any order. mergeWith and the copy constructor build new descriptions instead
 * of changing this one.
 */
package com.oracle.pic.kiev;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A metadata object representing a key or a set of key-values.
 */
public class ColumnSetDescription implements Collection<ColumnDescription> {

    /**
     * Bounds on the trimmed set name, applied inclusively in the main constructor.
     */
    private static final Logger log = LoggerFactory.getLogger(ColumnSetDescription.class);
    static final int MAX_INDEX_IDENTIFIER_LENGTH = 26;
    static final int MIN_INDEX_IDENTIFIER_LENGTH = 2;

    private final boolean unique;
    /**
     * The list passed to the main constructor is stored as given; its order is the column order
     * that covers and equals rely on.
     */
    private final List<ColumnDescription> columns;
    /**
     * Keys ignore case, so two columns whose names differ only in case leave one map entry, the
     * later one, while the list keeps both.
     */
    private final Map<String, ColumnDescription> columnMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final String name;
    /**
     * Stays 0 until setIndexID is called; mergeWith and the copy constructor carry it over.
     */
    private long indexID;

    public ColumnSetDescription(boolean unique, String name, List<ColumnDescription> columns) {
        Preconditions.checkArgument(name != null, "Must supply an index name");
        String trimmedIndexName = name.trim();
        // A trimmed name of 26 characters passes and 27 fails; the messages quote the untrimmed
        // name.
        Preconditions.checkArgument(trimmedIndexName.length() <= MAX_INDEX_IDENTIFIER_LENGTH, "Index name " + name + " must not be more than " + MAX_INDEX_IDENTIFIER_LENGTH + " characters");
        Preconditions.checkArgument(trimmedIndexName.length() >= MIN_INDEX_IDENTIFIER_LENGTH, "Index name " + name + "  must be " + MIN_INDEX_IDENTIFIER_LENGTH + " characters or more");

        BucketDescription.validateIdentifier("columnSet", trimmedIndexName);

        this.name = trimmedIndexName;
        this.columns = Preconditions.checkNotNull(columns);
        this.unique = unique;

        for(ColumnDescription desc : columns) {
            columnMap.put(desc.getName(), desc);
        }
    }

    /**
     * Each column is copied through ColumnDescription's copy constructor, so the copies carry no
     * createDate. The name is taken as already checked rather than validated again.
     */
    public ColumnSetDescription(ColumnSetDescription other) {
        this.name = other.getName();
        this.unique = other.unique;
        this.indexID = other.indexID;

        this.columns = new LinkedList<>();

        for(ColumnDescription<?> desc : other.columns) {
            ColumnDescription<?> copiedDesc = new ColumnDescription<>(desc);
            this.columns.add(copiedDesc);
            this.columnMap.put(desc.getName(), copiedDesc);
        }
    }

    public String getName() {
        return this.name;
    }

    public boolean isUnique() {
        return this.unique;
    }

    /**
     * Unlike equals, this match is case-sensitive, so "hashrangeindex" does not count.
     */
    public boolean isHRK() {
        return name.equals(HASH_RANGE_INDEX_NAME);
    }

    /**
     * An empty set returns false, because the size check runs before get(0).
     */
    public boolean isKievTxnId() {
        return this.size() == 1 && this.get(0).getName().equalsIgnoreCase(ColumnDescription.KIEV_TXN_ID_COLUMN_NAME);
    }

    public long getIndexID() {
        return indexID;
    }

    public void setIndexID(long indexID) {
        this.indexID = indexID;
    }

    /**
     * For a set {A,B}, a key {A,B} gives true, while {A} gives false even though covers accepts
     * it.
     */
    public boolean coversExactly(ColumnValueSet cvs) {
        return cvs.size() == this.size() && this.covers(cvs);
    }

    public boolean covers(ColumnValueSet cvs) {
        // Counts the leading columns present in the key until the first absent one, and the result
        // is true only when that count equals the key's size. For a set {A,B,C}, a key {A,B} gives
        // true, {A,C} gives false because the count stops at 1, and an empty key gives true.
        int count = 0;
        for (ColumnDescription column : this.columns) {
            if (cvs.hasColumn(column.getName())) {
                count++;
            } else {
                // A key that is an exact prefix also stops here, so only mismatches are logged.
                if (cvs.size() != count) {
                    log.debug("covers = false: index {}, columns {}, missing {}", this.columns, cvs, column.getName());
                }
                break;
            }
        }
        return cvs.size() == count;
    }

    public boolean coversExactlyAndVersionColumn(ColumnValueSet cvs) {
        // make sure KievTxnID column is present, it must be
        boolean foundVersion = cvs.hasColumn(ColumnDescription.KIEV_TXN_ID_COLUMN_NAME);
        if (!foundVersion) {
            return false;
        }

        // Starts at 1 because the version column has already been found.
        int count = 1;
        for (ColumnDescription column : this.columns) {
            if (cvs.hasColumn(column.getName())) {
                count++;
            } else {
                if (cvs.size() != count) {
                    log.debug("coversAndVersionColumn = false: index {}, columns {}, missing {}", this.columns, cvs, column.getName());
                }
                break;
            }
        }
        // The second condition demands every column of the set and not just a prefix; for {A,B},
        // the key {A,B,KievTxnID} gives 3 == 3 and passes.
        return cvs.size() == count && cvs.size() == size() + 1;
    }

    /**
     * Returns true if the given key has every column of this set.  Extra columns in the key are allowed.
     */
    public boolean coversExclusive(ColumnValueSet cvs) {
        // Order does not matter here, and an empty set gives true for any key.
        for (ColumnDescription column : this.columns) {
            if (!cvs.hasColumn(column.getName())) {
                log.debug("coversExclusive = false: index {}, columns {}, missing {}", this.columns, cvs, column.getName());
                return false;
            }
        }
        return true;
    }

    public ColumnDescription get(int idx) {
        return this.columns.get(idx);
    }

    /**
     * The lookup ignores case and returns null for an unknown name.
     */
    public ColumnDescription get(String name) {
        return this.columnMap.get(name);
    }

    /**
     * The names come back sorted case-insensitively, not in column order, as a read-only view.
     */
    public Set<String> getColumnNames() {
        return Collections.unmodifiableSet(this.columnMap.keySet());
    }

    /**
     * Keeps this set's columns in order and appends those of the other set whose names are absent
     * here, ignoring case; {A,B} merged with {b,C} gives {A,B,C}. The result keeps this set's
     * name, uniqueness and index ID.
     */
    public ColumnSetDescription mergeWith(ColumnSetDescription another) {
        List<ColumnDescription> combined = new LinkedList<>(this);

        for(ColumnDescription cd : another) {
            if(!columnMap.containsKey(cd.getName())) {
                combined.add(cd);
            }
        }

        ColumnSetDescription newCsd = new ColumnSetDescription(unique, name, combined);

        newCsd.setIndexID(this.getIndexID());

        return newCsd;
    }

    @Override
    public boolean isEmpty() {
        return this.columns.isEmpty();
    }

    @Override
    public boolean contains(Object obj) {
        // Matching uses ColumnDescription.equals, so the name's case does not matter but the type,
        // length and nullability do.
        return this.columns.contains(obj);
    }

    @Override
    public int size() {
        return this.columns.size();
    }

    @Override
    public Iterator<ColumnDescription> iterator() {
        return this.columns.iterator();
    }

    @Override
    public void forEach(Consumer<? super ColumnDescription> action) {
        this.columns.forEach(action);
    }

    @Override
    public Object[] toArray() {
        return this.columns.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return this.columns.toArray(a);
    }

    @Override
    public boolean add(ColumnDescription columnDescription) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean remove(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return this.columns.containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends ColumnDescription> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }

    /**
     * Equal when columns, uniqueness and name (case-insensitive) match.
     */
    @Override
    public boolean equals(Object obj) {
        // Column order matters here, while the index ID is ignored.
        if(this == obj) {
            return true;
        } else if(obj != null && obj instanceof ColumnSetDescription) {
            ColumnSetDescription that = (ColumnSetDescription)obj;
            if(!this.columns.equals(that.columns)) {
                return false;
            } else if(this.unique != that.unique) {
                return false;
            } else {
                if(this.name != null ? !this.name.equalsIgnoreCase(that.name) : that.name != null) {
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Compares the columns, and the uniqueness too when matchUniqueness is set.
     */
    public boolean areColumnsMatching(ColumnSetDescription that, boolean matchUniqueness) {
        // The names and index IDs are ignored here, and the uniqueness flags are compared only
        // when matchUniqueness is set.
        if(this == that) {
            return true;
        } else if(that == null) {
            return false;
        } else {
            if(!this.columns.equals(that.columns)) {
                return false;
            } else {
                if (matchUniqueness && this.unique != that.unique) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // The uniqueness flag is left out, which still agrees with equals, since equal sets have
        // the same flag.
        int result = this.columns.hashCode();
        // the name is compared case-insensitively in equals
        result = 31 * result + (this.name != null?this.name.toUpperCase().hashCode():0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(this.columns.size() * (31) + this.name.length() + 15);
        // of form RangeTable with id 22 is NON-unique: {RangeKey, KievTransID, LastMod}
        builder.append(name).append(" with id ").append(this.indexID).append(" is ");
        builder.append(this.unique ? "UNIQUE" : "NON-unique");
        builder.append(": {");

        boolean first = true;
        for(ColumnDescription cd : columns) {
            if(!first) {
                builder.append(", ");
            }

            builder.append(cd.getName());

            first = false;
        }

        builder.append("}");
        return builder.toString();
    }

    /**
     * The HashIndex name
     */
    public static final String HASH_INDEX_NAME = "HashIndex";

    /**
     * The RangeColumns name
     */
    public static final String RANGE_COLUMNS_NAME = "RangeColumns";

    /**
     * The ValueColumns name
     */
    public static final String VALUE_COLUMNS_NAME = "ValueColumns";

    public static final String HASH_RANGE_INDEX_NAME = "HashRangeIndex";
}
