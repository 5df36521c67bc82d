/*
 * Holds an immutable transactor setting made of an algorithm type, a leader-election flag and a
 * batch transactor configuration. The hand-written Builder.build rejects invalid combinations
 * before creating an instance, while the constructor itself does no checks. canTransitFrom decides
 * whether moving from a running configuration to this one is allowed by looking the pair up in a
 * fixed table of algorithm transitions. The transition check compares only algorithm types, while
 * Lombok-generated equals, hashCode and toString cover all three fields.
 */
package com.oracle.pic.kiev.db;

import static com.oracle.pic.kiev.db.OracleTransactorConfiguration.AlgorithmType.FAST_WITH_PARALLEL_COMMIT;
import static com.oracle.pic.kiev.db.OracleTransactorConfiguration.AlgorithmType.KAAS_BEGUN_WITH_READ_ONLY;
import static com.oracle.pic.kiev.db.OracleTransactorConfiguration.AlgorithmType.KAAS_DOUBLE_LOCK;
import static com.oracle.pic.kiev.db.OracleTransactorConfiguration.AlgorithmType.KAAS_FAST;
import static com.oracle.pic.kiev.db.OracleTransactorConfiguration.AlgorithmType.KAAS_NAMED_LOCK_ONLY;
import static com.oracle.pic.kiev.db.OracleTransactorConfiguration.AlgorithmType.KAAS_TABLE_LOCK_ONLY;
import static com.oracle.pic.kiev.db.OracleTransactorConfiguration.AlgorithmType.LIB_0_4;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimap;
import com.oracle.pic.kiev.db.transactor.fast.BatchTransactorConfig;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EqualsAndHashCode
@ToString
public class OracleTransactorConfiguration implements TransactorConfiguration {
    private static final Logger log = LoggerFactory.getLogger(OracleTransactorConfiguration.class);
    /**
     * Keys are the algorithm being left and values the algorithms it may move to. The KAAS types
     * form a chain, TABLE_LOCK, DOUBLE_LOCK, NAMED_LOCK, BEGUN_WITH_READ_ONLY, FAST,
     * FAST_WITH_PARALLEL_COMMIT, and each adjacent pair is allowed in both directions. A jump such
     * as TABLE_LOCK to FAST must go through every step in between, and LIB_0_4 has no entries at
     * all.
     */
    private static final Multimap<AlgorithmType, AlgorithmType> ALLOWED_TRANSIT_FROM_MAP = ImmutableSetMultimap.<AlgorithmType, AlgorithmType>builder()
            .put(KAAS_TABLE_LOCK_ONLY, KAAS_DOUBLE_LOCK)
            .put(KAAS_DOUBLE_LOCK, KAAS_NAMED_LOCK_ONLY)
            .put(KAAS_DOUBLE_LOCK, KAAS_TABLE_LOCK_ONLY)
            .put(KAAS_NAMED_LOCK_ONLY, KAAS_BEGUN_WITH_READ_ONLY)
            .put(KAAS_NAMED_LOCK_ONLY, KAAS_DOUBLE_LOCK)
            .put(KAAS_BEGUN_WITH_READ_ONLY, KAAS_FAST)
            .put(KAAS_BEGUN_WITH_READ_ONLY, KAAS_NAMED_LOCK_ONLY)
            .put(KAAS_FAST, KAAS_BEGUN_WITH_READ_ONLY)
            .put(KAAS_FAST, FAST_WITH_PARALLEL_COMMIT)
            .put(FAST_WITH_PARALLEL_COMMIT, KAAS_FAST).build();

    @Getter
    private final AlgorithmType algorithmType;

    @Getter
    private final boolean useLeaderElection;

    @Getter
    private final BatchTransactorConfig fastTransactorConfig;

    /**
     * For example, moving from KAAS_FAST to FAST_WITH_PARALLEL_COMMIT returns true, while moving
     * from KAAS_DOUBLE_LOCK to KAAS_FAST returns false and logs an error.
     */
    public boolean canTransitFrom(TransactorConfiguration configuration) {
        if (!(configuration instanceof OracleTransactorConfiguration)) {
            log.error("Configuration is {} instead of {}.", configuration.getClass(), OracleTransactorConfiguration.class);
            return false;
        }
        OracleTransactorConfiguration from = (OracleTransactorConfiguration) configuration;

        // return true if the configuration is same.
        if (from.getAlgorithmType().equals(algorithmType)) return true;

        // otherwise, the algorithm must be allowed to transit.
        if (!ALLOWED_TRANSIT_FROM_MAP.containsEntry(from.getAlgorithmType(), getAlgorithmType())) {
            log.error("Transition from {} to {} is not allowed.", from.getAlgorithmType(), getAlgorithmType());
            return false;
        }
        return true;
    }

    /**
     * Lombok's builder calls this constructor, and ConstructorProperties gives bean-aware
     * deserializers the property names in parameter order; code that calls the constructor
     * directly bypasses the checks in Builder.build.
     */
    @lombok.Builder(builderClassName = "Builder")
    @ConstructorProperties({"algorithmType", "useLeaderElection", "fastTransactorConfig"})
    public OracleTransactorConfiguration(
            AlgorithmType algorithmType,
            boolean useLeaderElection,
            BatchTransactorConfig fastTransactorConfig) {
        this.algorithmType = algorithmType;
        this.useLeaderElection = useLeaderElection;
        this.fastTransactorConfig = fastTransactorConfig;
    }

    @AllArgsConstructor
    public enum AlgorithmType {
        LIB_0_4("0_4_Lib"),
        KAAS_TABLE_LOCK_ONLY("Kaas_TableLock"),
        KAAS_DOUBLE_LOCK("Kaas_DoubleLock"),
        KAAS_NAMED_LOCK_ONLY("Kaas_NamedLock"),
        KAAS_BEGUN_WITH_READ_ONLY("Kaas_BegunWithReadOnly"),
        KAAS_FAST("Kaas_Fast"),
        FAST_WITH_PARALLEL_COMMIT("Fast_With_Parallel_Commit");

        @Getter
        private final String type;
    }

    /**
     * Lombok fills this class with the builder fields and setters, and because build is written
     * here, Lombok uses this version instead of generating its own.
     */
    public static class Builder {
        // Validates the combination of settings before creating the configuration.
        public OracleTransactorConfiguration build() {
            Preconditions.checkArgument(algorithmType != null, "algorithmType must not be null");

            // Together with the next check, this makes useLeaderElection fully determined by the
            // type: false for LIB_0_4 and true for every other algorithm.
            if (algorithmType.equals(LIB_0_4) && useLeaderElection) {
                throw new IllegalArgumentException("Leader election must not be true when running in " + LIB_0_4 + " mode");
            }

            if (!algorithmType.equals(LIB_0_4) && !useLeaderElection) {
                throw new IllegalArgumentException("Lead election must be true when running in " + algorithmType + "mode");
            }

            // Only KAAS_FAST is checked for a non-null fastTransactorConfig; every other type,
            // including FAST_WITH_PARALLEL_COMMIT, accepts null here.
            if (algorithmType.equals(KAAS_FAST) && null == fastTransactorConfig) {
                throw new IllegalArgumentException("Fast configuration must be supplied for KAAS_FAST.");
            }

            return new OracleTransactorConfiguration(algorithmType, useLeaderElection, fastTransactorConfig);
        }
    }
}
