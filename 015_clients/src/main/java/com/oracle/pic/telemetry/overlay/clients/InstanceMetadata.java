/*
 * Holds one instance's metadata as read from JSON, with each field taking the JSON property of the
 * same name. The generated no-argument constructor sets every field to null. Values in the
 * metadata map pass through MetaDataDeserializer.
 */
package com.oracle.pic.telemetry.overlay.clients;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.Value;
import lombok.experimental.FieldDefaults;

@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@Value
@AllArgsConstructor
@Builder
@SuppressFBWarnings(value = {"EI_EXPOSE_REP2", "EI_EXPOSE_REP"})
@NoArgsConstructor(force = true)
public class InstanceMetadata {
    String region;
    String canonicalRegionName;
    String availabilityDomain;
    String faultDomain;
    String compartmentId;
    String displayName;
    String id;
    String image;
    String shape;
    String state;
    Long timeCreated;
    // Each map value is kept as JSON text, so a nested value such as {"a":1} is stored as that
    // string instead of failing to map to String.
    @JsonDeserialize(contentUsing = MetaDataDeserializer.class)
    Map<String, String> metadata;
}
