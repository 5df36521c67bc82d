package com.oracle.pic.rqs.publishing.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Base64;
import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * Base class that all resources will extend.  It contains the fields common to all resources.
 */
@Getter
@ToString
@EqualsAndHashCode
public abstract class BaseResource {

    /**
     * An identifier of the resource.
     */
    @NonNull
    private final String identifier;

    /**
     * The OCI compartment containing this resource.
     */
    @NonNull
    private final String compartmentId;

    /**
     * The time when the resource was created.
     */
    @NonNull
    @JsonFormat(shape = JsonFormat.Shape.STRING)
    private final Date timeCreated;

    /**
     * The user-provided display name for the resource.  May be null.
     */
    private final String displayName;

    /**
     * The availability domain configured for the resource.  May be null.
     */
    private final String availabilityDomain;

    /**
     * The current lifecycle state.  May be null.
     */
    private final String lifecycleState;

    /**
     * The base64-encoded {@code TagSlug} for the resource.  May be null.
     */
    private final String tags;

    /**
     * Create an instance of this with the tag slug already base64-encoded.
     *
     * @param identifier the identifier
     * @param compartmentId the compartment OCID
     * @param timeCreated the time the resource was created
     * @param displayName the display name
     * @param availabilityDomain the availability domain
     * @param lifecycleState the lifecycle state
     * @param base64EncodedTagSlug the base64-encoded tag slug
     */
    public BaseResource(
        String identifier,
        String compartmentId,
        @JsonFormat(shape = JsonFormat.Shape.STRING) Date timeCreated,
        String displayName,
        String availabilityDomain,
        String lifecycleState,
        String base64EncodedTagSlug
    ) {
        this.identifier = identifier;
        this.compartmentId = compartmentId;
        // Date is mutable, so the stored value is a copy and later changes to the caller's Date do
        // not affect it. Null stays null.
        this.timeCreated = timeCreated == null ? null : new Date(timeCreated.getTime());
        this.displayName = displayName;
        this.availabilityDomain = availabilityDomain;
        this.lifecycleState = lifecycleState;
        this.tags = base64EncodedTagSlug;
    }

    /**
     * Create an instance of this with the raw tag slug, which gets base64-encoded.
     *
     * @param identifier the identifier
     * @param compartmentId the compartment OCID
     * @param timeCreated the time the resource was created
     * @param displayName the display name
     * @param availabilityDomain the availability domain
     * @param lifecycleState the lifecycle state
     * @param rawTagSlug the raw tag slug
     */
    public BaseResource(
        String identifier,
        String compartmentId,
        @JsonFormat(shape = JsonFormat.Shape.STRING) Date timeCreated,
        String displayName,
        String availabilityDomain,
        String lifecycleState,
        byte[] rawTagSlug
    ) {
        // A bare null last argument would match both constructors and not compile, so callers must
        // cast it. Example: raw bytes {1, 2, 3} are stored as "AQID".
        this(
            identifier,
            compartmentId,
            timeCreated,
            displayName,
            availabilityDomain,
            lifecycleState,
            convertTagSlug(rawTagSlug)
        );
    }

    private static String convertTagSlug(byte[] rawTagSlug) {
        if (rawTagSlug == null) {
            return null;
        }
        // A null slug stays null rather than becoming an empty string.
        return Base64.getEncoder().encodeToString(rawTagSlug);
    }

    @JsonFormat(shape = JsonFormat.Shape.STRING)
    public Date getTimeCreated() {
        // Returns a copy so callers cannot change the stored timestamp. The STRING shape makes
        // Jackson write the date as text instead of an epoch number.
        return timeCreated == null ? null : new Date(timeCreated.getTime());
    }

}
