package com.oracle.pic.rhino.cli;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs RhinoCli as its users do, in a child JVM with a fresh home folder: in the CLI's offline mode with
 * its own store folder (the mode is read from the environment, which a running JVM cannot change), or
 * online against the endpoint written into the home folder's config files.
 */
class RhinoCliRunner {
    final Path home;
    private final boolean offline;

    RhinoCliRunner() throws Exception {
        this(true);
    }

    RhinoCliRunner(boolean offline) throws Exception {
        this.home = Files.createTempDirectory("rhino-cli");
        this.offline = offline;
    }

    String run(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Duser.home=" + home, "-Dlogback.configurationFile=rhino-cli-logback.xml", "-cp", System.getProperty("java.class.path"), "com.oracle.pic.rhino.cli.RhinoCli"));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        pb.environment().remove("DTS_CLI_OFFLINE_MODE");
        if (offline) {
            pb.environment().put("DTS_CLI_OFFLINE_MODE", "true");
            pb.environment().put("DTS_CLI_OFFLINE_DIR", home.resolve("store").toString());
        }
        Process p = pb.start();
        p.getOutputStream().close();
        String out = read(p.getInputStream());
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("CLI did not finish: " + out);
        }
        return out;
    }

    String createJob() throws Exception {
        String out = offline
                ? run("job", "create", "--compartment-id", "ocid1.compartment.oc1..test", "--bucket", "bucket1",
                        "--display-name", "job1", "--skip-casper-check")
                : run("job", "create", "--compartment-id", "ocid1.compartment.oc1..test", "--bucket", "bucket1",
                        "--display-name", "job1");
        return field(out, "ID");
    }

    static String field(String out, String name) {
        Matcher m = Pattern.compile("(?m)^\\s*" + name + "\\s*: (\\S+)").matcher(out);
        if (!m.find()) {
            throw new AssertionError("no " + name + " in:\n" + out);
        }
        return m.group(1);
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
