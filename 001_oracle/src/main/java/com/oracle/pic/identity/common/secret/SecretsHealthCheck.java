/*
 * Checks that configured secret files exist and reports the result as a percentage metric. The
 * paths are fixed at construction, skipping null or empty entries. Each healthCheck call counts
 * the files that currently exist, logs each missing one, and emits SecretsExistPercentage from a
 * new MetricsScope.
 */
package com.oracle.pic.identity.common.secret;

import com.google.common.collect.ImmutableList;
import com.oracle.pic.commons.metrics.MetricsScope;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.assertj.core.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecretsHealthCheck {
    private static final Logger log = LoggerFactory.getLogger(SecretsHealthCheck.class);

    private ImmutableList<Path> paths;

    public SecretsHealthCheck(String... secretPaths) {
        final ImmutableList.Builder<Path> builder = ImmutableList.builder();
        for (final String path : secretPaths) {
            if (!Strings.isNullOrEmpty(path)) {
                builder.add(Paths.get(path));
            }
        }
        this.paths = builder.build();
        log.info("Registered secret health check for {}", paths);
    }

    public void healthCheck() {
        int numberOfSecretsExist = 0;
        MetricsScope metric = MetricsScope.create("SecretsHealthCheck", true, false);
        try {
            for (final Path path : paths) {
                if (Files.exists(path)) {
                    numberOfSecretsExist++;
                } else {
                    log.error("Missing secret: {}", path);
                }
            }
        } catch (Throwable t) {
            log.error("Unexpected exception in secrets health check", t);
        } finally {
            // With no paths the metric is 100, and otherwise 2 of 3 existing gives about 66.67,
            // with the * 1.0 forcing floating-point division. Because this runs in finally, an
            // exception partway through the loop still reports the count gathered so far.
            metric.emit("SecretsExistPercentage", paths.isEmpty() ? 100d : numberOfSecretsExist * 1.0 / paths.size() * 100);
            metric.close();
        }
    }
}
