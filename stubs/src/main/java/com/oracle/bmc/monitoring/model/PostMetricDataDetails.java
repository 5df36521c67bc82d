// Stand-in for the cloud SDK 1.x com.oracle.bmc.monitoring.model.PostMetricDataDetails: the body of postMetricData.
package com.oracle.bmc.monitoring.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Unlike the SDK model, this stub defines no equals or hashCode, so equality is object identity.
 */
public class PostMetricDataDetails {
    public enum BatchAtomicity { Atomic, NonAtomic }

    @JsonProperty("metricData")
    private List<MetricDataDetails> metricData;
    @JsonProperty("batchAtomicity")
    private BatchAtomicity batchAtomicity;

    private PostMetricDataDetails() {
    }

    public static Builder builder() { return new Builder(); }

    public List<MetricDataDetails> getMetricData() { return metricData; }

    public BatchAtomicity getBatchAtomicity() { return batchAtomicity; }

    @Override
    public String toString() {
        return toString(false);
    }

    /** The SDK's toString(includeByteArrayContents); this model holds no byte arrays. */
    public String toString(boolean includeByteArrayContents) {
        return "PostMetricDataDetails(metricData=" + metricData + ", batchAtomicity=" + batchAtomicity + ")";
    }

    public static class Builder {
        private List<MetricDataDetails> metricData;
        private BatchAtomicity batchAtomicity;

        public Builder metricData(List<MetricDataDetails> v) { this.metricData = v; return this; }

        public Builder batchAtomicity(BatchAtomicity v) { this.batchAtomicity = v; return this; }

        public PostMetricDataDetails build() {
            PostMetricDataDetails r = new PostMetricDataDetails();
            r.metricData = metricData;
            r.batchAtomicity = batchAtomicity;
            return r;
        }
    }
}
