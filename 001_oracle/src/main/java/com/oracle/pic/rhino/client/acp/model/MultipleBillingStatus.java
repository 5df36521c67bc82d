/*
 * Wraps a single list of BillingStatus as an immutable JSON value, with a side set naming which
 * properties were set explicitly. Jackson reads it through Builder, whose billingStatus method
 * stores the list and records the name. build() passes the list to the constructor and copies the
 * name across. The explicitlySetFilter filter applies when it is written out, and equality covers
 * the list and the name set.
 */
package com.oracle.pic.rhino.client.acp.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@JsonDeserialize(builder = MultipleBillingStatus.Builder.class)
@JsonFilter(value = "explicitlySetFilter")
public final class MultipleBillingStatus {

  /**
   * Holds whatever list reference was passed in; no copy is made here, so changes to that list
   * show through this getter.
   */
  @JsonProperty("billingStatus")
  private final List<BillingStatus> billingStatus;
  @JsonIgnore
  private final Set<String> __explicitlySet__ = new HashSet<String>();

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Stores the argument as it is, null included, and records no name.
   */
  @ConstructorProperties(value = {"billingStatus"})
  public MultipleBillingStatus(List<BillingStatus> billingStatus) {
    this.billingStatus = billingStatus;
  }

  public List<BillingStatus> getBillingStatus() {
    return billingStatus;
  }

  /**
   * Returns the live set that equals and hashCode read.
   */
  public Set<String> get__explicitlySet__() {
    return __explicitlySet__;
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof MultipleBillingStatus)) {
      return false;
    }
    final MultipleBillingStatus other = (MultipleBillingStatus) o;
    final Object this$billingStatus = this.getBillingStatus();
    final Object other$billingStatus = other.getBillingStatus();
    // An empty list and a null list are not equal here, and two lists compare by List.equals,
    // element by element in order.
    if (this$billingStatus == null ? other$billingStatus != null : !this$billingStatus.equals(other$billingStatus)) {
      return false;
    }
    final Object this$__explicitlySet__ = this.get__explicitlySet__();
    final Object other$__explicitlySet__ = other.get__explicitlySet__();
    if (this$__explicitlySet__ == null ? other$__explicitlySet__ != null : !this$__explicitlySet__.equals(other$__explicitlySet__)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Null list with an empty set: 1 * 59 + 43 = 102, then 102 * 59 + 0 = 6018. An empty list
    // hashes to 1, giving 60 and then 3540.
    final int PRIME = 59;
    int result = 1;
    final Object $billingStatus = this.getBillingStatus();
    result = result * PRIME + ($billingStatus == null ? 43 : $billingStatus.hashCode());
    final Object $__explicitlySet__ = this.get__explicitlySet__();
    result = result * PRIME + ($__explicitlySet__ == null ? 43 : $__explicitlySet__.hashCode());
    return result;
  }

  @Override
  public String toString() {
    return "MultipleBillingStatus(billingStatus=" + this.getBillingStatus() + ", __explicitlySet__=" + this.get__explicitlySet__() + ")";
  }

  @JsonPOJOBuilder(withPrefix = "")
  public static class Builder {
    @JsonProperty("billingStatus")
    private List<BillingStatus> billingStatus;

    /**
     * Records the name even for a null or empty list, and keeps the caller's list reference.
     */
    public Builder billingStatus(List<BillingStatus> billingStatus) {
      this.billingStatus = billingStatus;
      __explicitlySet__.add("billingStatus");
      return this;
    }

    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<String>();

    public MultipleBillingStatus build() {
      MultipleBillingStatus __instance__ = new MultipleBillingStatus(billingStatus);
      // Only the name set is copied; the list object is shared between the builder and the
      // instance.
      __instance__.__explicitlySet__.addAll(__explicitlySet__);
      return __instance__;
    }

    /**
     * Reuses o's list reference, then drops the billingStatus name if o never had it set.
     */
    @JsonIgnore
    public Builder copy(final MultipleBillingStatus o) {
      Builder copiedBuilder = this.billingStatus(o.getBillingStatus());
      copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
      return copiedBuilder;
    }
  }
}
