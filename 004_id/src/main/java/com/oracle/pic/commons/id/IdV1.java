package com.oracle.pic.commons.id;

import com.google.common.base.Preconditions;
import com.oracle.pic.commons.util.AvailabilityDomain;
import com.oracle.pic.commons.util.EntityType;
import com.oracle.pic.commons.util.Realm;
import com.oracle.pic.commons.util.Region;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.apache.commons.codec.binary.Base32;

/**
 * Legacy {@link Id} implementation that randomly generates identifiers.
 *
 * <p>
 * Existing users may have OCIDs encoded using this IdV1 scheme. New users should not use this class.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Deprecated
public final class IdV1 implements Id {
    private static final OCIDVersion VERSION = OCIDVersion.V1;

    /**
     * Version string used in the serialized form of the OCID.
     */
    static final String OCID_VER = "ocidv1";

    /**
     * Version used in the entity-specific part of the OCID.
     */
    private static final byte VER = (byte) 0;

    /**
     * Generates random numbers for entropy in the identifiers (thread safe).
     */
    private static final Random RANDOM = new SecureRandom();

    /**
     * Number of bytes of entropy to include in the generated part of the OCID.
     */
    static final int NUM_BYTES_ENTROPY = 16;

    /**
     * For encoding the entity-type specific component in a compact, "URL safe" way.
     */
    private static final Base32 BASE_32 = new Base32();

    /**
     * AD field when no AD is given: all zeros.
     */
    private static final byte[] NO_AD_BYTES = new byte[] {0, 0, 0, 0};

    @NonNull
    private final EntityType entityType;

    @NonNull
    private final Realm realm;

    private final Region region;

    /**
     * Zero or more extensions to the standard OCID.
     */
    @NonNull
    private final List<String> extensions;

    @NonNull
    private final String entitySpecificId;

    private final AvailabilityDomain availabilityDomain;

    /**
     * Random bytes of the identifier.
     */
    @NonNull
    private final byte[] entropy;

    /**
     * The serialized form of the ID.
     */
    @NonNull
    private final String serialized;

    /**
     * Construct a new V1 Id with the given {@link EntityType}, {@link Realm}, {@link Region},
     * AvailabilityDomain and extensions, and randomly-generated entropy.
     *
     * @param entityType         The type of the entity identified by this identifier.
     * @param realm              The realm (scope) in which this entity lives.
     * @param region             Region in which the entity resides, or null
     * @param availabilityDomain AvailabilityDomain in which the entity resides, or null
     * @param extensions         Extensions to the OCID, or null for none
     * @throws NullPointerException     if entityType or realm is null
     * @throws IllegalArgumentException if parameters don't make sense together (e.g. an specified AvailabilityDomain
     *                                  and no region)
     */
    public IdV1(@NonNull EntityType entityType, @NonNull Realm realm, Region region,
                AvailabilityDomain availabilityDomain, List<String> extensions) {
        this.entityType = entityType;
        this.realm = realm;
        this.region = region;
        this.availabilityDomain = availabilityDomain;

        // An AD is only accepted together with the very region it belongs to. The error messages
        // suggest the AD's own region name.
        if (this.availabilityDomain != null) {
            Preconditions.checkArgument(region != null, "Region is required if AD is specified. Try %s",
                    this.availabilityDomain.getRegion().getName());
            Preconditions.checkArgument(this.availabilityDomain.getRegion().equals(this.region),
                    "AvailabilityDomain %s is not in region %s. Try %s", availabilityDomain.getName(),
                    region.getName(), availabilityDomain.getRegion().getName());
        }

        if (extensions == null) {
            this.extensions = Collections.emptyList();
        } else {
            // ':' is the OCID field separator, so an extension containing it would shift the
            // positions of later fields when parsed.
            Preconditions.checkArgument(extensions.stream().allMatch(o -> !o.contains(":")),
                    "An extension contains an invalid character ':'");
            // Extensions are lowercased because formatOcid lowercases the output and the parser
            // lowercases the input. Keeping them lowercase here keeps getExtensions() equal before
            // and after a round trip.
            this.extensions = Collections.unmodifiableList(extensions.stream()
                    .map(s -> s.toLowerCase(Locale.ENGLISH))
                    .collect(Collectors.toList()));
        }

        // Random entropy bytes only; version and AD code are added by encodeAD
        ByteBuffer buffer = ByteBuffer.allocate(NUM_BYTES_ENTROPY);
        // SecureRandom is shared across threads. Every new Id gets 16 fresh random bytes.
        byte[] randomBytes = new byte[NUM_BYTES_ENTROPY];
        RANDOM.nextBytes(randomBytes);
        buffer.put(randomBytes);

        this.entropy = buffer.array();
        // The entity-specific id is computed once here, and the serialized string is built from it
        // so that both agree.
        this.entitySpecificId = encodeAD(availabilityDomain, this.entropy);
        this.serialized = formatOcid(this.entityType, this.realm, this.region, this.availabilityDomain, this.extensions,
                this.entitySpecificId);
    }

    /**
     * Construct an Id by parsing the given string.
     *
     * @param ocid The serialized form of the OCID, including version and all the rest
     * @throws InvalidOCIDException If the OCID is badly formatted (and can't be parsed)
     * @throws NullPointerException If ocid is null
     */
    public IdV1(@NonNull String ocid) throws InvalidOCIDException {
        // Lowercasing the whole string first makes parsing case-insensitive, and it makes every
        // extension lowercase. The split keeps empty middle fields, so "ocidv1:a:b::x" yields an
        // empty region field at index 3. Trailing empty fields are dropped, so a string ending in
        // ':' loses that last field.
        String[] parts = ocid.toLowerCase(Locale.ENGLISH).split(":");

        // Enable deserialization of OCIDv1 strings that include extensions for version1.
        if (parts.length < 5 || !OCID_VER.equals(parts[0])) {
            throw new InvalidOCIDException("Unrecognized OCID: %s", ocid);
        }

        try {
            this.entityType = EntityType.fromCode(parts[1]);
        } catch (IllegalArgumentException iae) {
            throw new InvalidOCIDException(iae, "Invalid entity type: %s", parts[1]);
        }

        try {
            this.realm = Realm.fromName(parts[2]);
        } catch (IllegalArgumentException iae) {
            throw new InvalidOCIDException(iae, "Invalid realm name: %s", parts[2]);
        }

        try {
            this.region = parts[3].length() > 0 ? Region.fromName(parts[3]) : null;
        } catch (IllegalArgumentException iae) {
            throw new InvalidOCIDException(iae, "Invalid region name: %s", parts[3]);
        }

        // Everything between the region (index 3) and the last field counts as an extension. With
        // exactly 5 parts the range 4..4 is empty, so the list is empty.
        this.extensions = Collections.unmodifiableList(Arrays.asList(Arrays.copyOfRange(parts, 4, parts.length - 1)));
        // Note: the whole OCID is lowercased above, so extensions are always lowercase.

        this.entitySpecificId = parts[parts.length - 1];

        // Now the part that contains byte[] that we need to parse (simultaneously checks and converts encoding)
        byte[] idBytes;
        try {
            // The Base32 codec needs uppercase input, but serialized OCIDs are lowercase. Padding
            // was stripped on encode, and the decode here runs without it.
            idBytes = BASE_32.decode(this.entitySpecificId.toUpperCase(Locale.ENGLISH));
        } catch (RuntimeException re) {
            throw new InvalidOCIDException(re, "Invalid resource-type-specific encoding %s", this.entitySpecificId);
        }
        ByteBuffer buffer = ByteBuffer.wrap(idBytes);
        try {
            // Byte layout: 1 version byte, 4 AD-code bytes, then 16 entropy bytes, which is 21
            // bytes in all. A shorter payload underflows in one of these reads and is reported as
            // an InvalidOCIDException.
            byte thisVer = buffer.get();
            if (thisVer != VER) {
                throw new InvalidOCIDException("Cannot decode IdV1 with entity-type-specific-id version %s", thisVer);
            }
            byte[] adBytes = new byte[NO_AD_BYTES.length];
            buffer.get(adBytes);

            // Everything after is entropy, but we need to transform the AD to the AD type we use
            String adCode = new String(adBytes);
            AvailabilityDomain ad;
            try {
                ad = AvailabilityDomain.fromIdCode(adCode);
            } catch (IllegalArgumentException iae) {
                throw new InvalidOCIDException(iae, "Cannot decode AD");
            }
            // NO_AD is represented as a null AD
            this.availabilityDomain = AvailabilityDomain.NO_AD.equals(ad) ? null : ad;

            // An AD is only meaningful together with a region
            if (this.availabilityDomain != null && this.region == null) {
                throw new InvalidOCIDException("OCID has an AD encoded but no region ");
            }

            // rest of buffer is entropy we lifted from the OCID
            this.entropy = new byte[NUM_BYTES_ENTROPY];
            // Any bytes left after the 16 entropy bytes are ignored.
            buffer.get(entropy);

            // The serialized form is rebuilt from the parsed fields, not copied from the input. So
            // getSerialized() returns a normalized lowercase form with no trailing fields beyond
            // the id.
            this.serialized = formatOcid(this.entityType, this.realm, this.region, this.availabilityDomain,
                    this.extensions, this.entitySpecificId);
        } catch (BufferUnderflowException bue) {
            throw new InvalidOCIDException(bue, "Buffer underflow while parsing OCID");
        }
    }

    /**
     * Returns serialized version of this identifier.
     *
     * @return non-null string form of the Identifier.
     */
    @Override
    public String serialize() {
        return serialized;
    }

    /**
     * Converts a serialized form of an OCID to an {@link Id}
     *
     * @param ocid Serialized representation of the OCID
     * @return a typed Id if the ocid could be parsed, otherwise empty
     * @throws NullPointerException If ocid is null
     */
    public static Optional<IdV1> fromString(@NonNull String ocid) {
        // Parse failures become an empty Optional. A null argument still throws, though.
        try {
            return Optional.of(new IdV1(ocid));
        } catch (InvalidOCIDException e) {
            return Optional.empty();
        }
    }

    /**
     * Gets the version of the id.
     *
     * @return the version
     */
    @Override
    public OCIDVersion getVersion() {
        return VERSION;
    }

    /**
     * Hash of the tenancy OCID.
     *
     * @return Always null
     */
    @Override
    public byte[] getTenancyHash() {
        return null;
    }

    /**
     * Size of team bits in number of bytes.
     *
     * @return Always 0
     */
    @Override
    public int getTeamBitsSize() {
        return 0;
    }

    /**
     * Team bits.
     *
     * @return Always null
     */
    @Override
    public byte[] getTeamBits() {
        return null;
    }

    /**
     * Format a V1 OCID with all the given attributes.
     *
     * @param entityType The type of entity identified by the OCID
     * @param realm      The realm in which the entity exists
     * @param region     A region reference or null
     * @param ad         An AD reference or null
     * @param extensions Optional extra parts of the OCID
     * @param id         The string form of the entity-type-specific ID that matches the other parts
     * @return A serialized, lowercase OCID formed by compositing all the given attributes
     * @throws NullPointerException If any of the parameters are null except 'region' or 'ad'
     */
    static String formatOcid(@NonNull EntityType entityType, @NonNull Realm realm, Region region,
                             AvailabilityDomain ad, @NonNull List<String> extensions, @NonNull String id) {
        // A null region gives an empty field, so the layout stays
        // ocidv1:type:realm:region:[ext:]*id. For example, no region and no extensions gives
        // "ocidv1:type:realm::id".
        String regionName = (region == null) ? "" : region.getName();
        // Each extension gets a trailing ':' so the id stays the last field. For example,
        // ["a","b"] becomes "a:b:".
        String extensionsSerialized = extensions.isEmpty() ? "" : String.join(":", extensions) + ":";
        String serialized = String.format("%s:%s:%s:%s:%s%s", OCID_VER, entityType.getName(), realm.getName(),
                regionName, extensionsSerialized, id);
        return serialized.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Encode the entity-type specific part of the Id: version byte, AD code and entropy.
     *
     * @param availabilityDomain An AD or null
     * @param entropy            The id-specific random bytes
     * @return A lowercase, unpadded Base32 string of version, AD code and entropy (see <code>BASE_32</code>)
     */
    static String encodeAD(AvailabilityDomain availabilityDomain, byte[] entropy) {
        // When there is no AD, the 4 zero bytes stand in for the AD field, so the payload keeps a
        // fixed width.
        byte[] ad = NO_AD_BYTES; // all zeros
        if (availabilityDomain != null) {
            String adCode = availabilityDomain.getIdCode();
            ad = adCode.getBytes(StandardCharsets.UTF_8);
            // The parser always reads exactly 4 AD bytes. A code of any other length would corrupt
            // the decoded entropy.
            Preconditions.checkArgument(ad.length == 4, "Refusing to encode non-4-byte code %s", adCode);
        }

        // 1-byte version + AD code + entropy
        int length = 1 + ad.length + entropy.length;
        ByteBuffer buffer = ByteBuffer.allocate(length).put(VER).put(ad).put(entropy);

        // Strip padding ('=') and lowercase to make OCIDs readable
        String encoded = BASE_32.encodeAsString(buffer.array()).replaceAll("=+$", "");
        return encoded.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Create a new builder for constructing Ids.
     *
     * @return IdBuilder.
     */
    public static IdBuilder builder() {
        return new IdBuilder(Id.OCIDVersion.V1);
    }

    @Override
    @NonNull
    public EntityType getEntityType() {
        return entityType;
    }

    @Override
    @NonNull
    public Realm getRealm() {
        return realm;
    }

    /**
     * Returns the region.
     *
     * @return The region or null if not configured.
     */
    @Override
    public Region getRegion() {
        return region;
    }

    /**
     * Returns the extensions of the OCID.
     *
     * @return The extensions, empty if there are none.
     */
    @Override
    @NonNull
    public List<String> getExtensions() {
        return extensions;
    }

    @Override
    @NonNull
    public String getEntitySpecificId() {
        return entitySpecificId;
    }

    @Override
    public AvailabilityDomain getAvailabilityDomain() {
        return availabilityDomain;
    }

    @Override
    @NonNull
    public byte[] getEntropy() {
        return entropy;
    }

    @NonNull
    public String getSerialized() {
        return serialized;
    }

}
