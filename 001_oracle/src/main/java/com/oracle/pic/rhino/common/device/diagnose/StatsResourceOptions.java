/*
 * Holds four optional stats resource selectors (mem, cpu, network, disk), each kept as an Optional
 * so that a null argument becomes empty, and reports whether any of them was given.
 */
package com.oracle.pic.rhino.common.device.diagnose;

import java.util.Optional;

/**
 * Wrapper class for user-provided stats resource options.
 */
public class StatsResourceOptions {

    private final Optional<String> mem;
    private final Optional<String> cpu;
    private final Optional<String> network;
    private final Optional<String> disk;

    /**
     * Any argument may be null; Optional.ofNullable turns it into an empty Optional, so the
     * getters never return null.
     */
    public StatsResourceOptions(String mem, String cpu, String network, String disk) {
        this.mem = Optional.ofNullable(mem);
        this.cpu = Optional.ofNullable(cpu);
        this.network = Optional.ofNullable(network);
        this.disk = Optional.ofNullable(disk);
    }

    public Optional<String> getMem() {
        return mem;
    }

    public Optional<String> getCpu() {
        return cpu;
    }

    public Optional<String> getNetwork() {
        return network;
    }

    public Optional<String> getDisk() {
        return disk;
    }

    /**
     * True when at least one of the four was non-null at construction; for example, passing four
     * nulls gives false.
     */
    public boolean hasOption() {
        return mem.isPresent() || cpu.isPresent() || disk.isPresent() || network.isPresent();
    }

    @Override
    public String toString() {
        return String.format("Options: mem=%s, cpu=%s, network=%s, disk=%s", mem, cpu, network, disk);
    }
}
