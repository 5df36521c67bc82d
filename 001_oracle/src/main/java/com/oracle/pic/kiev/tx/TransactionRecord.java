/*
 * Holds an immutable record of a committed transaction: its start ID, its commit ID and the keys
 * it touched, with records ordered by commit ID. Instances are made only through the nested
 * Builder, whose setters fill fields and whose key methods gather keys into a list. build() then
 * turns that list into an unmodifiable set, dropping duplicates and keeping first-seen order, and
 * hands it to the private constructor.
 */
package com.oracle.pic.kiev.tx;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import lombok.Value;

/**
 * Represents a committed transaction, ordered by its commit ID
 */
@Value
public class TransactionRecord implements Comparable<TransactionRecord> {
    private final long transactionStartID;
    private final long transactionCommitID;
    private final Set<TransactionKey> keys;

    @ConstructorProperties({"transactionStartID", "transactionCommitID", "keys"})
    private TransactionRecord(long transactionStartID, long transactionCommitID, Set<TransactionKey> keys) {
        this.transactionStartID = transactionStartID;
        this.transactionCommitID = transactionCommitID;
        this.keys = keys;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int compareTo(TransactionRecord that) {
        // Only the commit ID is compared, so two records with the same commit ID but different
        // start IDs or keys compare as 0.
        return Long.compare(this.transactionCommitID, that.transactionCommitID);
    }

    public static class Builder {

        private long transactionStartID;

        private long transactionCommitID;

        /**
         * Stays null until key or keys is first called; build treats null the same as an empty
         * list.
         */
        private ArrayList<TransactionKey> keys;

        Builder() {
        }

        public Builder transactionStartID(long transactionStartID) {
            this.transactionStartID = transactionStartID;
            return this;
        }

        public Builder transactionCommitID(long transactionCommitID) {
            this.transactionCommitID = transactionCommitID;
            return this;
        }

        public Builder key(TransactionKey key) {
            if (keys == null) {
                keys = new ArrayList<>();
            }
            keys.add(key);
            return this;
        }

        public Builder keys(Collection<? extends TransactionKey> keys) {
            if (this.keys == null) {
                this.keys = new ArrayList<>();
            }
            // A null collection makes addAll throw NullPointerException after the empty list has
            // been created.
            this.keys.addAll(keys);
            return this;
        }

        /**
         * Empties the list but keeps it allocated; build maps an empty list to the empty set just
         * as it does null.
         */
        public Builder clearKeys() {
            if (keys != null) {
                keys.clear();
            }
            return this;
        }

        public TransactionRecord build() {
            Set<TransactionKey> keys;
            switch (this.keys == null ? 0 : this.keys.size()) {
            case 0:
                keys = Collections.emptySet();
                break;
            case 1:
                // One key needs no deduplication, so it is wrapped in an immutable singleton set.
                keys = Collections.singleton(this.keys.get(0));
                break;
            default:
                // The capacity is about four thirds of the list size, for example 6 keys give 1 +
                // 6 + 1 = 8 and 2 keys give 3, while sizes of 2^30 or more use Integer.MAX_VALUE.
                keys = new LinkedHashSet<>(this.keys.size() < 0x40000000 ? 1 + this.keys.size() + (this.keys.size() - 3) / 3 : Integer.MAX_VALUE);
                keys.addAll(this.keys);
                keys = Collections.unmodifiableSet(keys);
            }
            return new TransactionRecord(transactionStartID, transactionCommitID, keys);
        }

        @Override
        public String toString() {
            // Prints the raw builder list, which may still hold duplicate keys that build would
            // drop.
            return "TransactionRecord.Builder(transactionStartID=" + transactionStartID + ", transactionCommitID="
                    + transactionCommitID + ", keys=" + keys + ")";
        }
    }
}
