/*
 * Holds one checkpoint record that pairs a file path with a plain file entry and a multipart file
 * entry from FileManifest. It is a Jackson bean whose annotated private fields are read and
 * written directly. Value equality over all three fields lets records be compared or kept in
 * hash-based collections.
 */
package com.oracle.pic.rhino.metadata.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A single checkpoint item: the file path together with either its plain file entry or its multipart
 * file entry.
 */
public class CheckpointItem {

    @JsonProperty
    private String filePath;

    @JsonProperty
    private FileManifest.FileEntry fileEntry;

    @JsonProperty
    private FileManifest.MultipartFileEntry multipartFileEntry;

    /**
     * No-argument constructor for Jackson, which fills the annotated fields afterwards; all three
     * stay null until set.
     */
    public CheckpointItem() {
    }

    /**
     * Accepts any combination of entries, including both or neither non-null; nothing here checks
     * that exactly one is present.
     */
    public CheckpointItem(String filePath, FileManifest.FileEntry fileEntry,
                          FileManifest.MultipartFileEntry multipartFileEntry) {
        this.filePath = filePath;
        this.fileEntry = fileEntry;
        this.multipartFileEntry = multipartFileEntry;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public FileManifest.FileEntry getFileEntry() {
        return fileEntry;
    }

    public void setFileEntry(FileManifest.FileEntry fileEntry) {
        this.fileEntry = fileEntry;
    }

    public FileManifest.MultipartFileEntry getMultipartFileEntry() {
        return multipartFileEntry;
    }

    public void setMultipartFileEntry(FileManifest.MultipartFileEntry multipartFileEntry) {
        this.multipartFileEntry = multipartFileEntry;
    }

    /**
     * Null fields compare equal to null through Objects.equals, so two empty instances are equal
     * and share a hash code.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final CheckpointItem that = (CheckpointItem) o;
        return Objects.equals(filePath, that.filePath) &&
                Objects.equals(fileEntry, that.fileEntry) &&
                Objects.equals(multipartFileEntry, that.multipartFileEntry);
    }

    @Override
    public int hashCode() {
        return Objects.hash(filePath, fileEntry, multipartFileEntry);
    }
}
