/*
 * Wraps the appliance record returned by an appliance update. The Lombok-generated fluent setter
 * on the nested builder stores the record, copy() seeds it from an existing response, and build()
 * hands it to the package-private constructor.
 */
package com.oracle.pic.rhino.client.ims.responses;

import com.oracle.pic.rhino.client.ims.model.Appliance;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Simple wrapper response class for update appliance result
 */
public class UpdateApplianceResponse {

  /**
   * Details of the result appliance record
   */
  private Appliance appliance;

  UpdateApplianceResponse(Appliance appliance) {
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
     * Shares o's appliance reference, so changes to that record show in both responses.
     */
    public Builder copy(UpdateApplianceResponse o) {
      appliance(o.getAppliance());
      return this;
    }

    /**
     * Without a prior appliance(...) or copy() call, the response carries null.
     */
    public UpdateApplianceResponse build() {
      return new UpdateApplianceResponse(appliance);
    }
  }
}
