/*
 * Loads the Metadata object by reading, with Jackson, the JSON file whose location PathConstants
 * derives from the given root.
 */
package com.oracle.pic.rhino.metadata;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.pic.rhino.metadata.config.LogObscure;
import com.oracle.pic.rhino.metadata.config.PathConstants;
import com.oracle.pic.rhino.metadata.model.Metadata;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetadataReader {

    private static final Logger LOG = LoggerFactory.getLogger(MetadataReader.class);

    private final Path fsRoot;

    public MetadataReader(Path fsRoot) {
        this.fsRoot = fsRoot;
    }

    /**
     * A missing file raises a RuntimeException before any parsing. A read or parse failure is
     * logged with the path obscured and rethrown wrapped in a RuntimeException. Each call parses
     * the file again with a new ObjectMapper.
     */
    public Metadata read() {
        Path metadataJsonFilePath = PathConstants.getMetadataJsonFilePath(fsRoot);
        File metadataJsonFile = metadataJsonFilePath.toFile();
        if(!metadataJsonFile.exists()) {
            throw new RuntimeException("File not found at path: " + LogObscure.obscureCustomerData(metadataJsonFilePath.toString()));
        }
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(metadataJsonFile, Metadata.class);
        } catch (IOException e) {
            LOG.error("Failed to read/parse file: " + LogObscure.obscureCustomerData(metadataJsonFilePath.toString()));
            throw new RuntimeException(e);
        }
    }

}
