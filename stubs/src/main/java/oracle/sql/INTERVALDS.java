// Stand-in for the database driver's oracle.sql.INTERVALDS: an INTERVAL DAY TO SECOND value
// in its text form "[+|-]D HH:MM:SS[.fff]".
package oracle.sql;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class INTERVALDS extends Datum {
    private static final Pattern FORM = Pattern.compile("\\s*([+-]?)(\\d+) (\\d{1,2}):(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{1,9}))?\\s*");
    private final Duration duration;

    public INTERVALDS(String text) {
        // The bytes kept are the UTF-8 text as given, whereas the driver's INTERVALDS holds the
        // database's fixed-length binary interval form.
        super(text.getBytes(StandardCharsets.UTF_8));
        Matcher m = FORM.matcher(text);
        if (!m.matches()) {
            throw new IllegalArgumentException("Not an INTERVAL DAY TO SECOND: " + text);
        }
        Duration d = Duration.ofDays(Long.parseLong(m.group(2)))
                .plusHours(Long.parseLong(m.group(3)))
                .plusMinutes(Long.parseLong(m.group(4)))
                .plusSeconds(Long.parseLong(m.group(5)));
        if (m.group(6) != null) {
            d = d.plusNanos(Long.parseLong((m.group(6) + "00000000").substring(0, 9)));
        }
        duration = "-".equals(m.group(1)) ? d.negated() : d;
    }

    /** The interval as a java.time value, the form the stand-in driver binds. */
    public Duration toDuration() {
        return duration;
    }
}
