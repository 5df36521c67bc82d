package com.oracle.pic.kiev.build.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

/** Runs YamlMerge as its users do: as a program, in its own process (it calls System.exit). */
public class YamlMergeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Process run(String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = YamlMerge.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.waitFor();
        return p;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mergesNestedMaps() throws Exception {
        File a = tmp.newFile("a.yaml");
        File b = tmp.newFile("b.yaml");
        File out = new File(tmp.getRoot(), "out.yaml");
        Files.write(a.toPath(), "db:\n  host: a\n  port: 1\nlist: [x]\n".getBytes(StandardCharsets.UTF_8));
        Files.write(b.toPath(), "db:\n  port: 2\n  user: u\nlist: [y]\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, run(out.getPath(), a.getPath(), b.getPath()).exitValue());
        Map<String, Object> merged = new Yaml().load(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        Map<String, Object> db = (Map<String, Object>) merged.get("db");
        assertEquals("a", db.get("host"));
        assertEquals(2, db.get("port"));
        assertEquals("u", db.get("user"));
        assertEquals(java.util.Arrays.asList("x", "y"), merged.get("list"));
    }

    @Test
    public void tooFewArgumentsPrintsUsageAndFails() throws Exception {
        Process p = run("out.yaml", "a.yaml");
        String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(1, p.exitValue());
        assertTrue(text, text.contains("Too few arguments") && text.contains("OUTPUT_FILE"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void keepsNonAsciiTextOnNonUtf8Platform() throws Exception {
        File a = tmp.newFile("a.yaml");
        File b = tmp.newFile("b.yaml");
        File out = new File(tmp.getRoot(), "out.yaml");
        Files.write(a.toPath(), "name: caf\u00e9\n".getBytes(StandardCharsets.UTF_8));
        Files.write(b.toPath(), "city: M\u00fcnchen\n".getBytes(StandardCharsets.UTF_8));
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=ISO-8859-1",
                "-cp", System.getProperty("java.class.path"), YamlMerge.class.getName(),
                out.getPath(), a.getPath(), b.getPath()).redirectErrorStream(true).start();
        p.waitFor();
        assertEquals(0, p.exitValue());
        Map<String, Object> merged = new Yaml().load(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        assertEquals("caf\u00e9", merged.get("name"));
        assertEquals("M\u00fcnchen", merged.get("city"));
    }
}
