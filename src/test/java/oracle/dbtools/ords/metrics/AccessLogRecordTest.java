package oracle.dbtools.ords.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.time.Instant;

import org.junit.Test;

/** The tenant a status is counted for comes from the database host of the access-log line. */
public class AccessLogRecordTest {

    private static final String LINE = "10.0.0.7 - [14/Dec/2026:13:00:05 +0000] \"GET /ords/x/ HTTP/1.1\" %s 512 \"-\" \"curl\" 15 %s -";

    @Test
    public void tenantFromAutonomousHostElseDash() {
        AccessLogRecord adb = AccessLogRecord.getLogRecord(String.format(LINE, "404", "acme-db1.adb.us-phoenix-1.oraclecloudapps.com"));
        assertEquals("acme", adb.getTenantId());
        assertEquals(404, adb.getStatusCode());
        assertEquals(Instant.parse("2026-12-14T13:00:05Z").toEpochMilli(), adb.getTimestamp());
        assertEquals("-", AccessLogRecord.getLogRecord(String.format(LINE, "200", "db.example.com")).getTenantId());
    }

    @Test
    public void unparsableLineStillGivesItsTime() {
        String line = "10.0.0.7 - [14/Dec/2026:13:00:05 +0000] \"GET /ords/x/ HTTP/1.1\" 200 cut";
        assertNull(AccessLogRecord.getLogRecord(line));
        assertEquals(Instant.parse("2026-12-14T13:00:05Z").toEpochMilli(), AccessLogRecord.getTimestamp(line));
    }
}
