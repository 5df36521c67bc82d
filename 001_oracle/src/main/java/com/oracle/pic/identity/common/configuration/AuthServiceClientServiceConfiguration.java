/*
 * Extends the region-aware service configuration with data plane endpoints keyed first by region
 * and then by stage.
 */
package com.oracle.pic.identity.common.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import java.security.InvalidParameterException;

import javax.validation.constraints.NotNull;

public class AuthServiceClientServiceConfiguration extends IdentityServiceConfiguration {
    @NotNull
    private final MultiMapConfig<MultiMapConfig<String>> dataPlaneEndPointsPerRegionStage;

    public AuthServiceClientServiceConfiguration(@JsonProperty ("dataPlaneEndpoint")MultiMapConfig<MultiMapConfig<String>> dataPlaneEP) {

        this.dataPlaneEndPointsPerRegionStage = Preconditions.checkNotNull(dataPlaneEP);
    }

    /**
     * Looks up the region map first, then the stage within it, so each missing level gets its own
     * InvalidParameterException naming that level.
     */
    public String getDataPlaneEndpoint() {

         // The region check must come first, because otherwise the chained getValues() call below
         // would throw a NullPointerException.
         if(dataPlaneEndPointsPerRegionStage.getValues().get(getRegion()) == null) {
            throw new InvalidParameterException(String.format("Region: [%s] has not data plane configuration", getRegion()));
        }
        String val = dataPlaneEndPointsPerRegionStage.getValues().get(getRegion()).getValues().get(getStage());
        if (val == null) {
            throw new InvalidParameterException(String.format("Region: [%s], Stage: [%s] has not data plane configuration", getRegion(), getStage()));
       }
            return val;
    }
}
