/*
 * Pairs the last committed transactor id with a required TransactorDO. Instances come from the
 * Builder or the package-private constructor. The constructor rejects a null transactor, so
 * build() throws unless transactor(...) was set. Equality, hashing and toString all use both
 * fields.
 */
package com.oracle.pic.kiev.db;

import java.beans.ConstructorProperties;

/**
 * Simple immutable holder of the last committed transactor id together with a transactor.
 */
public final class LeadTransactorDO {
    private final long lastCommittedTransactorId;
    private final TransactorDO transactor;

    /**
     * Names the constructor parameters for bean and mapping tools that build objects by property
     * name.
     */
    @ConstructorProperties({"lastCommittedTransactorId", "transactor"})
    LeadTransactorDO(long lastCommittedTransactorId, TransactorDO transactor) {
        // The explicit check makes a missing transactor fail here, at construction, rather than
        // later on use.
        if (transactor == null) {
            throw new NullPointerException("transactor");
        }
        this.lastCommittedTransactorId = lastCommittedTransactorId;
        this.transactor = transactor;
    }

    public static Builder builder() {
        return new Builder();
    }

    public long getLastCommittedTransactorId() {
        return lastCommittedTransactorId;
    }

    public TransactorDO getTransactor() {
        return transactor;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof LeadTransactorDO)) {
            return false;
        }
        LeadTransactorDO other = (LeadTransactorDO) o;
        if (getLastCommittedTransactorId() != other.getLastCommittedTransactorId()) {
            return false;
        }
        Object thisTransactor = getTransactor();
        Object otherTransactor = other.getTransactor();
        if (thisTransactor == null ? otherTransactor != null : !thisTransactor.equals(otherTransactor)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        long lastCommitted = getLastCommittedTransactorId();
        // XORs the id's high and low 32-bit halves into one int; id 1L<<32 gives 1, so result
        // becomes 59 + 1 = 60 before the transactor's hash is folded in.
        result = result * 59 + (int) (lastCommitted >>> 32 ^ lastCommitted);
        Object transactorValue = getTransactor();
        result = result * 59 + (transactorValue == null ? 43 : transactorValue.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "LeadTransactorDO(lastCommittedTransactorId=" + getLastCommittedTransactorId() + ", transactor="
                + getTransactor() + ")";
    }

    public static class Builder {
        /**
         * The builder's fields start as 0 and null, so an unset id builds as 0.
         */
        private long lastCommittedTransactorId;
        private TransactorDO transactor;

        Builder() {
        }

        public Builder lastCommittedTransactorId(long lastCommittedTransactorId) {
            this.lastCommittedTransactorId = lastCommittedTransactorId;
            return this;
        }

        public Builder transactor(TransactorDO transactor) {
            this.transactor = transactor;
            return this;
        }

        public LeadTransactorDO build() {
            return new LeadTransactorDO(lastCommittedTransactorId, transactor);
        }

        @Override
        public String toString() {
            return "LeadTransactorDO.Builder(lastCommittedTransactorId=" + lastCommittedTransactorId + ", transactor="
                    + transactor + ")";
        }
    }
}
