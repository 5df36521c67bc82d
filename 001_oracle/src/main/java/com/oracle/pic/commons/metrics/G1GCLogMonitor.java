package com.oracle.pic.commons.metrics;

import com.oracle.pic.commons.metrics.emitters.MetricEmitter;
import com.oracle.pic.commons.metrics.stats.Sum;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * <b>This class is deprecated.</b>
 * <p>
 * This class monitors GC logs to capture G1GC events and emit related metric to monitoring endpoint
 * Since it handles large amount of data frequently, it deliberately avoid using metrics library'
 * builtin APIs which are optimized for low volume but high metric count scenario. Monitor writes to
 * the given MetricEmitter directly instead.
 * <p>
 * It has following prerequisites:
 * <ul>
 * <li> detailed logging is enabled on JVM for the app (-Xloggc:/tmp/path)</li>
 * <li> app can read the log file</li>
 * <li> parent directory exists</li>
 * <li> base path points to a regular file name</li>
 * </ul>
 *
 * Generated metrics follows naming convention of GC log fields and puts everything under G1GC namespace:
 * Counter : ToSpaceOverflow, ToSpaceExhausted
 * Sensor  : Heap.Before, Heap.After, YoungGC, MixedGC, FullGC, AppGC, AppPauseTime
 * timer   : Duration
 */
@Deprecated
public class G1GCLogMonitor {
    private static final Logger log = LoggerFactory.getLogger(G1GCLogMonitor.class);

    private Worker worker;
    // false by default, false if stopped after started
    private boolean started = false;

    /**
     * Start to monitor GC log
     * @param emitter Metric emitter used to do actual emit
     */
    public void start(MetricEmitter emitter) {
        // A second start while running does nothing.
        if (started) {
            return;
        }
        RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
        // Only one -Xloggc: argument is used. If several are given, any one of them may be picked.
        Optional<String> gcLogBase = runtimeMxBean.getInputArguments().stream()
                .filter(s -> s.startsWith("-Xloggc:"))
                .findAny();
        if (!gcLogBase.isPresent()) {
            log.error("Unable to resolve the location of gc log. Make sure to specify -Xloggc parameter.");
            return;
        }
        // For example, "-Xloggc:/tmp/gc.log" gives the base path /tmp/gc.log.
        File basePath = new File(gcLogBase.get().substring("-Xloggc:".length()));
        // A bare name such as "gc.log" has no parent directory and is rejected here.
        if (basePath.getParentFile() == null || !basePath.getParentFile().exists()) {
            log.error("Given path is not valid: {}", basePath.getParentFile());
            return;
        }
        try {
            // This is set before the worker is built, so a failure in construction or thread start
            // resets it below.
            started = true;
            worker = new Worker(basePath, new LineConsumer(runtimeMxBean.getStartTime(), emitter));
            // This is a daemon thread, so the monitor never keeps the JVM alive on its own.
            worker.setDaemon(true);
            worker.setName("GCLog-Monitor-Thread");
            worker.start();
        } catch (Exception e) {
            started = false;
            log.error("Unable to start GC log monitor worker", e);
        }
    }

    /**
     * Stop the monitor.
     */
    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        // The worker exits only when this interrupt reaches it as an InterruptedException from
        // take().
        worker.interrupt();
    }

    /**
     * Watches the parent directory of the GC log and feeds new lines of the current log file to the consumer.
     */
    static final class Worker extends Thread {
        // current log file
        private Path logFile;
        // reader for current log file
        private BufferedReader br;

        private final File baseFile;
        private final WatchService watcher;
        private final Consumer<String> consumer;

        /**
         * The parent directory is watched rather than the file itself, because rollover creates
         * new files whose names start with the base name.
         */
        Worker(File basePath, Consumer<String> consumer) throws IOException {
            this.baseFile = basePath;
            this.watcher = FileSystems.getDefault().newWatchService();
            this.consumer = consumer;
            Path parent = baseFile.toPath().getParent();
            if (parent == null) {
                throw new IllegalArgumentException("Given path is invalid: " + baseFile);
            }
            // CREATE signals rollover to a new file, and MODIFY signals appended lines.
            parent.register(watcher, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_CREATE);
        }

        @Override
        public void run() {
            // IOExceptions are logged and the loop retries. Only an interrupt ends it.
            while (true) {
                // ensureFileReader can throw exception since parent can be deleted or doesn't match
                // given pattern for some time, e.g., during rollover of log file
                try {
                    // This runs on every pass, so the reader moves to the newest matching file
                    // even without a CREATE event for it.
                    ensureFileReader();
                    // Blocks until the watched directory reports events.
                    WatchKey wk = watcher.take();
                    for (WatchEvent<?> event : wk.pollEvents()) {
                        if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
                            //Read to the end of old file.
                            tryConsume();
                            //Switch to new file for create event, which doesn't count as read yet.
                            ensureFileReader();
                        }
                        // Events for other files in the directory are ignored.
                        if (logFile.getFileName().equals(event.context())) { // only content of current file matters
                            tryConsume();
                        }
                    }
                    // Without reset, the key stops delivering events and the loop would block
                    // forever.
                    wk.reset();
                } catch (IOException e) {
                    log.error("IOException in run()", e);
                } catch (InterruptedException e) {
                    log.error("InterruptedException in run()", e);
                    // interrupted by stop(), end the worker
                    return;
                }
            }
        }

        private void tryConsume() throws IOException {
            String line;
            // At the current end of file readLine returns null, but the reader stays open, so the
            // next call resumes after the last line read.
            while ((line = br.readLine()) != null) {
                try {
                    // A line that fails to parse is skipped, so one bad line cannot stop the
                    // worker.
                    consumer.accept(line);
                } catch (Exception e) {
                    log.debug("Error while processing line: {}", line, e);
                }
            }
        }

        /**
         * Ensure the reader covers current file pointed by baseFile
         */
        private void ensureFileReader() throws IOException {
            // Matching is by name prefix, so rolled files such as gc.log.0 or gc.log.1.current
            // qualify. listFiles returns null if the directory cannot be listed.
            File[] files = baseFile.getParentFile().listFiles(f -> f.getName().startsWith(baseFile.getName()));
            if (files == null) {
                throw new IOException("No file matches with " + baseFile.getName());
            }
            // The most recently modified matching file is taken to be the one being written.
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            File targetFile = files[files.length - 1];
            // Keeps the open reader and its read position while the newest file stays the same.
            if (targetFile.toPath().equals(logFile)) {
                // already on correct file, return
                return;
            }
            // otherwise, update to latest file
            if (br != null) {
                br.close();
            }
            logFile = targetFile.toPath();
            // A newly selected file is read from its beginning.
            br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(targetFile), StandardCharsets.UTF_8)
            );
        }
    }

    /**
     * Handle individual line
     */
    static class LineConsumer implements Consumer<String> {
        // prefix could be either: uptime in seconds, or ISO datetime
        private static final Pattern TIME = Pattern.compile("^(?<datetime>[0-9]+-[0-9T\\-:.+]+)?[ ]?(?<time>[0-9.]+)?: ");
        // GC entry
        private static final Pattern GC_ENTRY = Pattern.compile("\\[(?<content>.+), (?<duration>[0-9.]+) secs]$");
        /**
         * Matches the tail of a split entry, e.g. ", 0.0123456 secs]", on a line that has no
         * timestamp.
         */
        private static final Pattern GC_ENTRY_END = Pattern.compile(", [0-9.]+ secs]$");
        // memory section
        private static final Pattern SIZE_SECTION = Pattern.compile("(?<type>[^\\[ ]+): (?<sn1>[0-9.]+)(?<su1>[BKMG])(\\([0-9.MKBG]+\\))?->(?<sn2>[0-9.]+)(?<su2>[BKMG])(\\([0-9.MKBG]+\\))?");
        // heap size
        private static final Pattern SIZE_INFO = Pattern.compile(" (?<sn1>[0-9.]+)(?<su1>[BKMG])->(?<sn2>[0-9.]+)(?<su2>[BKMG])");
        // GC information
        private static final Pattern GC_TYPE = Pattern.compile("GC pause (\\((?<cause>[^)]+)\\))?( \\((?<type>[^)]+)\\))?( \\((?<extra>[^)]+)\\))?");
        /**
         * The offset must be numeric without a colon, e.g. +0000, and exactly millisecond
         * precision is required.
         */
        private static final DateTimeFormatter DATETIME_PARSER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        private final long jvmStartTime;
        private final Sensor appPauseTime;
        private final MetricEmitter emitter;

        /**
         * Holds the time of the last timestamped line. Heap detail lines, which carry no
         * timestamp, are stamped with it. It is null until the first such line.
         */
        private Instant currentTime;
        private String pendingLine;

        LineConsumer(long jvmStartTime, MetricEmitter emitter) {
            this.jvmStartTime = jvmStartTime;
            this.emitter = emitter;
            this.appPauseTime = MetricsScope.sensor("G1GC.AppPauseTime").stat("Total", new Sum());
        }

        @Override
        public void accept(String line) {
            // This is checked before timestamp parsing because a continuation line has no
            // timestamp of its own.
            if (pendingLine != null && GC_ENTRY_END.matcher(line).find()) {
                // this line continues previous line and this is the end
                processGCLine(pendingLine + line);
                pendingLine = null;
                return;
            }
            Matcher m = TIME.matcher(line);
            // Lines with no recognised timestamp fall through to the Eden heap check.
            if (m.find() && tryUpdateCurrentTime(m)) {
                String body = line.substring(m.end());
                if (body.startsWith("[")) {
                    if (body.endsWith("]")) {
                        processGCLine(body);
                    } else {
                        // a GC entry may be broken into multiple lines; keep it until its end arrives
                        pendingLine = body;
                    }
                } else if (body.startsWith("Total time for ")) {
                    processAppStopTime(body);
                }
            } else if (line.contains("[Eden:")) {
                processHeapData(line);
            }
        }

        /**
         * Update instant for the line. Returns true if the line has a timestamp, either seconds since JVM start
         * or an ISO datetime.
         */
        private boolean tryUpdateCurrentTime(Matcher m) {
            if (m.group("time") != null) {
                // Uptime seconds are added to the JVM start time in epoch millis. For example,
                // "12.345" gives start + 12345 ms, and the cast drops any fractional millisecond.
                currentTime = Instant.ofEpochMilli(jvmStartTime + (long) toMillis(m.group("time")));
                return true;
            } else if (m.group("datetime") != null) {
                // drop a trailing ':' captured by the pattern
                String datetime = m.group("datetime");
                if (datetime.endsWith(":")) {
                    datetime = datetime.substring(0, datetime.length() - 1);
                }
                // Throws if the text does not fit DATETIME_PARSER. accept lets that propagate, and
                // the worker logs it at debug and skips the line.
                currentTime = Instant.from(DATETIME_PARSER.parse(datetime));
                return true;
            }
            return false;
        }

        private void processHeapData(String line) {
            Matcher m = SIZE_SECTION.matcher(line);
            // Each section emits a Before and an After value. For example, "Eden:
            // 24.0M(24.0M)->0.0B(13.0M)" emits G1GC.Eden.Before 24.0 and G1GC.Eden.After 0.0.
            // Capacities in parentheses are ignored.
            while (m.find()) {
                String memoryType = m.group("type");
                emitter.emit("G1GC." + memoryType + ".Before", size(m.group("sn1"), m.group("su1")), currentTime);
                emitter.emit("G1GC." + memoryType + ".After", size(m.group("sn2"), m.group("su2")), currentTime);
            }
        }

        private void processGCLine(String body) {
            Matcher m = GC_ENTRY.matcher(body);
            // matches() requires the whole body to be one bracketed entry ending in ", N secs]".
            // Anything else is dropped silently.
            if (!m.matches()) {
                return;
            }

            // Seconds become milliseconds, e.g. "0.0123456" becomes 12.3456.
            double duration = toMillis(m.group("duration"));
            emitter.emit("G1GC.Duration", duration, currentTime);

            String content = m.group("content");
            // try move ahead and pull heap information if available
            m = SIZE_INFO.matcher(content);
            // Heap sizes follow a space, e.g. " 100M->50M". Cutting them off leaves only the label
            // for the prefix checks below.
            if (m.find()) {
                // if in \S->\S form, update content
                content = content.substring(0, m.start()).trim();
                emitter.emit("G1GC.Heap.Before", size(m.group("sn1"), m.group("su1")), currentTime);
                emitter.emit("G1GC.Heap.After", size(m.group("sn2"), m.group("su2")), currentTime);
            }
            // The System.gc() case must be checked before the generic Full GC case, or it would be
            // counted as FullGC.
            if (content.startsWith("Full GC (System.gc())")) {
                emitter.emit("G1GC.AppGC", duration, currentTime);
            } else if (content.startsWith("Full GC")) {
                emitter.emit("G1GC.FullGC", duration, currentTime);
            } else if (content.startsWith("GC concurrent")) {
                emitter.emit("G1GC.Metadata", duration, currentTime);
            } else if (content.startsWith("GC remark")) {
                emitter.emit("G1GC.Metadata", duration, currentTime);
            } else if (content.startsWith("GC cleanup")) {
                emitter.emit("G1GC.Metadata", duration, currentTime);
            } else {
                // this is GC pause (<cause>) (<type>) (<extra>)?
                m = GC_TYPE.matcher(content);
                if (m.find()) {
                    String type = m.group("type");
                    // Types other than young and mixed are emitted under their raw text, e.g.
                    // G1GC.<type>.
                    switch (type) {
                        case "young":
                            emitter.emit("G1GC.YoungGC", duration, currentTime);
                            break;
                        case "mixed":
                            emitter.emit("G1GC.MixedGC", duration, currentTime);
                            break;
                        default:
                            emitter.emit("G1GC." + type, duration, currentTime);
                            break;
                    }
                    // Spaces are removed from the cause, so "G1 Humongous Allocation" becomes
                    // G1GC.Cause.G1HumongousAllocation.
                    String cause = m.group("cause");
                    // this is cause, unless we know it is default cause
                    if (!"G1 Evacuation Pause".equals(cause)) {
                        // e.g. Humongous, Allocation Failure, Metadata GC Threshold, GCLocker Initiated
                        emitter.emit("G1GC.Cause." + cause.replace(" ", ""), duration, currentTime);
                    }
                    // Each extra annotation except initial-mark counts as one occurrence (value
                    // 1.0), not as a duration.
                    String extra = m.group("extra");
                    if (extra != null) {
                        // this is more specific cause such as to-space exhausted etc
                        switch (extra) {
                            case "initial-mark":
                                // this annotation is harmless
                                emitter.emit("G1GC.Metadata", duration, currentTime);
                                break;
                            case "to-space exhausted":
                                emitter.emit("G1GC.Counter.ToSpaceExhausted", 1.0, currentTime);
                                break;
                            case "to-space overflow":
                                emitter.emit("G1GC.Counter.ToSpaceOverflow", 1.0, currentTime);
                                break;
                            default:
                                // don't know about this, treat it as counter increase automatically
                                emitter.emit("G1GC.Counter." + extra, 1.0, currentTime);
                                break;
                        }
                    }
                }
            }
        }

        /**
         * Example:
         * Total time for which application threads were stopped: 1.2345678 seconds,
         * Stopping
         * threads took: 0.0123456 seconds
         */
        private void processAppStopTime(String body) {
            double stopTime = 0L;
            // With the example above on one line, "1.2345678" precedes "seconds," and "0.0123456"
            // precedes "seconds". The sum is 1.2469134 s, which is 1246.9134 ms. startsWith lets
            // "seconds," match.
            String[] arr = body.split(" ");
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].startsWith("seconds")) {
                    if (i - 1 >= 0) {
                        stopTime += toMillis(arr[i - 1]);
                    }
                }
            }
            // This goes through the sensor with a Sum stat, stamped with the line's time, rather
            // than straight to the emitter.
            appPauseTime.record(stopTime, currentTime.toEpochMilli());
        }

        private static double toMillis(String second) {
            double time = Double.parseDouble(second);
            return time * 1000.0;
        }

        /**
         * Units are binary. 1G is 1024M and 1K is 1/1024 M, so "512K" gives 0.5. An unrecognised
         * unit gives 0.
         */
        private static double size(String number, String unit) {
            // sizes are converted to megabytes
            double value = Double.parseDouble(number);
            switch (unit) {
                case "B":
                    return (value / 1024.0) / 1024.0;
                case "M":
                    return value;
                case "G":
                    return value * 1024.0;
                case "K":
                    return value / 1024.0;
                default:
                    return 0;
            }
        }
    }
}
