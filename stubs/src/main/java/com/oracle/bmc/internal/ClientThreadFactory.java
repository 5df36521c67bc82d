// Stand-in for the cloud SDK 1.x com.oracle.bmc.internal.ClientThreadFactory: names and daemon flag of client threads.
package com.oracle.bmc.internal;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ClientThreadFactory implements ThreadFactory {
    private final String nameFormat;
    private final boolean daemon;
    private final AtomicInteger count = new AtomicInteger();

    ClientThreadFactory(String nameFormat, boolean daemon) {
        this.nameFormat = nameFormat;
        this.daemon = daemon;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, String.format(nameFormat, count.getAndIncrement()));
        t.setDaemon(daemon);
        return t;
    }

    public static class Builder {
        private String nameFormat = "client-%d";
        private boolean daemon = true;

        public Builder nameFormat(String v) { this.nameFormat = v; return this; }

        public Builder isDaemon(boolean v) { this.daemon = v; return this; }

        public ClientThreadFactory build() { return new ClientThreadFactory(nameFormat, daemon); }
    }
}
