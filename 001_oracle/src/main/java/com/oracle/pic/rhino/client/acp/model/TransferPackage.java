/*
 * Holds one transfer package record as an immutable value with fourteen JSON-mapped properties. It
 * also has a Builder that assembles it and a LifecycleState enum that maps state strings to
 * constants. Data enters through the Builder, either by chained setter calls or by Jackson
 * deserialization, which the class annotation routes to the Builder. Each setter also records its
 * property name, and build() hands the values to the constructor and then copies those recorded
 * names into the new instance. The recorded names take part in equals, hashCode and toString, so
 * two objects with identical values but different recorded names are not equal.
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
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Jackson reads this type only through the nested Builder, so a property reaches an instance only
 * if the Builder accepts it. Writing is tied to a filter id, explicitlySetFilter, that Jackson
 * looks up in the mapper's filter provider when it serializes.
 */
@JsonDeserialize(
    builder = TransferPackage.Builder.class
)
@JsonFilter("explicitlySetFilter")
public final class TransferPackage {
    @JsonProperty("transferPackageLabel")
    private final String transferPackageLabel;

    @JsonProperty("attachedTransferJobLabel")
    private final String attachedTransferJobLabel;

    @JsonProperty("attachedTransferJobOcid")
    private final String attachedTransferJobOcid;

    @JsonProperty("tenantId")
    private final String tenantId;

    @JsonProperty("compartmentId")
    private final String compartmentId;

    @JsonProperty("bucketName")
    private final String bucketName;

    /**
     * May hold UnknownEnumValue when the incoming JSON carried a state string that
     * LifecycleState.create did not recognize, and null when the property was never set.
     */
    @JsonProperty("lifecycleState")
    private final TransferPackage.LifecycleState lifecycleState;

    @JsonProperty("receivedTime")
    private final Date receivedTime;

    @JsonProperty("workflowId")
    private final String workflowId;

    @JsonProperty("testFlag")
    private final String testFlag;

    @JsonProperty("originalPackageDeliveryTrackingNumber")
    private final String originalPackageDeliveryTrackingNumber;

    @JsonProperty("returnPackageDeliveryTrackingNumber")
    private final String returnPackageDeliveryTrackingNumber;

    @JsonProperty("packageDeliveryVendor")
    private final String packageDeliveryVendor;

    /**
     * The constructor stores the list reference exactly as given, and the getter returns that same
     * reference, so no copy is made on either side.
     */
    @JsonProperty("attachedTransferDevices")
    private final List<String> attachedTransferDevices;

    // Names of the properties that were explicitly set through the builder.
    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet();

    /**
     * Starts a fresh Builder with nothing recorded as explicitly set; this is the usual entry
     * point instead of the fourteen-argument constructor.
     */
    public static TransferPackage.Builder builder() {
        return new TransferPackage.Builder();
    }

    /**
     * Assigns the fields only and leaves the explicitly-set name set empty. Only Builder.build()
     * fills that set, so an object made here compares unequal to a built object with the same
     * values whose set is non-empty. The ConstructorProperties list gives the parameter names in
     * argument order; it must stay aligned with the parameter list if either changes.
     */
    @ConstructorProperties({"transferPackageLabel", "attachedTransferJobLabel", "attachedTransferJobOcid", "tenantId", "compartmentId", "bucketName", "lifecycleState", "receivedTime", "workflowId", "testFlag", "originalPackageDeliveryTrackingNumber", "returnPackageDeliveryTrackingNumber", "packageDeliveryVendor", "attachedTransferDevices"})
    public TransferPackage(String transferPackageLabel, String attachedTransferJobLabel, String attachedTransferJobOcid, String tenantId, String compartmentId, String bucketName, TransferPackage.LifecycleState lifecycleState, Date receivedTime, String workflowId, String testFlag, String originalPackageDeliveryTrackingNumber, String returnPackageDeliveryTrackingNumber, String packageDeliveryVendor, List<String> attachedTransferDevices) {
        this.transferPackageLabel = transferPackageLabel;
        this.attachedTransferJobLabel = attachedTransferJobLabel;
        this.attachedTransferJobOcid = attachedTransferJobOcid;
        this.tenantId = tenantId;
        this.compartmentId = compartmentId;
        this.bucketName = bucketName;
        this.lifecycleState = lifecycleState;
        this.receivedTime = receivedTime;
        this.workflowId = workflowId;
        this.testFlag = testFlag;
        this.originalPackageDeliveryTrackingNumber = originalPackageDeliveryTrackingNumber;
        this.returnPackageDeliveryTrackingNumber = returnPackageDeliveryTrackingNumber;
        this.packageDeliveryVendor = packageDeliveryVendor;
        // The list is kept by reference, so changes the caller later makes to it show through
        // getAttachedTransferDevices and affect equals and hashCode.
        this.attachedTransferDevices = attachedTransferDevices;
    }

    public String getTransferPackageLabel() {
        return this.transferPackageLabel;
    }

    public String getAttachedTransferJobLabel() {
        return this.attachedTransferJobLabel;
    }

    public String getAttachedTransferJobOcid() {
        return this.attachedTransferJobOcid;
    }

    public String getTenantId() {
        return this.tenantId;
    }

    public String getCompartmentId() {
        return this.compartmentId;
    }

    public String getBucketName() {
        return this.bucketName;
    }

    public TransferPackage.LifecycleState getLifecycleState() {
        return this.lifecycleState;
    }

    public Date getReceivedTime() {
        return this.receivedTime;
    }

    public String getWorkflowId() {
        return this.workflowId;
    }

    public String getTestFlag() {
        return this.testFlag;
    }

    public String getOriginalPackageDeliveryTrackingNumber() {
        return this.originalPackageDeliveryTrackingNumber;
    }

    public String getReturnPackageDeliveryTrackingNumber() {
        return this.returnPackageDeliveryTrackingNumber;
    }

    public String getPackageDeliveryVendor() {
        return this.packageDeliveryVendor;
    }

    public List<String> getAttachedTransferDevices() {
        return this.attachedTransferDevices;
    }

    /**
     * Returns the instance's own set rather than a copy, so anything added or removed through it
     * changes what equals, hashCode and toString report for this object.
     */
    public Set<String> get__explicitlySet__() {
        return this.__explicitlySet__;
    }

    /**
     * Compares the fourteen properties in declaration order and then the explicitly-set names,
     * returning false at the first mismatch. Two nulls count as equal, and a null never equals a
     * non-null. The instanceof test also admits no subclass, because the class is final.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof TransferPackage)) {
            return false;
        } else {
            TransferPackage other = (TransferPackage)o;
            Object this$transferPackageLabel = this.getTransferPackageLabel();
            Object other$transferPackageLabel = other.getTransferPackageLabel();
            if (this$transferPackageLabel == null) {
                if (other$transferPackageLabel != null) {
                    return false;
                }
            } else if (!this$transferPackageLabel.equals(other$transferPackageLabel)) {
                return false;
            }

            // The labeled blocks behave the same as the plain if/else checks around them: leaving
            // the block by break means the pair matched, and falling through to the return means
            // it did not.
            checkAttachedTransferJobLabel: {
                Object this$attachedTransferJobLabel = this.getAttachedTransferJobLabel();
                Object other$attachedTransferJobLabel = other.getAttachedTransferJobLabel();
                if (this$attachedTransferJobLabel == null) {
                    if (other$attachedTransferJobLabel == null) {
                        break checkAttachedTransferJobLabel;
                    }
                } else if (this$attachedTransferJobLabel.equals(other$attachedTransferJobLabel)) {
                    break checkAttachedTransferJobLabel;
                }

                return false;
            }

            Object this$attachedTransferJobOcid = this.getAttachedTransferJobOcid();
            Object other$attachedTransferJobOcid = other.getAttachedTransferJobOcid();
            if (this$attachedTransferJobOcid == null) {
                if (other$attachedTransferJobOcid != null) {
                    return false;
                }
            } else if (!this$attachedTransferJobOcid.equals(other$attachedTransferJobOcid)) {
                return false;
            }

            checkTenantId: {
                Object this$tenantId = this.getTenantId();
                Object other$tenantId = other.getTenantId();
                if (this$tenantId == null) {
                    if (other$tenantId == null) {
                        break checkTenantId;
                    }
                } else if (this$tenantId.equals(other$tenantId)) {
                    break checkTenantId;
                }

                return false;
            }

            Object this$compartmentId = this.getCompartmentId();
            Object other$compartmentId = other.getCompartmentId();
            if (this$compartmentId == null) {
                if (other$compartmentId != null) {
                    return false;
                }
            } else if (!this$compartmentId.equals(other$compartmentId)) {
                return false;
            }

            checkBucketName: {
                Object this$bucketName = this.getBucketName();
                Object other$bucketName = other.getBucketName();
                if (this$bucketName == null) {
                    if (other$bucketName == null) {
                        break checkBucketName;
                    }
                } else if (this$bucketName.equals(other$bucketName)) {
                    break checkBucketName;
                }

                return false;
            }

            checkLifecycleState: {
                Object this$lifecycleState = this.getLifecycleState();
                Object other$lifecycleState = other.getLifecycleState();
                if (this$lifecycleState == null) {
                    if (other$lifecycleState == null) {
                        break checkLifecycleState;
                    }
                } else if (this$lifecycleState.equals(other$lifecycleState)) {
                    break checkLifecycleState;
                }

                return false;
            }

            // Date equality compares the millisecond instant, so two Date objects built separately
            // for the same moment match here.
            checkReceivedTime: {
                Object this$receivedTime = this.getReceivedTime();
                Object other$receivedTime = other.getReceivedTime();
                if (this$receivedTime == null) {
                    if (other$receivedTime == null) {
                        break checkReceivedTime;
                    }
                } else if (this$receivedTime.equals(other$receivedTime)) {
                    break checkReceivedTime;
                }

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

            checkTestFlag: {
                Object this$testFlag = this.getTestFlag();
                Object other$testFlag = other.getTestFlag();
                if (this$testFlag == null) {
                    if (other$testFlag == null) {
                        break checkTestFlag;
                    }
                } else if (this$testFlag.equals(other$testFlag)) {
                    break checkTestFlag;
                }

                return false;
            }

            checkOriginalPackageDeliveryTrackingNumber: {
                Object this$originalPackageDeliveryTrackingNumber = this.getOriginalPackageDeliveryTrackingNumber();
                Object other$originalPackageDeliveryTrackingNumber = other.getOriginalPackageDeliveryTrackingNumber();
                if (this$originalPackageDeliveryTrackingNumber == null) {
                    if (other$originalPackageDeliveryTrackingNumber == null) {
                        break checkOriginalPackageDeliveryTrackingNumber;
                    }
                } else if (this$originalPackageDeliveryTrackingNumber.equals(other$originalPackageDeliveryTrackingNumber)) {
                    break checkOriginalPackageDeliveryTrackingNumber;
                }

                return false;
            }

            Object this$returnPackageDeliveryTrackingNumber = this.getReturnPackageDeliveryTrackingNumber();
            Object other$returnPackageDeliveryTrackingNumber = other.getReturnPackageDeliveryTrackingNumber();
            if (this$returnPackageDeliveryTrackingNumber == null) {
                if (other$returnPackageDeliveryTrackingNumber != null) {
                    return false;
                }
            } else if (!this$returnPackageDeliveryTrackingNumber.equals(other$returnPackageDeliveryTrackingNumber)) {
                return false;
            }

            checkPackageDeliveryVendor: {
                Object this$packageDeliveryVendor = this.getPackageDeliveryVendor();
                Object other$packageDeliveryVendor = other.getPackageDeliveryVendor();
                if (this$packageDeliveryVendor == null) {
                    if (other$packageDeliveryVendor == null) {
                        break checkPackageDeliveryVendor;
                    }
                } else if (this$packageDeliveryVendor.equals(other$packageDeliveryVendor)) {
                    break checkPackageDeliveryVendor;
                }

                return false;
            }

            // List equality is element by element in order, so the same device strings in a
            // different order make the objects unequal.
            Object this$attachedTransferDevices = this.getAttachedTransferDevices();
            Object other$attachedTransferDevices = other.getAttachedTransferDevices();
            if (this$attachedTransferDevices == null) {
                if (other$attachedTransferDevices != null) {
                    return false;
                }
            } else if (!this$attachedTransferDevices.equals(other$attachedTransferDevices)) {
                return false;
            }

            // Because the recorded names are compared too, an object whose tenantId was set to
            // null through the builder differs from one where tenantId was never set, even though
            // both getters return null.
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
     * Folds each property into an int in the same order equals uses, so equal objects always hash
     * equally. Each step multiplies the running value by 59 and adds the field's hash, or 43 for
     * null. Overflow simply wraps in int arithmetic.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $transferPackageLabel = this.getTransferPackageLabel();
        // Worked start: with a null label the value becomes 1 * 59 + 43 = 102, and a null job
        // label next makes it 102 * 59 + 43 = 6061.
        result = result * 59 + ($transferPackageLabel == null ? 43 : $transferPackageLabel.hashCode());
        Object $attachedTransferJobLabel = this.getAttachedTransferJobLabel();
        result = result * 59 + ($attachedTransferJobLabel == null ? 43 : $attachedTransferJobLabel.hashCode());
        Object $attachedTransferJobOcid = this.getAttachedTransferJobOcid();
        result = result * 59 + ($attachedTransferJobOcid == null ? 43 : $attachedTransferJobOcid.hashCode());
        Object $tenantId = this.getTenantId();
        result = result * 59 + ($tenantId == null ? 43 : $tenantId.hashCode());
        Object $compartmentId = this.getCompartmentId();
        result = result * 59 + ($compartmentId == null ? 43 : $compartmentId.hashCode());
        Object $bucketName = this.getBucketName();
        result = result * 59 + ($bucketName == null ? 43 : $bucketName.hashCode());
        Object $lifecycleState = this.getLifecycleState();
        result = result * 59 + ($lifecycleState == null ? 43 : $lifecycleState.hashCode());
        Object $receivedTime = this.getReceivedTime();
        result = result * 59 + ($receivedTime == null ? 43 : $receivedTime.hashCode());
        Object $workflowId = this.getWorkflowId();
        result = result * 59 + ($workflowId == null ? 43 : $workflowId.hashCode());
        Object $testFlag = this.getTestFlag();
        result = result * 59 + ($testFlag == null ? 43 : $testFlag.hashCode());
        Object $originalPackageDeliveryTrackingNumber = this.getOriginalPackageDeliveryTrackingNumber();
        result = result * 59 + ($originalPackageDeliveryTrackingNumber == null ? 43 : $originalPackageDeliveryTrackingNumber.hashCode());
        Object $returnPackageDeliveryTrackingNumber = this.getReturnPackageDeliveryTrackingNumber();
        result = result * 59 + ($returnPackageDeliveryTrackingNumber == null ? 43 : $returnPackageDeliveryTrackingNumber.hashCode());
        Object $packageDeliveryVendor = this.getPackageDeliveryVendor();
        result = result * 59 + ($packageDeliveryVendor == null ? 43 : $packageDeliveryVendor.hashCode());
        Object $attachedTransferDevices = this.getAttachedTransferDevices();
        result = result * 59 + ($attachedTransferDevices == null ? 43 : $attachedTransferDevices.hashCode());
        Object $__explicitlySet__ = this.get__explicitlySet__();
        // An empty HashSet hashes to 0, so an object with no recorded names adds nothing at this
        // last step beyond the multiply by 59.
        result = result * 59 + ($__explicitlySet__ == null ? 43 : $__explicitlySet__.hashCode());
        return result;
    }

    /**
     * Uses each getter's own string form: the enum prints its constant name (for example Shipping,
     * not SHIPPING), the Date prints in its default format, and nulls print as null.
     */
    public String toString() {
        return "TransferPackage(transferPackageLabel=" + this.getTransferPackageLabel() + ", attachedTransferJobLabel=" + this.getAttachedTransferJobLabel() + ", attachedTransferJobOcid=" + this.getAttachedTransferJobOcid() + ", tenantId=" + this.getTenantId() + ", compartmentId=" + this.getCompartmentId() + ", bucketName=" + this.getBucketName() + ", lifecycleState=" + this.getLifecycleState() + ", receivedTime=" + this.getReceivedTime() + ", workflowId=" + this.getWorkflowId() + ", testFlag=" + this.getTestFlag() + ", originalPackageDeliveryTrackingNumber=" + this.getOriginalPackageDeliveryTrackingNumber() + ", returnPackageDeliveryTrackingNumber=" + this.getReturnPackageDeliveryTrackingNumber() + ", packageDeliveryVendor=" + this.getPackageDeliveryVendor() + ", attachedTransferDevices=" + this.getAttachedTransferDevices() + ", __explicitlySet__=" + this.get__explicitlySet__() + ")";
    }

    /**
     * Each constant carries the exact upper-case string used in JSON. UnknownEnumValue carries
     * null and serves as the fallback for strings this enum does not know.
     */
    public static enum LifecycleState {
        Preparing("PREPARING"),
        Shipping("SHIPPING"),
        Received("RECEIVED"),
        Processing("PROCESSING"),
        Processed("PROCESSED"),
        Returned("RETURNED"),
        Cancelled("CANCELLED"),
        CancelledReturned("CANCELLED_RETURNED"),
        Deleted("DELETED"),
        /**
         * The only constant left out of the lookup map, so create never returns it for a matching
         * key, only as the fallback.
         */
        UnknownEnumValue(null);

        private static final Logger LOG = LoggerFactory.getLogger(TransferPackage.LifecycleState.class);
        private final String value;
        /**
         * Filled once by the static block below, keyed by each constant's JSON string. Static
         * initializers run in source order, so this field exists before that block runs.
         */
        private static Map<String, TransferPackage.LifecycleState> map = new HashMap();

        private LifecycleState(String value) {
            this.value = value;
        }

        /**
         * JsonValue makes Jackson write the JSON string rather than the constant name. Serializing
         * UnknownEnumValue therefore writes null.
         */
        @JsonValue
        public String getValue() {
            return this.value;
        }

        @JsonCreator
        public static TransferPackage.LifecycleState create(String key) {
            // A null key also misses, because no entry is stored under null, so null input logs a
            // warning and yields UnknownEnumValue rather than failing.
            if (map.containsKey(key)) {
                return map.get(key);
            } else {
                // An unrecognized state never throws; it is logged and mapped to the fallback, so
                // parsing of the rest of the object continues.
                LOG.warn("Received unknown value '{}' for enum 'LifecycleState', returning UnknownEnumValue", key);
                return UnknownEnumValue;
            }
        }

        static {
            TransferPackage.LifecycleState[] allValues = values();
            int count = allValues.length;

            for(int i = 0; i < count; ++i) {
                TransferPackage.LifecycleState v = allValues[i];
                // Skipping the fallback keeps a null key out of the map, which leaves nine
                // entries, one per known state.
                if (v != UnknownEnumValue) {
                    map.put(v.getValue(), v);
                }
            }

        }
    }

    /**
     * withPrefix set to empty lets Jackson treat methods named exactly after each property as the
     * builder's setters, with build() as the finishing call. Nothing here checks that any property
     * is present, so build() may produce an object whose fields are all null.
     */
    @JsonPOJOBuilder(
        withPrefix = ""
    )
    public static class Builder {
        /**
         * Each field mirrors the matching field in the outer class and holds the last value passed
         * to its setter, or null if the setter was never called.
         */
        @JsonProperty("transferPackageLabel")
        private String transferPackageLabel;
        @JsonProperty("attachedTransferJobLabel")
        private String attachedTransferJobLabel;
        @JsonProperty("attachedTransferJobOcid")
        private String attachedTransferJobOcid;
        @JsonProperty("tenantId")
        private String tenantId;
        @JsonProperty("compartmentId")
        private String compartmentId;
        @JsonProperty("bucketName")
        private String bucketName;
        @JsonProperty("lifecycleState")
        private TransferPackage.LifecycleState lifecycleState;
        @JsonProperty("receivedTime")
        private Date receivedTime;
        @JsonProperty("workflowId")
        private String workflowId;
        @JsonProperty("testFlag")
        private String testFlag;
        @JsonProperty("originalPackageDeliveryTrackingNumber")
        private String originalPackageDeliveryTrackingNumber;
        @JsonProperty("returnPackageDeliveryTrackingNumber")
        private String returnPackageDeliveryTrackingNumber;
        @JsonProperty("packageDeliveryVendor")
        private String packageDeliveryVendor;
        @JsonProperty("attachedTransferDevices")
        private List<String> attachedTransferDevices;

        /**
         * Stores the value and records the property name as explicitly set, even when the value is
         * null. Calling the setter twice keeps the second value, and the name is recorded once,
         * because the set ignores duplicates.
         */
        public TransferPackage.Builder transferPackageLabel(String transferPackageLabel) {
            this.transferPackageLabel = transferPackageLabel;
            this.__explicitlySet__.add("transferPackageLabel");
            return this;
        }

        public TransferPackage.Builder attachedTransferJobLabel(String attachedTransferJobLabel) {
            this.attachedTransferJobLabel = attachedTransferJobLabel;
            this.__explicitlySet__.add("attachedTransferJobLabel");
            return this;
        }

        public TransferPackage.Builder attachedTransferJobOcid(String attachedTransferJobOcid) {
            this.attachedTransferJobOcid = attachedTransferJobOcid;
            this.__explicitlySet__.add("attachedTransferJobOcid");
            return this;
        }

        public TransferPackage.Builder tenantId(String tenantId) {
            this.tenantId = tenantId;
            this.__explicitlySet__.add("tenantId");
            return this;
        }

        public TransferPackage.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            this.__explicitlySet__.add("compartmentId");
            return this;
        }

        public TransferPackage.Builder bucketName(String bucketName) {
            this.bucketName = bucketName;
            this.__explicitlySet__.add("bucketName");
            return this;
        }

        public TransferPackage.Builder lifecycleState(TransferPackage.LifecycleState lifecycleState) {
            this.lifecycleState = lifecycleState;
            this.__explicitlySet__.add("lifecycleState");
            return this;
        }

        public TransferPackage.Builder receivedTime(Date receivedTime) {
            this.receivedTime = receivedTime;
            this.__explicitlySet__.add("receivedTime");
            return this;
        }

        public TransferPackage.Builder workflowId(String workflowId) {
            this.workflowId = workflowId;
            this.__explicitlySet__.add("workflowId");
            return this;
        }

        public TransferPackage.Builder testFlag(String testFlag) {
            this.testFlag = testFlag;
            this.__explicitlySet__.add("testFlag");
            return this;
        }

        public TransferPackage.Builder originalPackageDeliveryTrackingNumber(String originalPackageDeliveryTrackingNumber) {
            this.originalPackageDeliveryTrackingNumber = originalPackageDeliveryTrackingNumber;
            this.__explicitlySet__.add("originalPackageDeliveryTrackingNumber");
            return this;
        }

        public TransferPackage.Builder returnPackageDeliveryTrackingNumber(String returnPackageDeliveryTrackingNumber) {
            this.returnPackageDeliveryTrackingNumber = returnPackageDeliveryTrackingNumber;
            this.__explicitlySet__.add("returnPackageDeliveryTrackingNumber");
            return this;
        }

        public TransferPackage.Builder packageDeliveryVendor(String packageDeliveryVendor) {
            this.packageDeliveryVendor = packageDeliveryVendor;
            this.__explicitlySet__.add("packageDeliveryVendor");
            return this;
        }

        public TransferPackage.Builder attachedTransferDevices(List<String> attachedTransferDevices) {
            this.attachedTransferDevices = attachedTransferDevices;
            this.__explicitlySet__.add("attachedTransferDevices");
            return this;
        }

        /**
         * Names recorded by this builder's setters. Nothing ever removes them except copy, so the
         * set only grows across calls and across repeated build() calls.
         */
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet();

        /**
         * Passes the fourteen values to the constructor and then adds the recorded names to the
         * new object's set. This step must come after construction, because the constructor always
         * leaves that set empty. The builder remains usable afterwards, and objects built from it
         * share any list or Date references it holds.
         */
        public TransferPackage build() {
            TransferPackage __instance__ = new TransferPackage(this.transferPackageLabel, this.attachedTransferJobLabel, this.attachedTransferJobOcid, this.tenantId, this.compartmentId, this.bucketName, this.lifecycleState, this.receivedTime, this.workflowId, this.testFlag, this.originalPackageDeliveryTrackingNumber, this.returnPackageDeliveryTrackingNumber, this.packageDeliveryVendor, this.attachedTransferDevices);
            __instance__.__explicitlySet__.addAll(this.__explicitlySet__);
            return __instance__;
        }

        @JsonIgnore
        public TransferPackage.Builder copy(TransferPackage o) {
            // Each setter returns this builder, so copiedBuilder is the same object as this, and
            // any values set on it before copy are overwritten.
            TransferPackage.Builder copiedBuilder = this.transferPackageLabel(o.getTransferPackageLabel()).attachedTransferJobLabel(o.getAttachedTransferJobLabel()).attachedTransferJobOcid(o.getAttachedTransferJobOcid()).tenantId(o.getTenantId()).compartmentId(o.getCompartmentId()).bucketName(o.getBucketName()).lifecycleState(o.getLifecycleState()).receivedTime(o.getReceivedTime()).workflowId(o.getWorkflowId()).testFlag(o.getTestFlag()).originalPackageDeliveryTrackingNumber(o.getOriginalPackageDeliveryTrackingNumber()).returnPackageDeliveryTrackingNumber(o.getReturnPackageDeliveryTrackingNumber()).packageDeliveryVendor(o.getPackageDeliveryVendor()).attachedTransferDevices(o.getAttachedTransferDevices());
            // Keep only the properties that were explicitly set on the source object.
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
            // Worked case: a source built with only tenantId and bucketName set carries those two
            // names. After copy, all fourteen fields hold the source's values, the others being
            // null, and the recorded names are just tenantId and bucketName. A later build() then
            // yields an object equal to the source.
            return copiedBuilder;
        }
    }
}
