/*
 * Jackson mapping of one geo region entry. Unknown keys are skipped on read, null fields are left
 * out on write, and keys are written in alphabetical order.
 */
package com.oracle.pic.commons.util.io;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A geo region as written in region data files.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder(alphabetic = true)
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ImportExportGeoRegion {

    @JsonProperty("internalName")
    String internalName;

    @JsonProperty("displayName")
    String displayName;
}
