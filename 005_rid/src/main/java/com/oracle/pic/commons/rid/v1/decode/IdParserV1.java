package com.oracle.pic.commons.rid.v1.decode;

import com.oracle.pic.commons.rid.RidMetadata;
import com.oracle.pic.commons.rid.util.BitwiseOperation;
import com.oracle.pic.commons.rid.v1.IdCommonV1;
import com.oracle.pic.commons.util.Region;

import java.time.Instant;
import java.util.BitSet;

/**
 * parse requestId according to the map(available in IdCommonV1) connections to different values.
 */
public class IdParserV1 {

    private final RidMetadata data;

    /**
     * Each parser instance holds its own result object, so a new instance is needed for each
     * parse.
     */
    public IdParserV1() {
        // parse result stored at metadata with version number
        data = RidMetadata.builder().version(RidMetadata.Version.V1).build();
    }

    public RidMetadata parse(BitSet ridBits) {
        //fetch bits according to the map
        byte[] timeBytes = ridBits.get(IdCommonV1.TIMESTAMP_OFFSET, IdCommonV1.REGION_OFFSET).toByteArray();
        byte[] regionBytes = ridBits.get(IdCommonV1.REGION_OFFSET, IdCommonV1.CHECKSUM_OFFSET).toByteArray();

        //parse values to get their actual values
        parseTime(timeBytes);
        parseRegion(regionBytes);

        return data;
    }

    /**
     * parse epoch second with input timeBytes
     */
    private void parseTime(byte[] timeBytes) {
        long epochSecond = BitwiseOperation.readBytesToNum(timeBytes);
        // The stored value is the epoch second modulo TIME_PRECISION, and that value is read back
        // directly.
        data.setTime(Instant.ofEpochSecond(epochSecond));
    }

    /**
     * parse airport code with input regionBytes
     */
    private void parseRegion(byte[] regionBytes) {
        // Trailing zero bytes are already dropped, so a code shorter than four characters decodes
        // without padding. The bytes are decoded with the platform default charset.
        data.setRegion(Region.fromAirportCode(new String(regionBytes)));
    }
}
