package com.oracle.pic.commons.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.oracle.pic.commons.rid.RequestIdUtils;
import com.oracle.pic.commons.rid.RidMetadata;
import com.oracle.pic.commons.util.AvailabilityDomain;
import com.oracle.pic.commons.util.EntityType;
import com.oracle.pic.commons.util.Realm;
import com.oracle.pic.commons.util.Region;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * Region lookup, OCID build/parse round trip, a bad OCID rejected, request ids carrying their region.
 */
public class OcidRegionRequestIdTest {

    @Test
    public void regionOcidAndRequestIdRoundTrip() throws Exception {
        Region phx = Region.fromPublicRegionName("us-phoenix-1");
        assertEquals(Region.PHX, phx);
        assertEquals(phx, Region.fromAirportCode("phx"));
        assertEquals(Realm.OC1, phx.getRealm());

        Id built = IdV2.builder().entityType(EntityType.IdentityUser).realm(Realm.OC1).region(phx).build();
        assertTrue(built.serialize().startsWith("ocid1.user.oc1.phx."));
        Id parsed = OCIDParser.fromString(built.serialize().toUpperCase());
        assertEquals(built.serialize(), parsed.serialize());
        assertEquals(EntityType.IdentityUser, parsed.getEntityType());
        assertEquals(phx, parsed.getRegion());

        String requestId = RequestIdUtils.generateRequestId(
                RidMetadata.builder().version(RidMetadata.Version.V1).region(phx).build(), "client-1");
        String[] parts = requestId.split("/");
        assertEquals("client-1", parts[0]);
        RidMetadata decoded = RequestIdUtils.parseCallStackId(parts[1]);
        assertEquals(RidMetadata.Version.V1, decoded.getVersion());
        assertEquals(phx, decoded.getRegion());
        assertEquals("client-1/" + parts[1], RequestIdUtils.getDownStreamRequestId(requestId));
        // a random id has no valid checksum, so it carries no metadata
        assertNull(RequestIdUtils.parseCallStackId(RequestIdUtils.generateUniqueId().substring(0, 32)));
    }

    @Test(expected = InvalidOCIDException.class)
    public void ocidWithCorruptedEntitySpecificPartIsRejected() throws Exception {
        Id built = IdV2.builder().entityType(EntityType.IdentityTenancy).realm(Realm.OC1).build();
        String ocid = built.serialize();
        // the last part must be base32 of a version byte, an AD code and 32 bytes of entropy
        OCIDParser.fromString(ocid.substring(0, ocid.length() - 10));
    }

    @Test
    public void devAdIsFoundByItsShortName() {
        assertEquals(AvailabilityDomain.DEV_1,
                AvailabilityDomain.fromRegionAndAdNumberName(Region.DEV, AvailabilityDomain.DEV_1.getAdNumberName()));
    }

    @Test
    public void callStackIdOutsideTheUrlSafeAlphabetHasNoMetadata() {
        assertNull(RequestIdUtils.parseCallStackId("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAA+/"));
    }

    @Test
    public void realmSurvivesJavaSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(Realm.OC1);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertSame(Realm.OC1, in.readObject());
        }
    }
}
