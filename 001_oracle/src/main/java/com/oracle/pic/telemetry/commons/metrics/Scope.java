/*
 * Timer for one operation under a base name. It times under the base name's Time child and emits
 * named children of the base name. On close it records a Fault count unless recordSuccess was
 * called first.
 */
package com.oracle.pic.telemetry.commons.metrics;

import com.oracle.pic.telemetry.commons.metrics.model.MetricName;

public class Scope extends Timer {

    private final MetricName metricName;

    private boolean success = false;

    Scope(MetricName metricName) {
        super(metricName.child("Time"));
        this.metricName = metricName;
    }

    public void recordSuccess() {
        success = true;
    }

    public void record(String name) {
        Metrics.emit(metricName.child(name), 1, 1, System.currentTimeMillis());
    }

    public void emit(String name, double value) {
        Metrics.emit(metricName.child(name), value, 1, System.currentTimeMillis());
    }

    @Override
    public void close() {
        if (!success) {
            record("Fault");
        }
        super.close();
    }
}
