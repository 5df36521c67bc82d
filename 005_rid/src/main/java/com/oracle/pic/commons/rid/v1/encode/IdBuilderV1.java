package com.oracle.pic.commons.rid.v1.encode;

import com.google.common.annotations.VisibleForTesting;
import com.oracle.pic.commons.rid.RidMetadata;
import com.oracle.pic.commons.rid.util.BitwiseOperation;
import com.oracle.pic.commons.rid.util.CRC16;
import com.oracle.pic.commons.rid.v1.IdCommonV1;
import com.oracle.pic.commons.util.Region;

import java.time.Instant;
import java.util.Base64;
import java.util.BitSet;

/**
 * To construct a RequestID according to mapping provided by the class
 *
 * RequestID bits in v1:
 *          bits   0 -   3: version
 *          bits   4 -  35: epoch timestamp (seconds)
 *          bits  36 -  67: region airport code (up to 4 chars)
 *          bits  68 -  83: checksum
 *          bits  84 - 191: unused, filled with random bits
 */
public class IdBuilderV1 {

    private final BitSet ridBits;
    /**
     * This constructor is package-private, so instances come from IdBuilder. Each instance
     * accumulates bits and is meant for a single build.
     */
    IdBuilderV1() {
        this.ridBits = new BitSet(IdCommonV1.ENCODE_LENGTH);
    }

    /**
     * perform all bit operations to encode the metadata's information
     * to the format that is mapped above with methods in this class
     * after done, it returns a b64 string from the encoded bits.
     *
     * @throws IllegalArgumentException in region encode if input airport code length > 4
     */
    public String build(RidMetadata data) throws IllegalArgumentException {
        if (!validate(data)) {
            throw new IllegalArgumentException("Missing one or more mandatory argument(s) while encoding request id");
        }

        // The order matters. The checksum must run after the version, time and region are written
        // and before the random filler, because the parser computes its CRC over bits 0 to 67
        // only.
        encodeVersion();
        encodeTime(data.getTime());
        //encode region as airport code

        encodeRegion(data.getRegion());

        encodeChecksum();

        // fill unused bits with random numbers and byte pad bit set to 192 bits
        byte[] result = fillUnusedBitsAndFinalize();

        //convert the bits to base64 string and verify and return it
        String encodedId = Base64.getUrlEncoder().encodeToString(result);
        if (!verify(encodedId)) {
            throw new RuntimeException("EncodedId verification failed. ID: " + encodedId);
        }
        return encodedId;
    }

    /**
     * Check that the metadata and its region are present.
     */
    private boolean validate(RidMetadata data) {
        return data != null && data.getRegion() != null;
    }

    private void encodeVersion() {
        // The version field is hard-coded to 1, which the parser maps back through
        // RidMetadata.Version values.
        BitwiseOperation.writeNumToBits(1, IdCommonV1.VERSION_OFFSET, IdCommonV1.VERSION_WIDTH, ridBits);
    }

    /**
     * encode epoch second into mapped bits
     *
     * @return epochSecond in the format after get module with TIME_PRECISION
     */
    @VisibleForTesting
    protected long encodeTime(Instant time) {
        // A null time falls back to the current instant.
        Instant curTime = time != null ? time : Instant.now();
        // Despite the variable name, the value is in seconds, not milliseconds.
        long curMillis = curTime.getEpochSecond() % IdCommonV1.TIME_PRECISION;
        BitwiseOperation.writeNumToBits(curMillis, IdCommonV1.TIMESTAMP_OFFSET, IdCommonV1.TIMESTAMP_WIDTH, ridBits);
        return curMillis;
    }

    /**
     * encode airport code to mapped bits
     *
     * @throws IllegalArgumentException  if input airport code length > 4
     */
    @VisibleForTesting
    protected void encodeRegion(Region region) throws IllegalArgumentException {
        String airportCode = region.getAirportCode();
        // Codes of up to four characters fit into the 32-bit region field at one byte per
        // character.
        if (airportCode.length() > 4) {
            throw new IllegalArgumentException("RequestId encoder V1 does not support airport code > 4 letters: " + airportCode);
        }

        char[] chars = airportCode.toCharArray();
        int idx = 0;
        for (int c : chars) {
            // Each character goes at an 8-bit step. The width passed is the field width, so a
            // character code of 256 or more can spill into the next character's bits.
            BitwiseOperation.writeNumToBits(c, (IdCommonV1.REGION_OFFSET + idx), IdCommonV1.REGION_WIDTH, ridBits);
            idx += 8;
        }
    }

    /**
     * Checksum will be calculated into the right offset in ridBits
     */
    @VisibleForTesting
    protected void encodeChecksum() {
        // At this point only bits 0 to 67 can be set, so the CRC input matches what validate later
        // extracts.
        int checksum = CRC16.fromBytes(ridBits.toByteArray());
        BitwiseOperation.writeNumToBits(checksum, IdCommonV1.CHECKSUM_OFFSET, IdCommonV1.CHECKSUM_WIDTH, ridBits);
    }

    private byte[] fillUnusedBitsAndFinalize() {
        BitwiseOperation.randomFill(IdCommonV1.UNUSED_OFFSET, IdCommonV1.ENCODE_LENGTH, ridBits);
        byte[] source = ridBits.toByteArray();
        byte[] target = new byte[IdCommonV1.ENCODE_LENGTH / 8];
        // toByteArray drops trailing zero bytes, so copy into an array of the full length
        System.arraycopy(source, 0, target, 0, source.length);
        return target;
    }

    /**
     * Verify if the length of encodeId is correct
     */
    @VisibleForTesting
    protected boolean verify(String encodedRid) {
        // Any 24-byte input encodes to 32 characters, so this check passes whenever the result has
        // the full 24 bytes.
        return encodedRid.length() == IdCommonV1.ID_LENGTH;
    }
}
