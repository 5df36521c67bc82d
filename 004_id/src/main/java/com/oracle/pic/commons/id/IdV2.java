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
import lombok.Data;
import lombok.NonNull;

import org.apache.commons.codec.binary.Base32;

/**
 * An OCID of version 2.
 * <p>
 * Format:
 * <pre>
 * {@code
 *   ocid1.<entity type>.<realm>.<region>.[<extension>.]*<entity-specific id>
 * }
 * </pre>
 * <p>
 * The region may be empty. The whole OCID is lowercase, including the Base32 entity-specific id.
 * <p>
 * The entity-specific id is built as follows:
 * <p>
 * 1) A 1-byte version (0), a 4-byte AD code (all zero when there is no AD) and 32 bytes of entropy are
 * concatenated.
 * 2) These bytes are encoded as Base32.
 * 3) Trailing `=` padding is removed and the result is lowercased.
 */
@Data
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public final class IdV2 implements Id {
    private static final OCIDVersion VERSION = OCIDVersion.V2;

    static final String OCID_VER = "ocid1";

    private static final byte VER = 0x00;

    /**
     * An entropy pool based on two separate SecureRandom instances, each contributing 128 bits.
     */
    private static final Random RANDOM1 = new SecureRandom();
    private static final Random RANDOM2 = new SecureRandom();

    /**
     * The number of bytes of entropy to use in an OCID V2.
     */
    static final int NUM_BYTES_ENTROPY = 32;

    /**
     * Shared Base32 codec.
     */
    private static final Base32 BASE_32 = new Base32();

    /**
     * AD code bytes encoded when no availability domain is set.
     */
    private static final byte[] NO_AD_BYTES = new byte[]{0, 0, 0, 0};

    @NonNull
    private final EntityType entityType;

    @NonNull
    private final Realm realm;

    private final Region region;

    @NonNull
    private final List<String> extensions;

    // lowercase, unpadded Base32
    @NonNull
    private final String entitySpecificId;

    private final AvailabilityDomain availabilityDomain;

    // bytes to encode
    @NonNull
    private final byte[] entropy;

    @NonNull
    private final String serialized;

    /**
     * Creates a new {@link IdV2} with fresh random entropy.
     *
     * @param entityType the entity type.
     * @param realm the realm.
     * @param region the region, required if {@code availabilityDomain} is set.
     * @param availabilityDomain the availability domain, which must be in {@code region}.
     * @param extensions the extensions, none of which may contain '.'.
     */
    public IdV2(@NonNull EntityType entityType, @NonNull Realm realm, Region region,
            AvailabilityDomain availabilityDomain, List<String> extensions) {
        this.entityType = entityType;
        this.realm = realm;
        this.region = region;
        this.availabilityDomain = availabilityDomain;
        if (this.availabilityDomain != null) {
            // This check runs first so that region.getName() in the next message cannot fail on a
            // null region.
            Preconditions.checkArgument(region != null, "Region is required if AD is specified. Try %s",
                    this.availabilityDomain.getRegion().getName());
            Preconditions.checkArgument(this.availabilityDomain.getRegion().equals(this.region),
                    "AvailabilityDomain %s is not in region %s. Try %s", availabilityDomain.getName(), region.getName(),
                    availabilityDomain.getRegion().getName());
        }

        if (extensions == null) {
            this.extensions = Collections.emptyList();
        } else {
            // A '.' inside an extension would be split into separate parts on parsing, so the OCID
            // would not round-trip.
            Preconditions.checkArgument(extensions.stream().allMatch(extension -> !extension.contains(".")),
                    "An extension contains an invalid character '.'");
            // The extensions are lowercased here so that this field matches the serialized form
            // and the parsed form.
            this.extensions = Collections.unmodifiableList(extensions.stream()
                    .map(s -> s.toLowerCase(Locale.ENGLISH))
                    .collect(Collectors.toList()));
        }

        // Half of the entropy comes from each random source.
        ByteBuffer buffer = ByteBuffer.allocate(NUM_BYTES_ENTROPY);
        // One 16-byte array is reused for both halves. ByteBuffer.put copies the bytes, so the
        // first half is kept before the array is refilled.
        byte[] randomBytes = new byte[NUM_BYTES_ENTROPY / 2];
        RANDOM1.nextBytes(randomBytes);
        buffer.put(randomBytes);
        RANDOM2.nextBytes(randomBytes);
        buffer.put(randomBytes);
        this.entropy = buffer.array();

        // The id is built from the version, the AD code and the entropy, and then serialized. Both
        // are stored so that serialize() does no work.
        this.entitySpecificId = encodeAD(availabilityDomain, entropy);
        this.serialized = formatOcid(this.entityType, this.realm, this.region, this.availabilityDomain,
                this.extensions, entitySpecificId);
    }

    /**
     * To parse an IdV2, users should use {@link #fromString}, which returns a {@link Optional} containing an
     * {@link IdV2} if the input is valid.
     *
     * @param ocid the OCID to parse. This must represent a valid IdV2 OCID.
     * @throws InvalidOCIDException if the provided OCID is invalid.
     */
    public IdV2(@NonNull String ocid) throws InvalidOCIDException {
        // OCIDs are case-insensitive. Force them all to lower case for our internal processing.
        String[] parts = ocid.toLowerCase(Locale.ENGLISH).split("\\.");
        // The minimum is ocid1, type, realm, region and id. split drops trailing empty strings, so
        // an OCID ending in '.' has too few parts or a wrong last part.
        if (parts.length < 5 || !OCID_VER.equals(parts[0])) {
            throw new InvalidOCIDException("Unrecognized OCID: %s", ocid);
        }

        try {
            this.entityType = EntityType.fromCode(parts[1]);
        } catch (IllegalArgumentException e) {
            throw new InvalidOCIDException(e, "Invalid entity type: %s", parts[1]);
        }

        try {
            this.realm = Realm.fromName(parts[2]);
        } catch (IllegalArgumentException e) {
            throw new InvalidOCIDException(e, "Invalid realm name: %s", parts[2]);
        }

        try {
            // An empty region part (as in "ocid1.type.realm..id") means no region, matching what
            // formatOcid writes for a null region.
            this.region = (parts[3].length() > 0) ? Region.fromName(parts[3]) : null;
        } catch (IllegalArgumentException e) {
            throw new InvalidOCIDException(e, "Invalid region name: %s", parts[3]);
        }

        // The parts between the region and the last part are the extensions. With exactly 5 parts
        // the range is empty, which gives an empty list.
        this.extensions = Collections.unmodifiableList(
                Arrays.asList(
                        Arrays.copyOfRange(parts, 4, parts.length - 1)));

        // We've already confirmed that there are at least 5 parts, so this will not cause an index error.
        this.entitySpecificId = parts[parts.length - 1];


        byte[] idBytes;
        try {
            // The codec's alphabet is uppercase, so the lowercase id is raised back before
            // decoding. Missing padding is accepted by the decoder here, since the encoder strips
            // it.
            idBytes = BASE_32.decode(entitySpecificId.toUpperCase(Locale.ENGLISH));
        } catch (RuntimeException e) {
            throw new InvalidOCIDException(e, "Invalid resource-type-specific encoding %s", entitySpecificId);
        }

        ByteBuffer buffer = ByteBuffer.wrap(idBytes);
        // An id that decodes to fewer than 37 bytes fails on one of the reads below with
        // BufferUnderflowException. That exception is turned into InvalidOCIDException.
        try {
            // idBytes contains a byte representing the id version, then a 4-byte AD code, then the random bytes
            byte thisVer = buffer.get();
            // Only id version 0 is understood. Any other leading byte rejects the OCID rather than
            // misreading the layout.
            if (thisVer != VER) {
                throw new InvalidOCIDException("Cannot decode IdV2 with entity-type-specific-id version %s", thisVer);
            }

            byte[] domainBytes = new byte[4];
            buffer.get(domainBytes);
            String domainCode = new String(domainBytes);
            AvailabilityDomain ad;
            // Map the 4-byte code back to an AD; NO_AD means the OCID carries none.
            try {
                ad = AvailabilityDomain.fromIdCode(domainCode);
            } catch (IllegalArgumentException e) {
                throw new InvalidOCIDException(e, "Cannot decode AD");
            }

            // The all-zero code maps to NO_AD, which is stored as null so it matches the null used
            // by the other constructor.
            availabilityDomain = AvailabilityDomain.NO_AD.equals(ad) ? null : ad;
            // An AD needs a region, the same rule the other constructor enforces.
            if (availabilityDomain != null && region == null) {
                throw new InvalidOCIDException("OCID has an AD encoded but no region ");
            }

            entropy = new byte[NUM_BYTES_ENTROPY];
            buffer.get(entropy);
        } catch (BufferUnderflowException e) {
            throw new InvalidOCIDException(e, "Buffer underflow while parsing OCID");
        }

        // This is rebuilt from the parsed parts rather than kept from the input. It is therefore
        // always lowercase, and with no trailing '=' only if the input had none.
        this.serialized = formatOcid(entityType, realm, region, availabilityDomain, extensions, entitySpecificId);
    }

    /**
     * @return the serialized value of this {@link IdV2}.
     */
    @Override
    public String serialize() {
        return serialized;
    }

    /**
     * A safe way to parse {@code ocid} as an {@link IdV2} that doesn't throw an exception.
     *
     * @param ocid the OCID to parse as an {@link IdV2}.
     * @return an {@link Optional} containing an {@link IdV2} if the provided OCID is valid, and an empty
     * {@link Optional} otherwise.
     */
    public static Optional<IdV2> fromString(@NonNull String ocid) {
        try {
            // Only InvalidOCIDException becomes an empty Optional. A null ocid still fails through
            // @NonNull.
            return Optional.of(new IdV2(ocid));
        } catch (InvalidOCIDException e) {
            return Optional.empty();
        }
    }

    @Override
    public OCIDVersion getVersion() {
        return VERSION;
    }

    @Override
    public byte[] getTenancyHash() {
        // V2 OCIDs carry no tenancy hash or team bits, so these accessors return null or 0.
        return null;
    }

    @Override
    public int getTeamBitsSize() {
        return 0;
    }

    @Override
    public byte[] getTeamBits() {
        return null;
    }

    /**
     * Formats the parts of an OCID as its lowercase string form.
     *
     * @return the serialized OCID.
     */
    static String formatOcid(
            @NonNull EntityType entityType,
            @NonNull Realm realm,
            Region region,
            AvailabilityDomain availabilityDomain,
            @NonNull List<String> extensions,
            @NonNull String id) {
        String regionName = region == null ? "" : region.getName();
        String extensionsSerialized = extensions.isEmpty() ?
                "" :
                String.join(".", extensions) + ".";

        String ocid = String.format(
                "%s.%s.%s.%s.%s%s",
                OCID_VER,
                entityType.getName(),
                realm.getName(),
                regionName,
                extensionsSerialized,
                id);

        // OCIDs are case-insensitive. Force them all to lower case.
        ocid = ocid.toLowerCase(Locale.ENGLISH);

        return ocid;
    }

    /**
     * Encodes the entity-type-specific portion of an OCID using Base 32.
     * <p>
     * See class javadoc for more info.
     */
    static String encodeAD(AvailabilityDomain availabilityDomain, byte[] entropy) {
        // We have 2 potential options:
        // 1. AvailabilityDomain is not applicable, or is not specified
        // 2. AvailabilityDomain is applicable
        byte[] domainBytes;
        if (availabilityDomain == null) {
            // Four zero bytes decode back to NO_AD in the parsing constructor.
            domainBytes = NO_AD_BYTES;
        } else {
            String domainCode = availabilityDomain.getIdCode();
            domainBytes = domainCode.getBytes(StandardCharsets.UTF_8);
            // The decoder reads a fixed 4-byte AD slot, so a code of any other UTF-8 length would
            // shift the entropy and make the OCID unparseable.
            Preconditions.checkArgument(domainBytes.length == 4, "Refusing to encode non-4-byte code %s", domainCode);
        }

        int length = 1 + domainBytes.length + entropy.length;
        ByteBuffer buffer = ByteBuffer
                .allocate(length)
                .put(VER)
                .put(domainBytes)
                .put(entropy);

        // 37 bytes (1 + 4 + 32) is 296 bits, which Base32 encodes as 60 characters plus 4 '=' pads
        // to reach a multiple of 8. After stripping, every V2 id is 60 characters.
        String encoded = BASE_32.encodeAsString(buffer.array());

        // Strip the padding. OCIDs are case-insensitive. Force them all to lower case.
        encoded = encoded.replaceAll("=+$", "");
        return encoded.toLowerCase(Locale.ENGLISH);
    }

    public static IdBuilder builder() {
        return new IdBuilder(OCIDVersion.V2);
    }
}
