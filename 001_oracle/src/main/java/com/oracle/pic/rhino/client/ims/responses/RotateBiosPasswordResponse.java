/*
 * Wraps the appliance record returned by a BIOS password rotation. The nested builder is filled
 * through its Lombok fluent appliance(...) setter or through copy(), and build() then passes that
 * value to the package-private constructor.
 */
package com.oracle.pic.rhino.client.ims.responses;

import com.oracle.pic.rhino.client.ims.model.Appliance;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Simple wrapper response class for rotate appliance bios password result
 */
public class RotateBiosPasswordResponse {

  /**
   * Details of the result appliance record
   */
  private Appliance appliance;

  RotateBiosPasswordResponse(Appliance appliance) {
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
     * Takes the appliance reference of o, so both responses point at the same record.
     */
    public Builder copy(RotateBiosPasswordResponse o) {
      appliance(o.getAppliance());
      return this;
    }

    /**
     * If appliance was never set, the built response holds null.
     */
    public RotateBiosPasswordResponse build() {
      return new RotateBiosPasswordResponse(appliance);
    }
  }
}
