/*
 * Persists the offline client state as indented JSON in one file inside the directory named by an
 * environment variable. The static processWrite and getContent methods each build a new store for
 * that directory, make sure the directory exists, and parse the file into an OfflineStoreContent.
 * processWrite also runs a caller's processor on that content and writes it back. Writes go to a
 * temporary file first and then replace the content file with an atomic move. isEnabled reports
 * whether a second environment variable switches offline mode on.
 */
package com.oracle.pic.rhino.common.client.offline;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class OfflineStore {

    private static final String CONTENT = "dts_content.txt";

    private static final String OFFLINE_DIR = "DTS_CLI_OFFLINE_DIR";

    private static final String OFFLINE_MODE = "DTS_CLI_OFFLINE_MODE";

    private final String dirPath;

    private final ObjectMapper mapper;

    private final ObjectWriter writer;


    /**
     * Offline mode is on only when the variable equals true ignoring case, e.g. TRUE or True; an
     * unset or empty variable, or any other text such as 1, leaves it off.
     */
    public static boolean isEnabled() {
        String cliMode = System.getenv(OFFLINE_MODE);
        return !StringUtils.isEmpty(cliMode) && cliMode.equalsIgnoreCase("true");
    }

    public OfflineStore(String dirPath) {
        this.dirPath = dirPath;

        this.mapper = new ObjectMapper();
        this.mapper.enable(SerializationFeature.INDENT_OUTPUT);
        // Registers the filter id explicitlySetFilter with a filter that keeps every property. Any
        // bean naming that id therefore serializes in full instead of failing for lack of a
        // registered filter.
        this.writer = mapper.writer(new SimpleFilterProvider()
                .addFilter("explicitlySetFilter", new SimpleBeanPropertyFilter() {})
        ).withDefaultPrettyPrinter();
    }

    /**
     * Creates the directory and any missing parents, and throws if creation fails or if the path
     * exists but is not a directory.
     */
    public void init() {
        final File dir = Paths.get(dirPath).toFile();
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new RuntimeException("Could not create dir: " + dirPath);
            }
        } else if (!dir.isDirectory()) {
            throw new RuntimeException("Expected dir at path: " + dirPath);
        }
    }

    /**
     * A missing content file yields an empty OfflineStoreContent, so the first run starts from
     * nothing. Read and parse errors are rethrown wrapped in a RuntimeException.
     */
    public OfflineStoreContent parseContent() {
        try {
            final File contentFile = Paths.get(dirPath, CONTENT).toFile();
            if (!contentFile.exists()) {
                return new OfflineStoreContent();
            }

            // Reads with the platform default charset, the same charset saveContent writes with,
            // so text round-trips on one machine.
            String content = FileUtils.readFileToString(contentFile, Charset.defaultCharset());
            return mapper.readValue(content, OfflineStoreContent.class);
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void saveContent(OfflineStoreContent content) {
        try {
            final String fileContent = writer.writeValueAsString(content);

            final Path tmpFile = Paths.get(dirPath, CONTENT + ".tmp");
            // A leftover temporary file from an earlier failed save is removed first, since
            // createFile throws if the file already exists.
            Files.deleteIfExists(tmpFile);
            Files.createFile(tmpFile);

            FileUtils.write(tmpFile.toFile(), fileContent, Charset.defaultCharset());

            final Path contentFile = Paths.get(dirPath, CONTENT);
            // The atomic move replaces the content file in one step, so a reader sees either the
            // old or the new file, never a half-written one. A file system that cannot move
            // atomically makes this throw, which is wrapped below.
            Files.move(tmpFile, contentFile, StandardCopyOption.ATOMIC_MOVE);
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs a full read, change and write cycle. Changes the processor makes to input are persisted
     * only by the saveContent call here. The saved object itself is returned, so callers can read
     * the result without parsing the file again.
     */
    public static OfflineStoreContent processWrite(OfflineContentProcessor processor) {
        final OfflineStore store = new OfflineStore(getDir());

        store.init();

        OfflineStoreContent input = store.parseContent();
        processor.process(input);
        store.saveContent(input);
        return input;
    }

    /**
     * Returns a parsed snapshot; changing it does not touch the file unless it is later passed to
     * saveContent.
     */
    public static OfflineStoreContent getContent() {
        final OfflineStore store = new OfflineStore(getDir());
        store.init();

        OfflineStoreContent content = store.parseContent();
        return content;
    }

    /**
     * Returns null when the variable is unset, and Paths.get then throws a NullPointerException in
     * init.
     */
    private static String getDir() {
        return System.getenv(OFFLINE_DIR);
    }
}
