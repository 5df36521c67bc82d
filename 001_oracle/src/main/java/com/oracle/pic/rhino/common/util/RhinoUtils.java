/*
 * Formats a byte count with two decimals in the largest of KB, MB or GB that the count strictly
 * exceeds, falling back to KB.
 */
package com.oracle.pic.rhino.common.util;

public class RhinoUtils {

    public enum MBUnit {
        KB(1024), MB(1024 * 1024), GB(1024 * 1024 * 1024);

        private final long bytesSize;

        MBUnit(long bytesSize) {
            this.bytesSize =  bytesSize;
        }

        boolean isLessthan(double bytes) {
            return bytesSize < bytes;
        }

        public static String toBestFit(long bytes) {
            MBUnit unit = findBestFit(bytes);
            return String.format("%.2f ", (double) bytes / unit.bytesSize) + unit.name();
        }

        /**
         * The checks are strict: 1048576 bytes stays in KB as "1024.00 KB", while 3221225472 bytes
         * gives "3.00 GB".
         */
        private static MBUnit findBestFit(double bytes) {
            if (GB.isLessthan(bytes)) {
                return GB;
            }

            if (MB.isLessthan(bytes)) {
                return MB;
            }

            return KB;
        }
    }
}
