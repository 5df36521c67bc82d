/*
 * Turns a 32-character URL-safe Base64 request id back into metadata. parse checks the length,
 * decodes to a bit set, and asks getVersion, which first calls validate to compare a CRC16 over
 * bits 0–67 with the 16-bit checksum stored from bit 68. Only a matching checksum whose 4-bit
 * version field is V1 reaches IdParserV1; every other case returns null.
 */
package com.oracle.pic.commons.rid.v1.decode;

import com.google.common.annotations.VisibleForTesting;
import com.oracle.pic.commons.rid.RidMetadata;
import com.oracle.pic.commons.rid.util.BitwiseOperation;
import com.oracle.pic.commons.rid.util.CRC16;
import com.oracle.pic.commons.rid.v1.IdCommonV1;

import java.util.Base64;
import java.util.BitSet;

/**
 * Parse requestId string
 */
public class IdParser {
    public static RidMetadata parse(String callStackId) {
        // 32 Base64 characters decode to 24 bytes, the full 192-bit encoding.
        if (callStackId == null || callStackId.length() != IdCommonV1.ID_LENGTH) {
            return null;
        }

        //decode the b64 string to its original bit set
        byte[] decodedID;
        try {
            // Characters outside the URL alphabet raise IllegalArgumentException, turned into null
            // instead of propagated.
            decodedID = Base64.getUrlDecoder().decode(callStackId);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // valueOf is little-endian, so bit 0 is the lowest bit of the first byte.
        BitSet ridBits = BitSet.valueOf(decodedID);

        //parse id according to it's version
        final RidMetadata.Version ridVersion = getVersion(ridBits);
        switch (ridVersion) {
            case V1:
                return new IdParserV1().parse(ridBits);
            case V0:
            default:
                return null;
        }
    }

    /**
     * get the version of the requestId
     */
    @VisibleForTesting
    protected static RidMetadata.Version getVersion(BitSet ridBits) {
        if (validate(ridBits)) {
            // get re-indexes from 0, and toByteArray drops trailing zero bytes, so an all-zero
            // field reads as 0.
            byte[] bytes = ridBits.get(IdCommonV1.VERSION_OFFSET, IdCommonV1.VERSION_OFFSET + IdCommonV1.VERSION_WIDTH).toByteArray();
            int versionNum = (int) BitwiseOperation.readBytesToNum(bytes);
            for (RidMetadata.Version v : RidMetadata.Version.values()) {
                if (v.getValue() == versionNum) {
                    return v;
                }
            }
        }
        // A failed checksum and an unknown version both land here, which parse treats as
        // unparseable.
        return RidMetadata.Version.V0;
    }

    /**
     * perform checksum operation to verify requestId information hasn't been changed during transmission.
     */
    @VisibleForTesting
    protected static boolean validate(BitSet ridBits) {
        if (ridBits == null || ridBits.length() == 0) {
            return false;
        }

        //calculate crc and compare with checksum in ridBits
        int crc16Sum = CRC16.fromBytes(ridBits.get(IdCommonV1.VERSION_OFFSET, IdCommonV1.CHECKSUM_OFFSET).toByteArray());
        byte[] bytes = ridBits.get(IdCommonV1.CHECKSUM_OFFSET, IdCommonV1.CHECKSUM_OFFSET + IdCommonV1.CHECKSUM_WIDTH).toByteArray();
        long crc16Bits = BitwiseOperation.readBytesToNum(bytes);

        return crc16Sum == crc16Bits;
    }
}
