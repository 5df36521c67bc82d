package com.oracle.pic.kiev.sql;

import oracle.sql.INTERVALDS;

public class OracleDatatypeUtils {

    private static final int SECONDS_PER_DAY = 86400;
    private static final int SECONDS_PER_HOUR = 3600;
    private static final int SECONDS_PER_MINUTE = 60;

    /**
     * Convert from number of seconds to INTERVAL DAY TO SECOND
     * Unit: second(s).
     *
     * @param totalSeconds Total seconds in a span
     * @return an INTERVAL DAY TO SECOND value that defines the time span.
     */
    public static INTERVALDS toINTERVALDS(int totalSeconds)
    {
        final int days, hours, minutes, seconds;
        // Negative spans are rejected, so the format's leading plus is always correct.
        if (totalSeconds < 0) {
            throw new IllegalArgumentException("input seconds < 0: " + totalSeconds);
        }

        // Example: 90061 seconds gives 1 day, 1 hour, 1 minute and 1 second, formatted as "+1
        // 01:01:01".
        days = totalSeconds / SECONDS_PER_DAY;
        totalSeconds = totalSeconds % SECONDS_PER_DAY;

        hours = totalSeconds / SECONDS_PER_HOUR;
        totalSeconds = totalSeconds % SECONDS_PER_HOUR;

        minutes = totalSeconds / SECONDS_PER_MINUTE;

        seconds = totalSeconds % SECONDS_PER_MINUTE;

        return new INTERVALDS(String.format("+%d %02d:%02d:%02d", days, hours, minutes, seconds));
    }
}
