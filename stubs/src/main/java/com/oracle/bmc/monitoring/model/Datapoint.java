// Stand-in for the cloud SDK 1.x com.oracle.bmc.monitoring.model.Datapoint: one timestamped value (with count) of a metric.
package com.oracle.bmc.monitoring.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.Objects;

public class Datapoint {
    @JsonProperty("timestamp")
    private Date timestamp;
    @JsonProperty("value")
    private Double value;
    @JsonProperty("count")
    private Integer count;

    private Datapoint() {
    }

    public static Builder builder() { return new Builder(); }

    public Date getTimestamp() { return timestamp; }

    public Double getValue() { return value; }

    public Integer getCount() { return count; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Datapoint && Objects.equals(timestamp, ((Datapoint) o).timestamp)
                && Objects.equals(value, ((Datapoint) o).value) && Objects.equals(count, ((Datapoint) o).count);
    }

    @Override
    public int hashCode() { return Objects.hash(timestamp, value, count); }

    @Override
    public String toString() { return "Datapoint(timestamp=" + timestamp + ", value=" + value + ", count=" + count + ")"; }

    public static class Builder {
        private final Datapoint d = new Datapoint();

        public Builder timestamp(Date v) { d.timestamp = v; return this; }

        public Builder value(Double v) { d.value = v; return this; }

        public Builder count(Integer v) { d.count = v; return this; }

        public Datapoint build() {
            Datapoint r = new Datapoint();
            r.timestamp = d.timestamp;
            r.value = d.value;
            r.count = d.count;
            return r;
        }
    }
}
