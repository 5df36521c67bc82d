/*
 * Turns one access log line into a record: getLogRecord matches the full line layout, takes
 * client, user, time, request, status, size and host, and reduces the host to a tenant id.
 * getTimestamp reads only the bracketed time, so callers can still track progress through lines
 * the full layout rejects. When the layout does not match, both log a warning and return null or 0
 * instead of throwing.
 */
package oracle.dbtools.ords.metrics;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ToString
@Getter
public class AccessLogRecord {

    private static final Logger log = LoggerFactory.getLogger(AccessLogRecord.class);

    private static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MMM/yyyy:HH:mm:ss Z", Locale.ENGLISH);
    /**
     * Eleven space-separated fields: group 3 is the bracketed time, groups 4, 7 and 8 are quoted,
     * group 6 may be '-', and group 10 is the host used for the tenant.
     */
    private static final Pattern pattern = Pattern.compile("(\\S+) (\\S+) \\[([^]]*)] \"(.+?)\" (\\d{3}) (\\d+|-) \"(.*?)\" \"(.*?)\" (\\d+) (\\S+) (\\S+)");
    /**
     * The tenant id is the run of word characters before the host's first '-', and only when
     * '.adb.' follows it. For host "t1-x.adb.y" the id is "t1"; any other host gives "-".
     */
    private static final Pattern hostPattern = Pattern.compile("(\\w+)-\\S*\\.adb\\..*");
    private static final Pattern timestampPattern = Pattern.compile("(\\S+) (\\S+) \\[([^]]*)] .*");
    private final String clientIP;
    private final String user;
    private final long timestamp;
    private final String request;
    private final int statusCode;
    private final int responseSize;
    private final String tenantId;

    AccessLogRecord(String clientIP, String user, long timestamp, String request, int statusCode, int responseSize, String tenantId) {
        this.clientIP = clientIP;
        this.user = user;
        this.timestamp = timestamp;
        this.request = request;
        this.statusCode = statusCode;
        this.responseSize = responseSize;
        this.tenantId = tenantId;
    }

    static AccessLogRecord getLogRecord(String logLine) {
        Matcher matcher = pattern.matcher(logLine);
        if (matcher.matches()) {
            String clientIP = matcher.group(1);
            String user = matcher.group(2);
            String timestampStr = matcher.group(3);
            String request = matcher.group(4);
            int statusCode = Integer.parseInt(matcher.group(5));
            int responseSize = matcher.group(6).equals("-") ? 0 : Integer.parseInt(matcher.group(6));
            String host = matcher.group(10); // host
            Matcher hostMatcher = hostPattern.matcher(host);
            String tenantId = hostMatcher.matches() ? hostMatcher.group(1) : "-";

            // The zone offset in the text is applied, so the result is UTC epoch milliseconds. A
            // bracketed time that does not fit the formatter throws rather than returning null.
            long timestamp = Instant.from(dateFormatter.parse(timestampStr)).toEpochMilli();

            return new AccessLogRecord(clientIP, user, timestamp, request, statusCode, responseSize, tenantId);
        }
        log.warn("Invalid access log record format: {}", logLine);
        return null;
    }

    /**
     * Returns 0 on a miss, so a caller that keeps the maximum timestamp seen is never moved
     * forward by an unreadable line.
     */
    static long getTimestamp(String logLine) {
        Matcher matcher = timestampPattern.matcher(logLine);
        if (matcher.matches()) {
            String timestampStr = matcher.group(3);
            return Instant.from(dateFormatter.parse(timestampStr)).toEpochMilli();
        }
        log.warn("Invalid access log record timestamp format: {}", logLine);
        return 0;
    }
}
