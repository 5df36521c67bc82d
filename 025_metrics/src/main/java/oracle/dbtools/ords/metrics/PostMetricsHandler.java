/*
 * Adapts OCIMetrics.postMetricDetailsLog to a Consumer, passing each PostMetricDataDetails object
 * straight to it.
 */
package oracle.dbtools.ords.metrics;

import com.oracle.bmc.monitoring.model.PostMetricDataDetails;

import java.util.function.Consumer;

class PostMetricsHandler implements Consumer<PostMetricDataDetails> {
    @Override
    public void accept(final PostMetricDataDetails details) {
        OCIMetrics.postMetricDetailsLog(details);
    }
}
