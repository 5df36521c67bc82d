/*
 * Immutable holder for an order id, a quantity, a tenant id and three dates, which Jackson reads
 * from JSON through the nested Builder rather than the public constructor. Each Builder setter
 * stores its value and records the property name in a set. The build method passes the values to
 * the constructor and then copies those names into the new instance, so the instance knows which
 * properties were given, even when they were given as null. The class carries the Jackson filter
 * id "explicitlySetFilter", and equals, hashCode and toString cover the recorded names as well as
 * the six values.
 */
package com.oracle.pic.rhino.client.acp.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Jackson builds instances by calling Builder's property-named methods and then build, so the
 * names of the properties present in the JSON end up in the instance's set.
 */
@JsonDeserialize(
        builder = TransferAppliancePurchase.Builder.class
)
@JsonFilter("explicitlySetFilter")
public final class TransferAppliancePurchase {
    @JsonProperty("orderId")
    private final String orderId;
    @JsonProperty("quantity")
    private final Integer quantity;
    @JsonProperty("tenantId")
    private final String tenantId;
    @JsonProperty("creationTime")
    private final Date creationTime;
    @JsonProperty("expirationTime")
    private final Date expirationTime;
    @JsonProperty("updateTime")
    private final Date updateTime;
    @JsonIgnore
    private final Set<String> __explicitlySet__;

    public static TransferAppliancePurchase.Builder builder() {
        return new TransferAppliancePurchase.Builder();
    }

    @ConstructorProperties({"orderId", "quantity", "tenantId", "creationTime", "expirationTime", "updateTime"})
    public TransferAppliancePurchase(String orderId, Integer quantity, String tenantId, Date creationTime, Date expirationTime, Date updateTime) {
        this.__explicitlySet__ = new HashSet();
        this.orderId = orderId;
        this.quantity = quantity;
        this.tenantId = tenantId;
        this.creationTime = creationTime;
        this.expirationTime = expirationTime;
        this.updateTime = updateTime;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public Integer getQuantity() {
        return this.quantity;
    }

    public String getTenantId() {
        return this.tenantId;
    }

    public Date getCreationTime() {
        return this.creationTime;
    }

    public Date getExpirationTime() {
        return this.expirationTime;
    }

    public Date getUpdateTime() {
        return this.updateTime;
    }

    /**
     * Returns the set held by the instance itself, so anything added to it changes what equals and
     * hashCode see.
     */
    public Set<String> get__explicitlySet__() {
        return this.__explicitlySet__;
    }

    /**
     * Compares all six values and the set of recorded names, treating two nulls as equal. Because
     * the names count, builder().orderId("A").build() and new TransferAppliancePurchase("A", null,
     * null, null, null, null) are not equal: the first holds {"orderId"} and the second an empty
     * set.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof TransferAppliancePurchase)) {
            return false;
        } else {
            TransferAppliancePurchase other = (TransferAppliancePurchase)o;
            Object this$orderId = this.getOrderId();
            Object other$orderId = other.getOrderId();
            if (this$orderId == null) {
                if (other$orderId != null) {
                    return false;
                }
            } else if (!this$orderId.equals(other$orderId)) {
                return false;
            }

            Object this$quantity = this.getQuantity();
            Object other$quantity = other.getQuantity();
            if (this$quantity == null) {
                if (other$quantity != null) {
                    return false;
                }
            } else if (!this$quantity.equals(other$quantity)) {
                return false;
            }

            Object this$tenantId = this.getTenantId();
            Object other$tenantId = other.getTenantId();
            if (this$tenantId == null) {
                if (other$tenantId != null) {
                    return false;
                }
            } else if (!this$tenantId.equals(other$tenantId)) {
                return false;
            }

            // The labeled block applies the same null-safe test as the other fields. Breaking out
            // means the dates match; falling through reaches return false.
            creationTimeCheck: {
                Object this$creationTime = this.getCreationTime();
                Object other$creationTime = other.getCreationTime();
                if (this$creationTime == null) {
                    if (other$creationTime == null) {
                        break creationTimeCheck;
                    }
                } else if (this$creationTime.equals(other$creationTime)) {
                    break creationTimeCheck;
                }

                return false;
            }

            Object this$expirationTime = this.getExpirationTime();
            Object other$expirationTime = other.getExpirationTime();
            if (this$expirationTime == null) {
                if (other$expirationTime != null) {
                    return false;
                }
            } else if (!this$expirationTime.equals(other$expirationTime)) {
                return false;
            }

            Object this$updateTime = this.getUpdateTime();
            Object other$updateTime = other.getUpdateTime();
            if (this$updateTime == null) {
                if (other$updateTime != null) {
                    return false;
                }
            } else if (!this$updateTime.equals(other$updateTime)) {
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
     * Folds each member into an int, multiplying by 59 and using 43 for null, over the same
     * members and in the same order as equals, so equal objects get equal hashes. With orderId
     * null, the first step gives 1 * 59 + 43 = 102. Later steps can overflow, and int arithmetic
     * then wraps around without error.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $orderId = this.getOrderId();
        result = result * 59 + ($orderId == null ? 43 : $orderId.hashCode());
        Object $quantity = this.getQuantity();
        result = result * 59 + ($quantity == null ? 43 : $quantity.hashCode());
        Object $tenantId = this.getTenantId();
        result = result * 59 + ($tenantId == null ? 43 : $tenantId.hashCode());
        Object $creationTime = this.getCreationTime();
        result = result * 59 + ($creationTime == null ? 43 : $creationTime.hashCode());
        Object $expirationTime = this.getExpirationTime();
        result = result * 59 + ($expirationTime == null ? 43 : $expirationTime.hashCode());
        Object $updateTime = this.getUpdateTime();
        result = result * 59 + ($updateTime == null ? 43 : $updateTime.hashCode());
        Object $__explicitlySet__ = this.get__explicitlySet__();
        result = result * 59 + ($__explicitlySet__ == null ? 43 : $__explicitlySet__.hashCode());
        return result;
    }

    /**
     * The recorded names come last, for example "__explicitlySet__=[quantity]" when only quantity
     * was set through Builder.
     */
    public String toString() {
        return "TransferAppliancePurchase(orderId=" + this.getOrderId() + ", quantity=" + this.getQuantity() + ", tenantId=" + this.getTenantId() + ", creationTime=" + this.getCreationTime() + ", expirationTime=" + this.getExpirationTime() + ", updateTime=" + this.getUpdateTime() + ", __explicitlySet__=" + this.get__explicitlySet__() + ")";
    }

    /**
     * With withPrefix set to "", Jackson calls methods named exactly like the JSON properties,
     * such as orderId(...), and then build().
     */
    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("orderId")
        private String orderId;
        @JsonProperty("quantity")
        private Integer quantity;
        @JsonProperty("tenantId")
        private String tenantId;
        @JsonProperty("creationTime")
        private Date creationTime;
        @JsonProperty("expirationTime")
        private Date expirationTime;
        @JsonProperty("updateTime")
        private Date updateTime;

        /**
         * Each setter records its property name even when the value is null, so an explicit null
         * stays distinct from a setter that was never called. Calling a setter twice still leaves
         * one name, because the set holds no duplicates. Returns this for chaining.
         */
        public Builder orderId(String orderId) {
            this.orderId = orderId;
            this.__explicitlySet__.add("orderId");
            return this;
        }

        public Builder quantity(Integer quantity) {
            this.quantity = quantity;
            this.__explicitlySet__.add("quantity");
            return this;
        }

        public Builder tenantId(String tenantId) {
            this.tenantId = tenantId;
            this.__explicitlySet__.add("tenantId");
            return this;
        }

        public Builder creationTime(Date creationTime) {
            this.creationTime = creationTime;
            this.__explicitlySet__.add("creationTime");
            return this;
        }

        public Builder expirationTime(Date expirationTime) {
            this.expirationTime = expirationTime;
            this.__explicitlySet__.add("expirationTime");
            return this;
        }

        public Builder updateTime(Date updateTime) {
            this.updateTime = updateTime;
            this.__explicitlySet__.add("updateTime");
            return this;
        }

        /**
         * Values and names are read at this moment. addAll copies the names into the instance's
         * own set, so later setter calls on the same builder do not change instances already
         * built.
         */
        public TransferAppliancePurchase build() {
            TransferAppliancePurchase __instance__ = new TransferAppliancePurchase(this.orderId, this.quantity, this.tenantId, this.creationTime, this.expirationTime, this.updateTime);
            __instance__.__explicitlySet__.addAll(this.__explicitlySet__);
            return __instance__;
        }

        /**
         * Names recorded by this builder's setters. The setters fill it, build reads it and copy
         * trims it.
         */
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet();

        /**
         * Loads every value from o into this builder rather than a new one. Calling all six
         * setters records all six names, and retainAll then keeps only the names that o also
         * recorded. For example, if o was built with only quantity set, the builder holds all of
         * o's values but its set becomes {"quantity"}. Names set on this builder before copy
         * survive only if o has them too.
         */
        @JsonIgnore
        public TransferAppliancePurchase.Builder copy(TransferAppliancePurchase o) {
            TransferAppliancePurchase.Builder copiedBuilder = this.orderId(o.getOrderId()).quantity(o.getQuantity()).tenantId(o.getTenantId()).creationTime(o.getCreationTime()).expirationTime(o.getExpirationTime()).updateTime(o.getUpdateTime());
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
            return copiedBuilder;
        }

        public Builder() {
        }
    }
}
