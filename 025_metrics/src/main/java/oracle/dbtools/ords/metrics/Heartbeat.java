package oracle.dbtools.ords.metrics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Sends a metrics/monitoring heartbeat
 *
 **/
public class Heartbeat extends Thread {

    /**
     * The logger is named for OCIMetrics, so heartbeat messages appear under that logger.
     */
    private static final Logger log = LoggerFactory.getLogger(OCIMetrics.class);
    private static final String HEARTBEAT_METRIC_NAME = "Heartbeat";
    private final int interval;

    Heartbeat(int interval) {
        this.interval = interval;
    }

    @Override
    public void run() {
        while (!OrdsMetrics.shuttingDown.get()) {
            try {
                // The exception handler sits inside the loop, so a failure never ends the thread;
                // pacing comes only from nap().
                OCIMetrics.record(HEARTBEAT_METRIC_NAME);
                // A failed record skips this sleep; the handler below naps instead.
                nap();
            }
            catch (Exception e) {
                // do not let a failure end the thread;
                // drop this heartbeat pulse and retry
                log.warn("Cannot send heartbeat: {}", e.getMessage());
                nap();
            }
        }

        log.info("Heartbeat thread exiting");
    }

    private void nap() {
        try {
            Thread.sleep(interval);
        } catch (InterruptedException e) {
            log.info("Heartbeat interrupted");
        }
    }
}
