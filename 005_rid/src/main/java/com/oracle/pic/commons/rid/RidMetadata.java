/*
 * Mutable holder of the fields read from or written into a request id. It can be made through the
 * builder, the all-arguments constructor or the no-argument constructor with setters, and any
 * field may be left null. Version.getValue is the number stored in the version bits.
 */
package com.oracle.pic.commons.rid;

import com.oracle.pic.commons.util.Region;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * What a call-stack request id encodes: its format version, when and in which region it was made.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RidMetadata {

    /**
     * Format versions; the value is the number written in the id's version bits. V0 stands for
     * ids that carry no metadata.
     */
    public enum Version {
        V0(0),
        V1(1);

        private final int value;

        Version(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private Version version;
    private Instant time;
    private Region region;
}
