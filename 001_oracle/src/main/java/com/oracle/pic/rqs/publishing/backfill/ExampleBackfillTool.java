package com.oracle.pic.rqs.publishing.backfill;

import com.oracle.bmc.auth.bearer.BearerTokenClientAuthenticationConfig;
import com.oracle.bmc.auth.tls.TlsConfig;
import com.oracle.pic.rqs.ingestion.RqsIngestion;
import com.oracle.pic.rqs.publishing.SyncResourcePublisher;
import com.oracle.pic.rqs.publishing.api.ResourcePublisher;
import com.oracle.pic.rqs.publishing.ingestion.RqsIngestionClientFactory;
import lombok.SneakyThrows;

import java.util.Optional;
import java.util.function.Supplier;

public class ExampleBackfillTool {
    @SneakyThrows
    public static void main(String[] args) {
        // Exits before any argument is read, so args[0] to args[3] below always exist.
        if (args.length != 4) {
            System.out.println("Usage: <doLoad - true|false> <doPush - true|false> <dataFilePath - /path/to/save/data> <tps - number>");
            System.out.println("Ex, 'ExampleBackfillTool true true /foo/bar.txt 5");
            System.exit(1);
        }
        // Get the resource publisher which will be used to push any data to RQS from this host
        final BackfillTool<Foobar> backfillTool = new BackfillTool<>(getResourcePublisher(),
                Optional.empty(),
                getResourceType(),
                getResourceSchemaVersion());

        // Whether or not to load data from the underlying store into a backup file
        boolean doLoad = Boolean.parseBoolean(args[0]);
        // Whether or not to publish resources saved in the file to RQS
        boolean doPush = Boolean.parseBoolean(args[1]);
        // This is the file into which we will save the data from the underlying store
        String dataFilePath = args[2];
        // This is the maximum rate in transactions/second which we will use to backfill data.
        int tps = Integer.parseInt(args[3]);

        // When both flags are set, load finishes before any push starts. Boolean.parseBoolean
        // treats anything but "true" (in any case) as false. Integer.parseInt throws on a
        // non-number, and by then the publisher is already built.
        if (doLoad && doPush) {
            backfillTool.loadAndPush(getResourceSupplier(),
                    dataFilePath,
                    tps);
        } else if (doLoad) {
            backfillTool.load(getResourceSupplier(), dataFilePath);
        } else if (doPush) {
            backfillTool.push(dataFilePath, tps);
        } else {
            // Disabling both steps still ends with exit status 1, the same as a usage error.
            System.out.println("Disabled both load and push, nothing to do");
            System.exit(1);
        }
    }

    public static Supplier<BackfillTool.ResourceVersionPair<Foobar>> getResourceSupplier() {
        // This supplier returns null on its first call, so load writes an empty array and push
        // publishes nothing.
        return new Supplier<BackfillTool.ResourceVersionPair<Foobar>>() {
            @Override
            public BackfillTool.ResourceVersionPair<Foobar> get() {
                // Returning null signals that the supplier is exhausted
                return null;
            }
        };
    }

    public static String getResourceType() {
        // Written into every entry of the data file, and from there into each published event.
        return "FooBar";
    }

    public static int getResourceSchemaVersion() {
        return 1;
    }

    /**
     * Called before the arguments are parsed, so TLS and bearer token settings are read from the
     * environment even when nothing will be pushed.
     */
    public static ResourcePublisher getResourcePublisher() {
        // This is the specific endpoint in the region of the current host to which requests will be sent
        String rqsEndpoint = "";
        // Reads the TLS config from the environment
        TlsConfig tlsConfig = TlsConfig.fromEnvironmentVariables();
        // Reads the bearer token of the principal backfilling the data from the environment
        BearerTokenClientAuthenticationConfig bearerToken = BearerTokenClientAuthenticationConfig.fromEnvironmentVariables();

        RqsIngestion ingestionClient = RqsIngestionClientFactory.createSyncClient(rqsEndpoint, tlsConfig, bearerToken);
        return new SyncResourcePublisher(ingestionClient);
    }
}
