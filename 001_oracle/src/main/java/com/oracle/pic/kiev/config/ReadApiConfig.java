/*
 * Describes how one API reads data: the algorithm for normal reads, a second algorithm for audit
 * reads, the percentage of reads to audit, and SQL hint tokens grouped by scan phase. Instances
 * come from the Lombok builder, which Jackson also uses, so the custom auditSamplePercent setter
 * checks the range for both parsed and hand-built configs. The package constructor's property
 * names let tools match constructor arguments to the four fields.
 */
package com.oracle.pic.kiev.config;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.base.Preconditions;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = ReadApiConfig.Builder.class)
@AllArgsConstructor(access = AccessLevel.PACKAGE,
        onConstructor_ = @ConstructorProperties({"algorithm", "auditAlgorithm", "auditSamplePercent", "scanHints"}))
public final class ReadApiConfig {

    private static final Logger log = LoggerFactory.getLogger(ReadApiConfig.class);

    public enum ReadAlgorithm {DEFAULT, CACHED_READ_WITH_SNAPSHOT, CACHED_READ_WITH_SECONDARY, SEGMENTED_QUERY_SCAN}

    public enum ScanHintType {START_SCAN, CONTINUE_SCAN}

    // Each constant carries fixed hint text that getSql returns for use in a query; the constant
    // name and that text are separate values.
    public enum HintTokens {

        FIRST_ROWS("FIRST_ROWS(1)"),
        START_SCAN_OPT("OPT_PARAM('_fix_control' '5922070:OFF')");

        private final String sql;
        HintTokens(String sql) { this.sql = sql;  }

        public String getSql() { return sql; }
    }

    /**
     * The data read algorithm
     */
    private final ReadAlgorithm algorithm;

    /**
     * The audit read algorithm
     */
    private final ReadAlgorithm auditAlgorithm;

    /**
     * The audit sample percentage for this API
     */
    private final Integer auditSamplePercent;

    /**
     * Scan Hints for the API. Contains a list of hints
     * identified by {@link ScanHintType}
     */
    private final Map<ScanHintType, List<HintTokens>> scanHints;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

        /**
         * Replaces the Lombok-generated setter so the range is checked when the value is set. Null
         * passes and leaves the value unset; 0 and 100 are accepted, while -1 or 101 throw
         * IllegalArgumentException.
         */
        public Builder auditSamplePercent(Integer auditSamplePercent) {
            Preconditions.checkArgument(auditSamplePercent == null
                    || (auditSamplePercent >= 0 && auditSamplePercent <= 100), "auditSamplePercent " +
                    "(%s) must be in range of [0, 100].", auditSamplePercent);
            this.auditSamplePercent = auditSamplePercent;
            return this;
        }
    }
}
