/*
 * Static front end that collects metric values from any thread and reports them from one
 * background thread. emit and record wrap each value as an Observation and push it onto a
 * lock-free queue, while sensors register their closed windows through schedule. The Worker drains
 * the queue and holds each value until its second is safely past. It then merges values per metric
 * and second, adds the sensor windows that are due, and hands everything to the MetricReporter.
 * Before init, and once shutdown has begun, values and schedules are only logged. Counters for the
 * pipeline are exposed through the Statistics MBean.
 */
package com.oracle.pic.telemetry.commons.metrics;

import com.oracle.pic.telemetry.commons.metrics.model.MetricName;
import com.oracle.pic.telemetry.commons.metrics.model.Observation;
import com.oracle.pic.telemetry.commons.metrics.model.TimeSeries;
import com.oracle.pic.telemetry.commons.utils.RateLimitedLogWriter;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.management.ManagementFactory;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.LongAdder;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.management.ObjectName;

import lombok.extern.slf4j.Slf4j;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Slf4j
@SuppressFBWarnings("SLF4J_SIGN_ONLY_FORMAT")
public final class Metrics {

    /**
     * Declared before the static block because static initializers run in textual order, so
     * registration needs this instance to exist already; emit and the worker update this same
     * instance.
     */
    static final Stats stats = new Stats();

    static {
        try {
            // A registration failure, such as the name already being taken in the platform server,
            // is logged and swallowed, so loading the class still succeeds.
            ManagementFactory.getPlatformMBeanServer().registerMBean(stats, ObjectName.getInstance("com.oracle.pic.telemetry.commons.metrics:type=Statistics"));
        } catch (Exception e) {
            log.error("Failed to register metrics statistics MBean", e);
        }
    }

    private static final Logger METRICS_LOGGER = LoggerFactory.getLogger("metrics.log");

    private static final RateLimitedLogWriter limitedLogWriter = new RateLimitedLogWriter(log, 10000);

    /**
     * Values waiting for the worker. Its size is tracked in stats.bufferQueueSize because
     * ConcurrentLinkedQueue.size() walks the whole queue.
     */
    private static final ConcurrentLinkedQueue<KeyValue> queue = new ConcurrentLinkedQueue<>();

    /**
     * Sensors keyed by the time after which they should be measured. Several sensors can share one
     * key, so each entry holds a list. A plain TreeMap, so schedule and the worker lock on it.
     */
    private static final TreeMap<Long, List<Sensor>> pendingSensors = new TreeMap<>();

    private static Worker worker;

    /**
     * Read by name and by the String sensor overloads at the moment a MetricName is built, so
     * names built before init get the empty map.
     */
    private static Map<String, String> defaultDimensions = Collections.emptyMap();

    /**
     * Volatile because emit and schedule read it without holding the class lock that shutdown sets
     * it under.
     */
    private static volatile boolean shuttingDown = false;

    private Metrics() {
    }

    public static synchronized void init(MetricReporter reporter) {
        init(reporter, Collections.emptyMap());
    }

    /**
     * Calling it again first stops the running worker, whose run loop flushes its values to the
     * old reporter. It then starts a fresh worker for the new reporter.
     */
    public static synchronized void init(MetricReporter reporter, Map<String, String> defaultDimensions) {
        if (Metrics.worker != null) {
            log.warn("Metrics system has been initialized already, stopping current worker");
            shutdown();
        }
        // Reset so that an init after shutdown accepts values again.
        shuttingDown = false;
        Metrics.defaultDimensions = defaultDimensions;
        Metrics.worker = new Worker(reporter);
        Metrics.worker.start();
        Runtime.getRuntime().addShutdownHook(new Thread(Metrics::shutdown));
    }

    /**
     * Counts one occurrence: value 1, count 1, stamped now.
     */
    public static void record(String name) {
        emit(name(name), 1, 1, System.currentTimeMillis());
    }

    public static void record(MetricName key) {
        emit(key, 1, 1, System.currentTimeMillis());
    }

    public static void emit(String name, double value) {
        emit(name(name), value, 1, System.currentTimeMillis());
    }

    public static void emit(MetricName key, double value) {
        emit(key, value, 1, System.currentTimeMillis());
    }

    public static void emit(String name, double value, long timestamp) {
        emit(name(name), value, 1, timestamp);
    }

    public static void emit(MetricName key, double value, long timestamp) {
        emit(key, value, 1, timestamp);
    }

    public static void emit(String name, double value, int count, long timestamp) {
        emit(name(name), value, count, timestamp);
    }

    /**
     * Every emit and record overload ends here, with count 1 and the current epoch millis as
     * defaults. The value is only queued, so the reporter sees it once the worker's threshold has
     * passed its second.
     */
    public static void emit(MetricName key, double value, int count, long timestamp) {
        KeyValue kv = new KeyValue(key, new Observation(timestamp, value, count));
        if (isActive()) {
            if (log.isTraceEnabled()) {
                log.trace("Emit = {}", kv);
            }
            queue.offer(kv);
            stats.totalEmitCount.increment();
            stats.bufferQueueSize.incrementAndGet();
        } else {
            log.info("Emit = {}", kv);
        }
    }

    public static Scope scope(String name) {
        return scope(name(name));
    }

    public static Scope scope(MetricName key) {
        return new Scope(key);
    }

    public static Timer timer(String name) {
        return timer(name(name));
    }

    public static Timer timer(MetricName key) {
        return new Timer(key);
    }

    public static MetricName name(String name) {
        return MetricName.of(name, defaultDimensions);
    }

    public static Sensor sensor(String name, Sensor parent) {
        return sensor(MetricName.of(name, defaultDimensions), parent);
    }

    public static Sensor sensor(MetricName name, Sensor parent) {
        return new Sensor(name, parent);
    }

    public static Sensor sensor(String name) {
        return sensor(name, null);
    }

    public static Sensor sensor(MetricName name) {
        return new Sensor(name, null);
    }

    /**
     * Called by Sensor when it opens a new window; the timestamp is the time after which the
     * worker should measure it.
     */
    static void schedule(Sensor sensor, long timestamp) {
        if (isActive()) {
            synchronized (pendingSensors) {
                pendingSensors.compute(timestamp, (time, sensors) -> {
                    if (sensors == null) {
                        LinkedList<Sensor> newList = new LinkedList<>();
                        newList.add(sensor);
                        return newList;
                    }
                    sensors.add(sensor);
                    return sensors;
                });
            }
        } else {
            log.info("Sensor [{}] scheduled for {}", sensor.getMetricName(), Instant.ofEpochMilli(timestamp));
        }
    }

    /**
     * Sets the flag first so emit stops queuing, then interrupts the worker, whose run loop leaves
     * on the interrupt and flushes what it holds. join waits up to 30 seconds for that.
     */
    public static synchronized void shutdown() {
        shuttingDown = true;
        if (Metrics.worker != null) {
            Metrics.worker.interrupt();
            try {
                Metrics.worker.join(30000);
            } catch (InterruptedException e) {
                log.info("Shutdown timed out");
            }
            // Pending schedules are dropped and the worker reference is cleared, so isActive
            // reports not initialized until the next init.
            pendingSensors.clear();
            Metrics.worker = null;
        }
    }

    /**
     * Runs on every emit and schedule; both messages go through the rate-limited writer rather
     * than the plain log.
     */
    private static boolean isActive() {
        if (Metrics.worker == null) {
            limitedLogWriter.warn("NotInitialized", "Metrics hasn't been initialized yet");
            return false;
        } else if (shuttingDown) {
            limitedLogWriter.info("ShuttingDown", "Shutdown is in progress");
            return false;
        }
        return true;
    }


    /**
     * Pairs a metric name with one observation while it travels through the queue and the worker's
     * lists.
     */
    private static final class KeyValue {

        final MetricName metricName;

        final Observation observation;

        KeyValue(MetricName metricName, Observation observation) {
            this.metricName = metricName;
            this.observation = observation;
        }

        long timestamp() {
            return observation.getTimestamp();
        }

        public String toString() {
            return metricName + " -> " + observation;
        }
    }

    /**
     * Only this thread touches pendingList and batchList, so they need no locking; callers share
     * only the queue and pendingSensors with it.
     */
    private static final class Worker extends Thread {

        /**
         * A pass moves values into a batch even when few are waiting, once this many millis have
         * passed since the last successful send.
         */
        private static final long MAX_BUFFER_TIME = 5000;

        /**
         * With at least this many values pending, a pass batches old values and skips the sleep.
         */
        private static final int MIN_BATCH_SIZE = 300;

        /**
         * Cap on the size of pendingList when filling it from the queue.
         */
        private static final int MAX_BATCH_SIZE = 10_000;

        /**
         * Queue length above which a full pendingList triggers the rate-limited warning.
         */
        private static final int BUFFER_SIZE_WARNING_MIN = 1_000_000;

        private static final int PAUSE_TIME_MILLIS = 500;

        private final MetricReporter reporter;

        /**
         * Starts at 0, so the very first pass already meets the MAX_BUFFER_TIME rule.
         */
        private long lastSentTime = 0;

        private Worker(MetricReporter reporter) {
            this.reporter = reporter;
            setName("Metrics-Worker-" + 1);
        }

        /**
         * Sends the batched values together with every sensor window due before queryTime as one
         * reporter call. Nothing is sent when both are empty.
         */
        @SuppressWarnings("MethodLength")
        private void send(List<KeyValue> values, long queryTime) {
            // Values are grouped by metric name and whole second. Within each second, equal values
            // fold into one Observation stamped at the start of that second, with their counts
            // summed. For example, value 5 at 11_200 and at 11_800, count 1 each, becomes
            // Observation(11_000, 5, 2). This stream is lazy and runs only at the concat below.
            Stream<TimeSeries> series = values.parallelStream()
                    // group by metric name
                    .collect(Collectors.groupingByConcurrent(s -> s.metricName,
                            // group by time ...
                            Collectors.groupingBy(s -> s.timestamp() / 1000)
                    ))
                    .entrySet().parallelStream().flatMap(keyedEntry -> keyedEntry.getValue().entrySet().stream()
                            .map(perSecondEntry -> new TimeSeries(keyedEntry.getKey(), perSecondEntry.getValue()
                                    .stream().map(kv -> kv.observation).collect(Collectors.groupingBy(Observation::getValue, Collectors.summingInt(Observation::getCount))).entrySet()
                                    .stream().map(valueEntry -> new Observation(perSecondEntry.getKey() * 1000L, valueEntry.getKey(), valueEntry.getValue()))
                                    .collect(Collectors.toList())
                            )));
            List<TimeSeries> sensorsToReport;
            // Removes every schedule due strictly before queryTime through the subMap view and
            // measures those sensors. Each sensor reports only the windows that closed before
            // roundUp(queryTime).
            synchronized (pendingSensors) {
                Map<Long, List<Sensor>> subMap = pendingSensors.subMap(0L, queryTime);
                sensorsToReport = subMap.values()
                        .stream().flatMap(list -> list.stream().flatMap(sensor -> sensor.measure(queryTime)))
                        .collect(Collectors.toList());
                subMap.clear();
            }
            List<TimeSeries> timeSeries = Stream.concat(series, sensorsToReport.stream()).collect(Collectors.toList());
            if (METRICS_LOGGER.isTraceEnabled()) {
                timeSeries.forEach(ts -> METRICS_LOGGER.trace("{}", ts));
            }
            // lastSentTime moves only on success, so after failures the MAX_BUFFER_TIME rule keeps
            // batching every pass. sendTimeTotal adds the time of both outcomes.
            if (!timeSeries.isEmpty()) {
                long timestamp = System.currentTimeMillis();
                try {
                    reporter.send(timeSeries);
                    stats.reportSuccessCount.incrementAndGet();
                    lastSentTime = System.currentTimeMillis();
                } catch (Throwable th) {
                    stats.reportFailureCount.incrementAndGet();
                    if (log.isDebugEnabled()) {
                        log.debug("Unable to send data points: {}", timeSeries, th);
                    } else {
                        log.info("Unable to send data points (num = {})", timeSeries.size(), th);
                    }
                } finally {
                    stats.sendTimeTotal.add(System.currentTimeMillis() - timestamp);
                }
            }
        }

        /**
         * Moves values from the shared queue until the list holds limit items or the queue is
         * empty, lowering the size counter by one per value.
         */
        private void drainTo(List<KeyValue> pendingList, int limit) {
            KeyValue kv;
            while (pendingList.size() < limit && (kv = queue.poll()) != null) {
                pendingList.add(kv);
                stats.bufferQueueSize.decrementAndGet();
            }
        }

        @SuppressWarnings("MethodLength")
        @Override
        public void run() {
            // pendingList holds values not yet old enough to send; batchList is reused each pass
            // for those that are.
            List<KeyValue> pendingList = new ArrayList<>();
            List<KeyValue> batchList = new ArrayList<>();
            while (true) {
                try {
                    long now = System.currentTimeMillis();
                    // Start of the last whole second that ended at least one second before now
                    // minus the pause, so late emits for that second still have time to arrive.
                    // With now = 12_700: (12_200 / 1000 - 1) * 1000 = 11_000, so values stamped
                    // before 11_000 go out.
                    long threshold = ((now - PAUSE_TIME_MILLIS) / 1000 - 1) * 1000;
                    drainTo(pendingList, MAX_BATCH_SIZE);
                    if (pendingList.size() >= MAX_BATCH_SIZE && stats.bufferQueueSize.intValue() > BUFFER_SIZE_WARNING_MIN) {
                        limitedLogWriter.warn("LargePendingMetric", "Too many values are coming into the" +
                                " metrics async worker ({}).you may want to consider reducing the emit rate for your " +
                                "metrics", stats.bufferQueueSize.intValue());
                    }
                    // Old values are moved only when enough are waiting or the time limit has
                    // passed. Newer ones stay in pendingList for a later pass.
                    if (pendingList.size() >= MIN_BATCH_SIZE || (now - lastSentTime) >= MAX_BUFFER_TIME) {
                        Iterator<KeyValue> ite = pendingList.iterator();
                        while (ite.hasNext()) {
                            KeyValue kv = ite.next();
                            if (kv.timestamp() < threshold) {
                                ite.remove();
                                batchList.add(kv);
                            }
                        }
                    }
                    // Runs on every pass, even with an empty batch, so due sensors are reported on
                    // time.
                    send(batchList, threshold);
                    batchList.clear();
                    if (pendingList.size() < MIN_BATCH_SIZE) {
                        TimeUnit.MILLISECONDS.sleep(PAUSE_TIME_MILLIS);
                    }
                } catch (InterruptedException ie) {
                    // The interrupt from shutdown, normally caught in sleep, ends the loop. Any
                    // other error is logged and the loop goes on.
                    break;
                } catch (Throwable th) {
                    log.error("Error in Metrics-Worker loop", th);
                }
            }
            //stop was called
            Thread.currentThread().interrupt();
            drainTo(pendingList, Integer.MAX_VALUE);
            send(pendingList, Long.MAX_VALUE);
            reporter.stop();
        }
    }

    /**
     * Counters updated by emit, drainTo and send, and read through JMX.
     */
    static class Stats implements StatsMBean {

        private LongAdder sendTimeTotal = new LongAdder();

        private AtomicInteger reportSuccessCount = new AtomicInteger();
        private AtomicInteger reportFailureCount = new AtomicInteger();

        private AtomicInteger bufferQueueSize = new AtomicInteger();

        private LongAdder totalEmitCount = new LongAdder();

        /**
         * Mean millis per reporter call, failures included: 150 ms over 3 calls gives 50, and it
         * returns 0 before any call.
         */
        @Override
        public double getAverageSendTime() {
            long totalSendCount = reportSuccessCount.intValue() + reportFailureCount.intValue();
            return totalSendCount == 0 ? 0 : (sendTimeTotal.doubleValue() / totalSendCount);
        }

        @Override
        public int getReportSuccessCount() {
            return reportSuccessCount.intValue();
        }

        @Override
        public int getReportFailureCount() {
            return reportFailureCount.intValue();
        }

        @Override
        public int getBufferQueueSize() {
            return bufferQueueSize.intValue();
        }

        @Override
        public long getTotalEmitCount() {
            return totalEmitCount.longValue();
        }
    }

    /**
     * The name is the class name plus MBean, so the platform server treats Stats as a standard
     * MBean and exposes these getters as attributes.
     */
    public interface StatsMBean {

        double getAverageSendTime();

        int getReportSuccessCount();

        int getReportFailureCount();

        int getBufferQueueSize();

        long getTotalEmitCount();

    }
}
