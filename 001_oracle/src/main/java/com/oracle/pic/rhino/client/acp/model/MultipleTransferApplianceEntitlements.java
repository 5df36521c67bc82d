/*
 * Wraps one list of TransferApplianceEntitlement under the JSON key
 * transferApplianceEntitlementObjects, plus a set of the property names that were set explicitly.
 * On reading, Jackson drives Builder: the key, when present, calls the same-named method, which
 * stores the list and records the name. build() constructs the instance and copies the names into
 * it. Writing applies the explicitlySetFilter filter, and equals and hashCode compare the list and
 * the name set together.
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

@JsonDeserialize(builder = MultipleTransferApplianceEntitlements.Builder.class)
@JsonFilter(value = "explicitlySetFilter")
public final class MultipleTransferApplianceEntitlements {

  /**
   * Keeps the list reference it was given; neither the constructor nor the builder copies it.
   */
  @JsonProperty("transferApplianceEntitlementObjects")
  private final List<TransferApplianceEntitlement> transferApplianceEntitlementObjects;
  /**
   * Contains the property name only if the builder setter was called before build().
   */
  @JsonIgnore
  private final Set<String> __explicitlySet__ = new HashSet<String>();

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Direct construction leaves the name set empty even for a non-null list.
   */
  @ConstructorProperties(value = {"transferApplianceEntitlementObjects"})
  public MultipleTransferApplianceEntitlements(List<TransferApplianceEntitlement> transferApplianceEntitlementObjects) {
    this.transferApplianceEntitlementObjects = transferApplianceEntitlementObjects;
  }

  public List<TransferApplianceEntitlement> getTransferApplianceEntitlementObjects() {
    return transferApplianceEntitlementObjects;
  }

  /**
   * Gives out the set itself, so changes made through it feed straight into equals and hashCode.
   */
  public Set<String> get__explicitlySet__() {
    return __explicitlySet__;
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof MultipleTransferApplianceEntitlements)) {
      return false;
    }
    final MultipleTransferApplianceEntitlements other = (MultipleTransferApplianceEntitlements) o;
    final Object this$transferApplianceEntitlementObjects = this.getTransferApplianceEntitlementObjects();
    final Object other$transferApplianceEntitlementObjects = other.getTransferApplianceEntitlementObjects();
    // Lists compare by List.equals, so order matters, and a null list equals only another null
    // list.
    if (this$transferApplianceEntitlementObjects == null ? other$transferApplianceEntitlementObjects != null : !this$transferApplianceEntitlementObjects.equals(other$transferApplianceEntitlementObjects)) {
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
    // Uses a start value of 1, multiplier 59 and 43 for null. A null list with an empty set gives
    // 102 and then 6018; a non-empty list feeds its own List.hashCode into the first step instead
    // of 43.
    final int PRIME = 59;
    int result = 1;
    final Object $transferApplianceEntitlementObjects = this.getTransferApplianceEntitlementObjects();
    result = result * PRIME + ($transferApplianceEntitlementObjects == null ? 43 : $transferApplianceEntitlementObjects.hashCode());
    final Object $__explicitlySet__ = this.get__explicitlySet__();
    result = result * PRIME + ($__explicitlySet__ == null ? 43 : $__explicitlySet__.hashCode());
    return result;
  }

  @Override
  public String toString() {
    return "MultipleTransferApplianceEntitlements(transferApplianceEntitlementObjects=" + this.getTransferApplianceEntitlementObjects() + ", __explicitlySet__=" + this.get__explicitlySet__() + ")";
  }

  @JsonPOJOBuilder(withPrefix = "")
  public static class Builder {
    @JsonProperty("transferApplianceEntitlementObjects")
    private List<TransferApplianceEntitlement> transferApplianceEntitlementObjects;

    /**
     * Stores the reference and marks the property as set, whether the list is null, empty or full.
     */
    public Builder transferApplianceEntitlementObjects(List<TransferApplianceEntitlement> transferApplianceEntitlementObjects) {
      this.transferApplianceEntitlementObjects = transferApplianceEntitlementObjects;
      __explicitlySet__.add("transferApplianceEntitlementObjects");
      return this;
    }

    /**
     * Builder-side copy of the names, merged into each built instance.
     */
    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<String>();

    public MultipleTransferApplianceEntitlements build() {
      MultipleTransferApplianceEntitlements __instance__ = new MultipleTransferApplianceEntitlements(transferApplianceEntitlementObjects);
      // Each build() copies the current names, so the same builder can produce several instances,
      // all sharing one list reference.
      __instance__.__explicitlySet__.addAll(__explicitlySet__);
      return __instance__;
    }

    /**
     * Sets the list from o, which adds the name, then retainAll removes it again unless o had it
     * set. With a default o, the result holds o's list value but an empty name set.
     */
    @JsonIgnore
    public Builder copy(final MultipleTransferApplianceEntitlements o) {
      Builder copiedBuilder = this.transferApplianceEntitlementObjects(o.getTransferApplianceEntitlementObjects());
      copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
      return copiedBuilder;
    }
  }
}
