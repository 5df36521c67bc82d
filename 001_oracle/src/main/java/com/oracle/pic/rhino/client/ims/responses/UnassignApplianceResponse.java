/*
 * Wraps the appliance record returned when an appliance is unassigned. Callers set it through the
 * builder's fluent appliance(...) setter or copy it from another response, and build() then
 * creates the immutable-looking wrapper, which has no setter.
 */
package com.oracle.pic.rhino.client.ims.responses;

import com.oracle.pic.rhino.client.ims.model.Appliance;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Simple wrapper response class for unassign appliance result
 */
public class UnassignApplianceResponse {
  private Appliance appliance;

  UnassignApplianceResponse(Appliance appliance) {
    this.appliance = appliance;
  }

  public static Builder builder() {
    return new Builder();
  }

  public Appliance getAppliance() {
    return appliance;
  }

  @NoArgsConstructor(access = AccessLevel.PACKAGE)
  @Setter
  @Accessors(fluent = true)
  @ToString
  public static class Builder {
    private Appliance appliance;

    /**
     * Reuses o's appliance reference rather than cloning the record.
     */
    public Builder copy(UnassignApplianceResponse o) {
      appliance(o.getAppliance());
      return this;
    }

    /**
     * An unset appliance yields a response whose getAppliance() returns null.
     */
    public UnassignApplianceResponse build() {
      return new UnassignApplianceResponse(appliance);
    }
  }
}
