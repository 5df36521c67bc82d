/*
 * Command-line entry point that takes settings from a config file and then the arguments, works
 * out the time window and metrics mode, scans the access log directory once, and saves the last
 * processed record time. Options are declared on GetOpt before anything is loaded, so the conf
 * file and the arguments can fill them, with arguments overriding the file. A state file in the
 * log directory gives a resume point when no start option was set. OCIMetrics must be initialised
 * in internal or public mode before AccessLog.scan runs, and OCIMetrics.shutdown follows the scan.
 * A shutdown hook sets shuttingDown and then waits for the main thread to end.
 */
package oracle.dbtools.ords.metrics;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrdsMetrics {
    private static final Logger log = LoggerFactory.getLogger(OrdsMetrics.class);

    private static final String ORDS_METRICS_STATE_FILE = ".ords-metric";
    private static final String ORDS_METRICS_CONF_FILE = "/etc/ords-metrics.conf";
    private static final String DEFAULT_LOG_DIR = "/var/log/ords/access";
    private static final int DEFAULT_HEARTBEAT_INTERVAL = 60;

    private static final char OPT_LOGDIR = 'd';
    private static final char OPT_NAMESPACE = 'n';
    private static final char OPT_RESOURCE = 'r';
    private static final char OPT_COMPARTMENT = 'c';
    private static final char OPT_PROFILE = 'p';
    private static final char OPT_PROJECT = 'P';
    private static final char OPT_FLEET = 'F';
    private static final char OPT_START = 's';
    private static final char OPT_END = 'e';
    private static final char OPT_HEARTBEAT = 'b';
    private static final char OPT_HOSTNAME = 'H';
    private static final char OPT_VERBOSE = 'v';
    private static final char OPT_PREFIX = 'a';
    private static final char OPT_EMIT = 'i';

    /**
     * Timestamp read from the state file, or 0 when the file is absent or unreadable. The state
     * file is rewritten only when a scan reaches a later record than this.
     */
    private static long recordTime = 0L;

    /**
     * Set to true only by the shutdown hook below; it is package-visible, so other classes in the
     * package can read it.
     */
    static final AtomicBoolean shuttingDown = new AtomicBoolean(false);

    public static void main(String[] args) {
        GetOpt opt = new GetOpt("OrdsMetrics");
        opt.addOption(OPT_LOGDIR, "logdir", "Log directory", true, DEFAULT_LOG_DIR, false);
        opt.addOption(OPT_NAMESPACE, "namespace", "OCI metrics namespace", true, "dbtools_ords", false);
        opt.addOption(OPT_RESOURCE, "resource", "OCI metrics resource group", true, "ords", false);
        opt.addOption(OPT_COMPARTMENT, "compartment", "OCI metrics compartment", true);
        opt.addOption(OPT_PROFILE, "profile", "OCI profile", true);
        opt.addOption(OPT_PROJECT, "project", "OCI project", true, null, false, true);
        opt.addOption(OPT_FLEET, "fleet", "OCI fleet", true, null, false, true);
        opt.addOption(OPT_PREFIX, "prefix", "Metrics name prefix", true);
        opt.addOption(OPT_EMIT, "emit", "Disable sensor mode", false, null, false, true);
        opt.addOption(OPT_START, "start", "Scan log files with start time", true, null, false, true);
        opt.addOption(OPT_END, "end", "Scan log files with end time", true, null, false, true);
        opt.addOption(OPT_HEARTBEAT, "heartbeat", "Heartbeat interval in second, 0 to disable", true, String.valueOf(DEFAULT_HEARTBEAT_INTERVAL), false);
        opt.addOption(OPT_HOSTNAME, "hostname", "Hostname (default is FQDN of the local host)", true);
        opt.addOption(OPT_VERBOSE, "verbose", "Verbose mode");

        // first try to load options from conf file
        try {
            // A missing conf file is not an error, and a failed read only logs a warning, so the
            // arguments are still applied.
            if (Files.exists(Path.of(ORDS_METRICS_CONF_FILE))) {
                opt.load(ORDS_METRICS_CONF_FILE);
            }
        } catch (IOException e) {
            log.warn("Cannot load {}: {}", ORDS_METRICS_CONF_FILE, e.getMessage());
        }

        // then override with options, if any
        try {
            opt.load(args);
        } catch (IllegalArgumentException e) {
            // A help request is detected by the exception message containing -h or -?, which
            // prints usage and exits 0. Any other parse error prints the message and usage and
            // exits 2.
            if (e.getMessage().contains("-h") || e.getMessage().contains("-?")) {
                System.out.println(opt.usage());
                System.exit(0);
            }
            System.err.println(e.getMessage());
            System.err.println(opt.usage());
            System.exit(2);
        }

        opt.logOptions();

        // get options
        final File logDir = Path.of(opt.getString(OPT_LOGDIR)).toFile();
        final String compartment = opt.getString(OPT_COMPARTMENT);
        final String project = opt.getString(OPT_PROJECT);
        final String fleet = opt.getString(OPT_FLEET);
        // The start defaults to 0, which is the marker the state-file block checks before using
        // the saved time. The end defaults to Long.MAX_VALUE, which leaves the window open at the
        // top.
        long startDate = opt.getDate(OPT_START, 0L);
        long endDate = opt.getDate(OPT_END, Long.MAX_VALUE);
        final int heartbeatSec = opt.getInt(OPT_HEARTBEAT, DEFAULT_HEARTBEAT_INTERVAL);
        final boolean verbose = opt.getSwitch(OPT_VERBOSE);

        if (opt.getSwitch(OPT_EMIT)) {
            OCIMetrics.setSensorMode(false);
        }
        if (opt.isSet(OPT_PREFIX)) {
            OCIMetrics.setPrefix(opt.getString(OPT_PREFIX));
        }

        // try to read start timestamp from state file
        final Path stateFile = Path.of(logDir.getPath(), ORDS_METRICS_STATE_FILE);
        // The state file sets the start only when no explicit start was given, so -s always wins.
        if (Files.exists(stateFile)) {
            try {
                // A read or parse failure only warns, leaving recordTime at 0 and startDate as
                // given.
                recordTime = Long.parseLong(Files.readString(stateFile));
                if (startDate == 0L) {
                    startDate = recordTime;
                }
            } catch (Exception e) {
                log.warn("Cannot read timestamp from state file");
            }
        }

        // The fallback is evaluated before the call, so getHostName runs even when -H is set, and
        // its exception would stop startup.
        String hostname = opt.getString(OPT_HOSTNAME, getHostName());

        try {
            // Internal mode needs both project and fleet and takes precedence over a compartment.
            // Without either mode, the process exits 1.
            if (project != null && fleet != null) {
                // internal metrics need the region and availability domain files of the host
                if (!Files.exists(Paths.get("/etc/region")) || !Files.exists(Paths.get("/etc/availability-domain"))) {
                    System.err.println("Internal metrics are not supported on the host");
                    System.exit(3);
                }
                OCIMetrics.initInternalMetrics(project, fleet, hostname);
                // process only the last 2 hours of log
                final long twoHoursAgo = System.currentTimeMillis() - 2 * 60 * 60 * 1000;
                if (startDate < twoHoursAgo) {
                    startDate = twoHoursAgo;
                }
            } else if (compartment != null) {
                OCIMetrics.initPublicMetrics(compartment, opt.getString(OPT_NAMESPACE), opt.getString(OPT_RESOURCE), hostname, opt.getString(OPT_PROFILE));
                // ignore timestamp from state file for public usage, always start from now
                startDate = System.currentTimeMillis();
            } else {
                System.err.println("-c compartment option is required on this host");
                System.exit(1);
            }
        } catch (IOException e) {
            log.error("Cannot initialize metrics service: {}", e.getMessage());
            System.exit(4);
        }

        // The hook joins the main thread, so JVM shutdown waits until the scan loop has seen
        // shuttingDown and main has finished writing the state file.
        final Thread mainThread = Thread.currentThread();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                    log.info("shutting down");
                    shuttingDown.set(true);
                    try {
                        mainThread.join();
                    } catch (InterruptedException e) {
                        log.warn("main thread join interrupted");
                    }
                })
        );

        if (heartbeatSec != 0) {
            // The interval is passed in milliseconds, so the default of 60 gives 60000. The daemon
            // flag keeps the heartbeat thread from holding the JVM open after main returns.
            Heartbeat heartbeat = new Heartbeat(heartbeatSec * 1000);
            heartbeat.setDaemon(true);
            heartbeat.start();
        }

        log.info("start timestamp: {}", startDate);

        final AccessLog accessLog = new AccessLog(logDir, startDate, endDate, verbose);
        final long lastRecordTime = accessLog.scan();
        // The file is written only for a newer time. For example, if the file held 1000 and the
        // scan returns 1500, the file becomes "1500"; a return of 800 leaves it unchanged.
        if (lastRecordTime > recordTime) {
            try {
                Files.write(stateFile, String.valueOf(lastRecordTime).getBytes());
            } catch (IOException e) {
                log.warn("Cannot write timestamp to state file");
            }
        }

        OCIMetrics.shutdown();

        log.info("Ords metrics completed");
    }

    /**
     * Resolves the canonical name of the local host and turns a lookup failure into an unchecked
     * exception that ends startup.
     */
    static String getHostName() {
        try {
            return InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException e) {
            throw new RuntimeException(e);
        }
    }
}
