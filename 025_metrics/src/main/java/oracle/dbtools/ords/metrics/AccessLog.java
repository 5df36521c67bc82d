package oracle.dbtools.ords.metrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * ORDS access log processor. Processes the log files within the date range, then tails the current
 * log file and emits metrics for its log entries.
 *
 **/
public class AccessLog {

    private static final Logger log = LoggerFactory.getLogger(AccessLogRecord.class);
    /**
     * One day in milliseconds; day boundaries computed with it fall on UTC midnight, matching
     * FILE_FORMATTER's UTC zone.
     */
    private static final long MSEC_IN_DAY = 86400000L;
    private static final long DEFAULT_WAIT_MSEC = 5000L;
    /**
     * Formats and parses the date part of a log file name, e.g. 2024-03-05 becomes "2024_03_05".
     */
    private static final DateTimeFormatter FILE_FORMATTER = DateTimeFormatter.ofPattern("yyyy_MM_dd").withZone(ZoneOffset.UTC);

    // ORDS logs: ords_yyyy_MM_dd.log
    // ADBS container logs: ords-yyyy_MM_dd.request.log
    static final Pattern fileNamePattern = Pattern.compile("ords[_-]\\d{4}_\\d{2}_\\d{2}(\\.request)?\\.log");

    // wait time between log polls
    static long waitTimeMsec = DEFAULT_WAIT_MSEC;

    private final File dir;
    private final long startDate;
    private final long endDate;
    private long lastRecordTime = 0;
    private File currentFile;
    private enum FileNameType {
        UNKNOWN,
        ORDS,
        ADBS
    }
    private FileNameType fileNameType = FileNameType.UNKNOWN;
    private final boolean verbose;

    AccessLog(File dir, long startDate, long endDate, boolean verbose) {
        this.dir = dir;
        this.startDate = startDate;
        this.endDate = endDate;
        this.verbose = verbose;
    }

    /**
     *
     * Scan, tail and emits access log entries.
     *
     * On startup:
     *
     * - scan and process any pre-existing logs between startdate and enddate
     * - tail the log file for startdate - enddate records
     * - emit metrics (per record)
     *
     * After midnight each day, roll over to new log.
     *
     * Exit when log entry timestamp reaches enddate.
     *
     * @return the timestamp of the latest log record read
     */
    long scan() {
        // list all files in folder that match the log file pattern and date range
        File[] files = dir.listFiles((dir, name) -> {
            // Both bounds are truncated to midnight so a file is kept if any part of its day
            // overlaps the range, e.g. a start at 10:00 still keeps that day's file.
            long fileStartDate = startOfDay(startDate);
            long fileEndDate = startOfDay(endDate);
            if (fileNamePattern.matcher(name).matches()) {
                // Only names that matched fileNamePattern reach here, so the fixed substring in
                // startOfDay(String) holds a valid date.
                long fileTimestamp = AccessLog.startOfDay(name);
                return (fileTimestamp >= fileStartDate) && (fileTimestamp <= fileEndDate);
            }
            return false;
        });

        // process all pre-existing log files (that match date range) in sequence
        if (files != null)
            Arrays.stream(files).sorted().forEach(this::processLog);

        // file name templates for the current day's log
        String[] fileName = { "ords_%s.log", "ords-%s.request.log" };
        // While the naming style is unknown, each wait switches between the two templates so both
        // styles get probed.
        int fileNameIdx = 0;

        // tail the log until we reach due date
        for(; notDone(); ) {
            if (currentFile == null) {
                // get 'folder/ords[_-]yyyy_MM_dd[.request].log'
                long startofToday = startOfDay(System.currentTimeMillis());
                // Once a file has been found, its naming style is kept and only that template is
                // tried.
                String fileNameTemplate = fileNameType == FileNameType.UNKNOWN ?
                                                        fileName[fileNameIdx] :
                                                              fileNameType == FileNameType.ORDS ?
                                                                                fileName[0] : fileName[1];
                Path nextFile = dir.toPath().resolve(String.format(fileNameTemplate, FILE_FORMATTER.format(Instant.ofEpochMilli(startofToday))));
                if (Files.exists(nextFile)) {
                    currentFile = nextFile.toFile();
                    // A style already learned from a pre-existing file is not overwritten, so
                    // later days follow the first style seen.
                    setFileNameType(currentFile);
                }
                else {
                    if (fileNameType == FileNameType.UNKNOWN)
                        fileNameIdx = fileNameIdx ^ 1;

                    log.debug("{} does not exist. Waiting...", nextFile);
                    nap();
                }
            }
            if (currentFile != null) {
                // stop when
                // - the day rolls over or
                // - we are done
                tailLog(currentFile, lastRecordTime);
                // Cleared so the next pass resolves the file for the new day after a rollover.
                currentFile = null;
            }
        }

        // May be past endDate, since the last record read can fall after the range.
        return lastRecordTime;
    }

    private void processLog(File file) {
        // currentFile is left pointing at the last scanned file, but scan() resolves the tail file
        // by today's date whenever currentFile is null.
        currentFile = file;
        setFileNameType(currentFile);
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while (notDone() && ((line = reader.readLine()) != null)) {
                AccessLogRecord record = AccessLogRecord.getLogRecord(line);
                // Unparseable lines still advance the clock through their timestamp; a line with
                // no timestamp at all gives 0 and changes nothing.
                long timestamp = record == null ? AccessLogRecord.getTimestamp(line) : record.getTimestamp();
                // sanity
                if (timestamp > lastRecordTime)
                    lastRecordTime = timestamp;
                // if within date range - emit metric and move on
                if (record != null && (timestamp >= startDate && timestamp <= endDate)) {
                    if (verbose)
                        log.info(record.toString());
                    OCIMetrics.emit(record);
                }
            }
        }
        catch (IOException e) {
            log.error("Cannot process log file {}: {}", file.getName(), e.getMessage());
        }
    }

    void tailLog(File file, long doneTimestamp) {
        log.info("Tailing {}", file.getName());
        // Used to detect the day rollover: reading stops at end of file once the UTC day is past
        // this file's day.
        long fileStartOfDay = startOfDay(file.getName());
        try (BufferedReader input = new BufferedReader(new FileReader(file))) {
            for (;notDone();) {
                String line;
                if ((line = input.readLine()) != null) {
                    AccessLogRecord record = AccessLogRecord.getLogRecord(line);
                    long timestamp = record == null ? AccessLogRecord.getTimestamp(line) : record.getTimestamp();
                    // sanity
                    if (timestamp > lastRecordTime)
                        lastRecordTime = timestamp;
                    // only process log entries within date range
                    // skip entries already processed at start up
                    if (record != null && (timestamp > doneTimestamp && timestamp <= endDate)) {
                        if (verbose)
                            log.info(record.toString());
                        OCIMetrics.emit(record);
                    }
                }
                else if (startOfDay(System.currentTimeMillis()) > fileStartOfDay)
                    break;
                else
                    nap();
            }
        }
        catch (IOException e) {
            log.error("Cannot process log file {}: {}", file.getName(), e.getMessage());
        }
    }

    private void setFileNameType(File file) {
        // set file type (just once)
        if (fileNameType == FileNameType.UNKNOWN) {
            // Any name without "ords_" counts as ADBS, which holds because only the two patterned
            // styles reach here.
            fileNameType = file.getName().startsWith("ords_") ? FileNameType.ORDS : FileNameType.ADBS;
        }
    }

    private boolean notDone() {
        // Reading stops once any record timestamp reaches endDate, including a timestamp from an
        // unparsed line.
        return !OrdsMetrics.shuttingDown.get() && (lastRecordTime < endDate);
    }

    private static long startOfDay(long timestmap) {
        // Truncates to UTC midnight, e.g. 86400000 * 3 + 5000 becomes 259200000.
        return timestmap - (timestmap % MSEC_IN_DAY);
    }

    static long startOfDay(String fileName) {
        // Characters 5 to 14 hold yyyy_MM_dd after the five-character "ords_" or "ords-" prefix.
        String dateString = fileName.substring(5,15);
        return LocalDate.parse(dateString, FILE_FORMATTER).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    static void setWaitTimeMsec(long msec) {
        waitTimeMsec = msec;
    }
    private static void nap() {
        try {
            Thread.sleep(waitTimeMsec);
        } catch (InterruptedException e) {
            // The interrupt is logged and dropped, so the loop simply polls again.
            log.info("wait interrupted");
        }
    }

}
