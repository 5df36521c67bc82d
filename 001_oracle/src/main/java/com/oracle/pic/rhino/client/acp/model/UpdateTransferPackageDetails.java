/*
 * Holds the three values of a transfer package update (a lifecycle state and two strings) and
 * records which of them a caller set on purpose. Jackson reads JSON into it through the nested
 * Builder, and each Builder setter adds its property name to a set. build() copies that set onto
 * the new instance, so the record travels with the values. Serialization goes through a named
 * property filter, and equals and hashCode compare the recorded names as well as the values.
 */
package com.oracle.pic.rhino.client.acp.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Jackson deserializes through Builder and finishes with build(). The filter id means the
 * ObjectMapper writing this class needs a filter provider that knows "explicitlySetFilter", or
 * Jackson fails when it resolves the filter.
 */
@JsonDeserialize(
        builder = UpdateTransferPackageDetails.Builder.class
)
@JsonFilter("explicitlySetFilter")
public final class UpdateTransferPackageDetails {
    /**
     * Each value field is final and set only by the constructor. Its JSON name is also the string
     * a Builder setter records in __explicitlySet__.
     */
    @JsonProperty("lifecycleState")
    private final LifecycleState lifecycleState;
    @JsonProperty("workflowId")
    private final String workflowId;
    @JsonProperty("testFlag")
    private final String testFlag;

    @ConstructorProperties({"lifecycleState", "workflowId", "testFlag"})
    public UpdateTransferPackageDetails(final LifecycleState lifecycleState, final String workflowId,
                                        final String testFlag) {
        this.lifecycleState = lifecycleState;
        this.workflowId = workflowId;
        this.testFlag = testFlag;
    }

    /**
     * The constant names differ from their wire strings. For example, CancelledReturned is written
     * and read as "CANCELLED_RETURNED", never as its Java name.
     */
    public static enum LifecycleState {
        Received("RECEIVED"),
        Processing("PROCESSING"),
        Processed("PROCESSED"),
        Returned("RETURNED"),

        CancelledReturned("CANCELLED_RETURNED");

        private final String value;

        /**
         * The static block fills this lookup by wire string once all constants exist. The block
         * must stay below this initializer: statics run in text order, so an earlier block would
         * call put on a null map.
         */
        private static Map<String, LifecycleState> map = new HashMap<>();

        private LifecycleState(final String value) {
            this.value = value;
        }

        static {
            for (LifecycleState v : LifecycleState.values()) {
                map.put(v.getValue(), v);
            }
        }

        /**
         * Jackson writes the enum as this string. For example, Processed serializes as
         * "PROCESSED".
         */
        @JsonValue
        public String getValue() {
            return value;
        }

        @JsonCreator
        public static LifecycleState create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new RuntimeException("Invalid LifecycleState: " + key);
        }
    }

    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        /**
         * Names of the properties whose setter this builder has called, even when it was called
         * with null.
         */
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet();

        /**
         * The instance's own set starts empty from its field initializer and then takes every name
         * recorded here. An object made with the public constructor therefore has an empty set.
         */
        public UpdateTransferPackageDetails build() {
            UpdateTransferPackageDetails __instance__ = new UpdateTransferPackageDetails(this.lifecycleState, this.workflowId, this.testFlag);
            __instance__.__explicitlySet__.addAll(this.__explicitlySet__);
            return __instance__;
        }

        @JsonIgnore
        public Builder copy(UpdateTransferPackageDetails o) {
            Builder copiedBuilder = this.lifecycleState(o.getLifecycleState()).workflowId(o.getWorkflowId()).testFlag(o.getTestFlag());
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
            return copiedBuilder;
        }

        @JsonProperty("lifecycleState")
        private LifecycleState lifecycleState;
        @JsonProperty("workflowId")
        private String workflowId;
        @JsonProperty("testFlag")
        private String testFlag;

        /**
         * Recording happens even for null, so builder().lifecycleState(null) differs from never
         * calling the setter.
         */
        public Builder lifecycleState(LifecycleState lifecycleState) {
            this.lifecycleState = lifecycleState;
            this.__explicitlySet__.add("lifecycleState");
            return this;
        }

        public Builder workflowId(String workflowId) {
            this.workflowId = workflowId;
            this.__explicitlySet__.add("workflowId");
            return this;
        }

        public Builder testFlag(String testFlag) {
            this.testFlag = testFlag;
            this.__explicitlySet__.add("testFlag");
            return this;
        }
    }

    /**
     * Filled only by Builder.build(). It is used by equals, hashCode and toString.
     */
    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet();

    public static Builder builder() {
        return new Builder();
    }

    public LifecycleState getLifecycleState() {
        return this.lifecycleState;
    }

    public String getWorkflowId() {
        return this.workflowId;
    }

    public String getTestFlag() {
        return this.testFlag;
    }

    /**
     * Returns the set itself rather than a copy. A caller that changes it changes this object's
     * equality and hash code.
     */
    public Set<String> get__explicitlySet__() {
        return this.__explicitlySet__;
    }

    /**
     * Compares the three values and then the recorded names, so equal values are not enough.
     * builder().workflowId(null).build() has set {"workflowId"}, builder().build() has {}, and the
     * two are unequal.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof UpdateTransferPackageDetails)) {
            return false;
        } else {
            UpdateTransferPackageDetails other = (UpdateTransferPackageDetails)o;
            Object this$lifecycleState = this.getLifecycleState();
            Object other$lifecycleState = other.getLifecycleState();
            if (this$lifecycleState == null) {
                if (other$lifecycleState != null) {
                    return false;
                }
            } else if (!this$lifecycleState.equals(other$lifecycleState)) {
                return false;
            }

            Object this$workflowId = this.getWorkflowId();
            Object other$workflowId = other.getWorkflowId();
            if (this$workflowId == null) {
                if (other$workflowId != null) {
                    return false;
                }
            } else if (!this$workflowId.equals(other$workflowId)) {
                return false;
            }

            Object this$testFlag = this.getTestFlag();
            Object other$testFlag = other.getTestFlag();
            if (this$testFlag == null) {
                if (other$testFlag != null) {
                    return false;
                }
            } else if (!this$testFlag.equals(other$testFlag)) {
                return false;
            }

            Object this$__explicitlySet__ = this.get__explicitlySet__();
            Object other$__explicitlySet__ = other.get__explicitlySet__();
            if (this$__explicitlySet__ == null) {
                if (other$__explicitlySet__ != null) {
                    return false;
                }
            } else if (!this$__explicitlySet__.equals(other$__explicitlySet__)) {
                return false;
            }

            return true;
        }
    }

    /**
     * Each step multiplies by 59 and adds the field's hash, or 43 for null. With all values null
     * and an empty set: 1·59+43=102, 102·59+43=6061, 6061·59+43=357642, then 357642·59+0=21100878.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $lifecycleState = this.getLifecycleState();
        result = result * 59 + ($lifecycleState == null ? 43 : $lifecycleState.hashCode());
        Object $workflowId = this.getWorkflowId();
        result = result * 59 + ($workflowId == null ? 43 : $workflowId.hashCode());
        Object $testFlag = this.getTestFlag();
        result = result * 59 + ($testFlag == null ? 43 : $testFlag.hashCode());
        Object $__explicitlySet__ = this.get__explicitlySet__();
        result = result * 59 + ($__explicitlySet__ == null ? 43 : $__explicitlySet__.hashCode());
        return result;
    }

    /**
     * Also prints the recorded property names, which helps tell null that was set apart from null
     * that was never set.
     */
    public String toString() {
        return "UpdateTransferPackageDetails(lifecycleState=" + this.getLifecycleState() + ", workflowId=" + this.getWorkflowId() + ", testFlag=" + this.getTestFlag() + ", __explicitlySet__=" + this.get__explicitlySet__() + ")";
    }
}
