/*
 * Carries optional sampling inputs (delay, count) and four string selectors (mem, cpu, network,
 * disk) for a stats request, plus the BmcRequest invocation callback. Unlike the other requests in
 * this package, it has no xaSerialId or xaAuth fields. The nested Builder gathers the six values,
 * passes them in a fixed order to the package-private constructor, and then attaches the callback
 * in build(). A built request offers getters only, so these six values stay as they were
 * constructed.
 */
package com.oracle.pic.rhino.client.xacp.requests;

import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import javax.ws.rs.client.Invocation;

/**
 * <b>Note: </b>Unless you are using a custom client, you should not manually construct this object. A suitable
 * instance should be available via {@link Builder#build()}.
 */
public class GetStatsRequest extends BmcRequest {

    /**
     * This is a boxed Integer, so null means the value was never given. No range check is made, so
     * zero and negative values pass through unchanged.
     */
    private Integer delay;

    private Integer count;

    private String mem;

    private String cpu;

    private String network;

    private String disk;

    public static GetStatsRequest.Builder builder() {
        return new GetStatsRequest.Builder();
    }

    public Integer getDelay() {
        return delay;
    }

    public Integer getCount() {
        return count;
    }

    public String getMem() {
        return mem;
    }

    public String getCpu() {
        return cpu;
    }

    public String getNetwork() {
        return network;
    }

    public String getDisk() {
        return disk;
    }

    /**
     * Every field starts null and none is required. Each build() call makes a new request from the
     * current values, so the builder can be reused or adjusted between builds.
     */
    public static class Builder {
        private Consumer<Invocation.Builder> invocationCallback = null;

        public Builder invocationCallback(Consumer<Invocation.Builder> callback) {
            this.invocationCallback = callback;
            return this;
        }

        /**
         * Calls each setter with the source's value, so every builder field, including the
         * callback, is replaced even where the source holds null.
         */
        public Builder copy(GetStatsRequest o) {
            delay(o.getDelay());
            count(o.getCount());
            mem(o.getMem());
            cpu(o.getCpu());
            network(o.getNetwork());
            disk(o.getDisk());
            invocationCallback(o.getInvocationCallback());
            return this;
        }

        /**
         * The callback is applied after construction because the six-argument constructor does not
         * take it.
         */
        public GetStatsRequest build() {
            GetStatsRequest request = buildWithoutInvocationCallback();
            request.setInvocationCallback(invocationCallback);
            return request;
        }

        Builder() {
        }

        private Integer delay;

        public Builder delay(Integer delay) {
            this.delay = delay;
            return this;
        }

        private Integer count;

        public Builder count(Integer count) {
            this.count = count;
            return this;
        }

        private String mem;

        public Builder mem(String mem) {
            this.mem = mem;
            return this;
        }

        private String cpu;

        public Builder cpu(String cpu) {
            this.cpu = cpu;
            return this;
        }

        private String network;

        public Builder network(String network) {
            this.network = network;
            return this;
        }

        private String disk;

        public Builder disk(String disk) {
            this.disk = disk;
            return this;
        }

        /**
         * The argument order must match the constructor's parameter order. Swapping mem and cpu
         * here would compile but would store each value in the other's field. For example,
         * builder().delay(5).count(3).cpu("x").build() gives getDelay() 5, getCount() 3, getCpu()
         * "x", and null from getMem(), getNetwork() and getDisk().
         */
        public GetStatsRequest buildWithoutInvocationCallback() {
            GetStatsRequest __instance = new GetStatsRequest(delay, count, mem, cpu, network, disk);

            return __instance;
        }

        @Override
        public String toString() {
            return "GetStatsRequest.Builder(" + "delay=" + delay + ", count=" + count + ", mem=" + mem + ", cpu=" + cpu + ", network=" + network + ", disk=" + disk + ")";
        }
    }

    GetStatsRequest(Integer delay, Integer count, String mem, String cpu, String network, String disk) {
        this.delay = delay;
        this.count = count;
        this.mem = mem;
        this.cpu = cpu;
        this.network = network;
        this.disk = disk;
    }
}
