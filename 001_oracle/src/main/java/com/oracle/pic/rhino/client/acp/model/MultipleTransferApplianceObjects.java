/*
 * Wraps a list of TransferAppliance under the key transferApplianceObjects, with a side set
 * recording which properties were set explicitly. Jackson deserializes through Builder: a present
 * key calls transferApplianceObjects(...), which stores the list and records the name, and build()
 * then constructs the instance and copies that name in. The explicitlySetFilter filter is applied
 * on output. equals and hashCode read both the list and the name set.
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

@JsonDeserialize(builder = MultipleTransferApplianceObjects.Builder.class)
@JsonFilter(value = "explicitlySetFilter")
public final class MultipleTransferApplianceObjects {

  /**
   * The list is held by reference, so outside changes to it are visible through the getter.
   */
  @JsonProperty("transferApplianceObjects")
  private final List<TransferAppliance> transferApplianceObjects;
  @JsonIgnore
  private final Set<String> __explicitlySet__ = new HashSet<String>();

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Records no name, unlike the builder path.
   */
  @ConstructorProperties(value = {"transferApplianceObjects"})
  public MultipleTransferApplianceObjects(List<TransferAppliance> transferApplianceObjects) {
    this.transferApplianceObjects = transferApplianceObjects;
  }

  public List<TransferAppliance> getTransferApplianceObjects() {
    return transferApplianceObjects;
  }

  /**
   * Returns the mutable set, not a copy.
   */
  public Set<String> get__explicitlySet__() {
    return __explicitlySet__;
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof MultipleTransferApplianceObjects)) {
      return false;
    }
    final MultipleTransferApplianceObjects other = (MultipleTransferApplianceObjects) o;
    final Object this$transferApplianceObjects = this.getTransferApplianceObjects();
    final Object other$transferApplianceObjects = other.getTransferApplianceObjects();
    // Compares the lists with List.equals, so the same elements in a different order are unequal.
    if (this$transferApplianceObjects == null ? other$transferApplianceObjects != null : !this$transferApplianceObjects.equals(other$transferApplianceObjects)) {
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
    // All null with an empty set yields 1 * 59 + 43 = 102, then 102 * 59 + 0 = 6018.
    final int PRIME = 59;
    int result = 1;
    final Object $transferApplianceObjects = this.getTransferApplianceObjects();
    result = result * PRIME + ($transferApplianceObjects == null ? 43 : $transferApplianceObjects.hashCode());
    final Object $__explicitlySet__ = this.get__explicitlySet__();
    result = result * PRIME + ($__explicitlySet__ == null ? 43 : $__explicitlySet__.hashCode());
    return result;
  }

  @Override
  public String toString() {
    return "MultipleTransferApplianceObjects(transferApplianceObjects=" + this.getTransferApplianceObjects() + ", __explicitlySet__=" + this.get__explicitlySet__() + ")";
  }

  @JsonPOJOBuilder(withPrefix = "")
  public static class Builder {
    @JsonProperty("transferApplianceObjects")
    private List<TransferAppliance> transferApplianceObjects;

    /**
     * The name is added for any argument, null included.
     */
    public Builder transferApplianceObjects(List<TransferAppliance> transferApplianceObjects) {
      this.transferApplianceObjects = transferApplianceObjects;
      __explicitlySet__.add("transferApplianceObjects");
      return this;
    }

    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<String>();

    public MultipleTransferApplianceObjects build() {
      MultipleTransferApplianceObjects __instance__ = new MultipleTransferApplianceObjects(transferApplianceObjects);
      // Only the names are duplicated into the instance; the list object is shared.
      __instance__.__explicitlySet__.addAll(__explicitlySet__);
      return __instance__;
    }

    /**
     * Reads the list from o, then keeps the name only if o had set it explicitly.
     */
    @JsonIgnore
    public Builder copy(final MultipleTransferApplianceObjects o) {
      Builder copiedBuilder = this.transferApplianceObjects(o.getTransferApplianceObjects());
      copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
      return copiedBuilder;
    }
  }
}
