/*
 * Holds one immutable snapshot of a dataset seal operation: whether it completed and succeeded, a
 * failure reason, start and end times, and file and byte counters. Jackson reads JSON into it
 * through the nested Builder, not through the constructor. Each Builder setter stores a value and
 * records the property name. build() passes the values to the constructor and then copies those
 * names into the instance. The instance exposes that name set to the serialization filter named in
 * the annotation, and the set takes part in equals, hashCode and toString. So two snapshots with
 * equal values but different set names are not equal.
 */
package com.oracle.pic.rhino.client.xacp.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;

/**
 * Deserialization goes through Builder, so JSON properties reach an instance only by way of the
 * setters, which also record which properties appeared. The filter id ties serialization to
 * whatever filter is registered under that name.
 */
@JsonDeserialize(builder = DatasetSealStatus.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class DatasetSealStatus {
    /**
     * The two flags are Boolean objects, so each can be true, false or null, and null is kept as
     * given. Nothing here relates completed to success.
     */
    @JsonProperty("completed")
    private final Boolean completed;

    @JsonProperty("success")
    private final Boolean success;

    @JsonProperty("failureReason")
    private final String failureReason;

    /**
     * Both times are stored exactly as received. No check keeps the end at or after the start, and
     * either may be null.
     */
    @JsonProperty("startTimeInMs")
    private final Long startTimeInMs;

    @JsonProperty("endTimeInMs")
    private final Long endTimeInMs;

    /**
     * The four counters are stored unchanged. No rule ties a processed count to its matching
     * to-process count, so a processed value larger than its total is kept as is.
     */
    @JsonProperty("numFilesToProcess")
    private final Long numFilesToProcess;

    @JsonProperty("numFilesProcessed")
    private final Long numFilesProcessed;

    @JsonProperty("bytesToProcess")
    private final Long bytesToProcess;

    @JsonProperty("bytesProcessed")
    private final Long bytesProcessed;

    /**
     * Names of properties whose Builder setter was called. This set is filled only by build(); an
     * instance made directly with the constructor keeps it empty. It is excluded from JSON so it
     * never appears as a field.
     */
    @JsonIgnore
    private final java.util.Set<String> __explicitlySet__ = new java.util.HashSet<String>();

    /**
     * Each call returns a new Builder with all fields null and an empty name set, so builders
     * never share state.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * An empty prefix makes Jackson map each JSON property to the Builder method of the same name,
     * such as "success" to success(Boolean). Jackson then calls build() to get the instance.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("completed")
        private Boolean completed;

        /**
         * The name is recorded even when the argument is null. So completed(null) marks
         * "completed" as set, while never calling the setter leaves it unmarked, and the two
         * builds are then not equal.
         */
        public Builder completed(Boolean completed) {
            this.completed = completed;
            this.__explicitlySet__.add("completed");
            return this;
        }

        @JsonProperty("success")
        private Boolean success;

        public Builder success(Boolean success) {
            this.success = success;
            this.__explicitlySet__.add("success");
            return this;
        }

        @JsonProperty("failureReason")
        private String failureReason;

        public Builder failureReason(String failureReason) {
            this.failureReason = failureReason;
            this.__explicitlySet__.add("failureReason");
            return this;
        }

        @JsonProperty("startTimeInMs")
        private Long startTimeInMs;

        public Builder startTimeInMs(Long startTimeInMs) {
            this.startTimeInMs = startTimeInMs;
            this.__explicitlySet__.add("startTimeInMs");
            return this;
        }

        @JsonProperty("endTimeInMs")
        private Long endTimeInMs;

        public Builder endTimeInMs(Long endTimeInMs) {
            this.endTimeInMs = endTimeInMs;
            this.__explicitlySet__.add("endTimeInMs");
            return this;
        }

        @JsonProperty("numFilesToProcess")
        private Long numFilesToProcess;

        public Builder numFilesToProcess(Long numFilesToProcess) {
            this.numFilesToProcess = numFilesToProcess;
            this.__explicitlySet__.add("numFilesToProcess");
            return this;
        }

        @JsonProperty("numFilesProcessed")
        private Long numFilesProcessed;

        public Builder numFilesProcessed(Long numFilesProcessed) {
            this.numFilesProcessed = numFilesProcessed;
            this.__explicitlySet__.add("numFilesProcessed");
            return this;
        }

        @JsonProperty("bytesToProcess")
        private Long bytesToProcess;

        public Builder bytesToProcess(Long bytesToProcess) {
            this.bytesToProcess = bytesToProcess;
            this.__explicitlySet__.add("bytesToProcess");
            return this;
        }

        @JsonProperty("bytesProcessed")
        private Long bytesProcessed;

        public Builder bytesProcessed(Long bytesProcessed) {
            this.bytesProcessed = bytesProcessed;
            this.__explicitlySet__.add("bytesProcessed");
            return this;
        }

        /**
         * This set grows as setters are called and shrinks only in copy(). build() reads it but
         * does not clear it, so a Builder used again carries its earlier names into the next
         * instance.
         */
        @JsonIgnore
        private final java.util.Set<String> __explicitlySet__ = new java.util.HashSet<String>();

        /**
         * The constructor runs first and leaves the new instance's set empty; the Builder's names
         * are then added to it. For example, after success(true).failureReason(null), the
         * instance's set is {success, failureReason}.
         */
        public DatasetSealStatus build() {
            DatasetSealStatus __instance__ = new DatasetSealStatus(completed, success, failureReason, startTimeInMs, endTimeInMs, numFilesToProcess, numFilesProcessed, bytesToProcess, bytesProcessed);
            __instance__.__explicitlySet__.addAll(__explicitlySet__);
            return __instance__;
        }

        /**
         * JsonIgnore keeps Jackson from treating this single-argument method as a property named
         * "copy".
         */
        @JsonIgnore
        public Builder copy(DatasetSealStatus o) {
            // Every setter is called, so all nine names are briefly added to this builder, and
            // every field is overwritten with the value from o.
            Builder b = completed(o.getCompleted())
                          .success(o.getSuccess())
                          .failureReason(o.getFailureReason())
                          .startTimeInMs(o.getStartTimeInMs())
                          .endTimeInMs(o.getEndTimeInMs())
                          .numFilesToProcess(o.getNumFilesToProcess())
                          .numFilesProcessed(o.getNumFilesProcessed())
                          .bytesToProcess(o.getBytesToProcess())
                          .bytesProcessed(o.getBytesProcessed());
            // Cuts the names back to those o itself has set; any name this builder had recorded
            // earlier but o lacks is also removed. For example, if o's set is {completed}, only
            // "completed" stays, although all nine fields now hold o's values.
            b.__explicitlySet__.retainAll(o.__explicitlySet__);
            return b;
        }
    }

    /**
     * The order of these names matches the parameter order. The constructor only assigns fields
     * and never touches the name set.
     */
    @ConstructorProperties({"completed", "success", "failureReason", "startTimeInMs", "endTimeInMs", "numFilesToProcess", "numFilesProcessed", "bytesToProcess", "bytesProcessed"})
    public DatasetSealStatus(Boolean completed, Boolean success, String failureReason, Long startTimeInMs, Long endTimeInMs, Long numFilesToProcess, Long numFilesProcessed, Long bytesToProcess, Long bytesProcessed) {
        this.completed = completed;
        this.success = success;
        this.failureReason = failureReason;
        this.startTimeInMs = startTimeInMs;
        this.endTimeInMs = endTimeInMs;
        this.numFilesToProcess = numFilesToProcess;
        this.numFilesProcessed = numFilesProcessed;
        this.bytesToProcess = bytesToProcess;
        this.bytesProcessed = bytesProcessed;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public Long getStartTimeInMs() {
        return startTimeInMs;
    }

    public Long getEndTimeInMs() {
        return endTimeInMs;
    }

    public Long getNumFilesToProcess() {
        return numFilesToProcess;
    }

    public Long getNumFilesProcessed() {
        return numFilesProcessed;
    }

    public Long getBytesToProcess() {
        return bytesToProcess;
    }

    public Long getBytesProcessed() {
        return bytesProcessed;
    }

    /**
     * Returns the instance's own set rather than a copy, so a change made through it changes
     * equals, hashCode and toString for this instance.
     */
    public java.util.Set<String> get__explicitlySet__() {
        return __explicitlySet__;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) { return true; }
        if (!(o instanceof DatasetSealStatus)) {
            return false;
        }
        DatasetSealStatus other = (DatasetSealStatus) o;
        Object this$completed = this.getCompleted();
        Object other$completed = other.getCompleted();
        if (this$completed == null ? other$completed != null : !this$completed.equals(other$completed)) {
            return false;
        }
        Object this$success = this.getSuccess();
        Object other$success = other.getSuccess();
        if (this$success == null ? other$success != null : !this$success.equals(other$success)) {
            return false;
        }
        Object this$failureReason = this.getFailureReason();
        Object other$failureReason = other.getFailureReason();
        if (this$failureReason == null ? other$failureReason != null : !this$failureReason.equals(other$failureReason)) {
            return false;
        }
        Object this$startTimeInMs = this.getStartTimeInMs();
        Object other$startTimeInMs = other.getStartTimeInMs();
        if (this$startTimeInMs == null ? other$startTimeInMs != null : !this$startTimeInMs.equals(other$startTimeInMs)) {
            return false;
        }
        Object this$endTimeInMs = this.getEndTimeInMs();
        Object other$endTimeInMs = other.getEndTimeInMs();
        if (this$endTimeInMs == null ? other$endTimeInMs != null : !this$endTimeInMs.equals(other$endTimeInMs)) {
            return false;
        }
        Object this$numFilesToProcess = this.getNumFilesToProcess();
        Object other$numFilesToProcess = other.getNumFilesToProcess();
        if (this$numFilesToProcess == null ? other$numFilesToProcess != null : !this$numFilesToProcess.equals(other$numFilesToProcess)) {
            return false;
        }
        Object this$numFilesProcessed = this.getNumFilesProcessed();
        Object other$numFilesProcessed = other.getNumFilesProcessed();
        if (this$numFilesProcessed == null ? other$numFilesProcessed != null : !this$numFilesProcessed.equals(other$numFilesProcessed)) {
            return false;
        }
        Object this$bytesToProcess = this.getBytesToProcess();
        Object other$bytesToProcess = other.getBytesToProcess();
        if (this$bytesToProcess == null ? other$bytesToProcess != null : !this$bytesToProcess.equals(other$bytesToProcess)) {
            return false;
        }
        Object this$bytesProcessed = this.getBytesProcessed();
        Object other$bytesProcessed = other.getBytesProcessed();
        if (this$bytesProcessed == null ? other$bytesProcessed != null : !this$bytesProcessed.equals(other$bytesProcessed)) {
            return false;
        }
        // Values alone are not enough: an instance built with bytesProcessed(null) differs from
        // one that never set bytesProcessed, even though both return null from the getter.
        Object this$__explicitlySet__ = this.get__explicitlySet__();
        Object other$__explicitlySet__ = other.get__explicitlySet__();
        if (this$__explicitlySet__ == null ? other$__explicitlySet__ != null : !this$__explicitlySet__.equals(other$__explicitlySet__)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $completed = this.getCompleted();
        result = result * PRIME + ($completed == null ? 43 : $completed.hashCode());
        Object $success = this.getSuccess();
        result = result * PRIME + ($success == null ? 43 : $success.hashCode());
        Object $failureReason = this.getFailureReason();
        result = result * PRIME + ($failureReason == null ? 43 : $failureReason.hashCode());
        Object $startTimeInMs = this.getStartTimeInMs();
        result = result * PRIME + ($startTimeInMs == null ? 43 : $startTimeInMs.hashCode());
        Object $endTimeInMs = this.getEndTimeInMs();
        result = result * PRIME + ($endTimeInMs == null ? 43 : $endTimeInMs.hashCode());
        Object $numFilesToProcess = this.getNumFilesToProcess();
        result = result * PRIME + ($numFilesToProcess == null ? 43 : $numFilesToProcess.hashCode());
        Object $numFilesProcessed = this.getNumFilesProcessed();
        result = result * PRIME + ($numFilesProcessed == null ? 43 : $numFilesProcessed.hashCode());
        Object $bytesToProcess = this.getBytesToProcess();
        result = result * PRIME + ($bytesToProcess == null ? 43 : $bytesToProcess.hashCode());
        Object $bytesProcessed = this.getBytesProcessed();
        result = result * PRIME + ($bytesProcessed == null ? 43 : $bytesProcessed.hashCode());
        Object $__explicitlySet__ = this.get__explicitlySet__();
        result = result * PRIME + ($__explicitlySet__ == null ? 43 : $__explicitlySet__.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints every value and the name set in field order; a null value appears as the text
        // "null".
        return "DatasetSealStatus(completed=" + this.getCompleted() + ", success=" + this.getSuccess() + ", failureReason=" + this.getFailureReason() + ", startTimeInMs=" + this.getStartTimeInMs() + ", endTimeInMs=" + this.getEndTimeInMs() + ", numFilesToProcess=" + this.getNumFilesToProcess() + ", numFilesProcessed=" + this.getNumFilesProcessed() + ", bytesToProcess=" + this.getBytesToProcess() + ", bytesProcessed=" + this.getBytesProcessed() + ", __explicitlySet__=" + this.get__explicitlySet__() + ")";
    }
}
