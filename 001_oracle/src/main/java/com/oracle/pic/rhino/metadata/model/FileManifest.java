/*
 * Models a named set of files, split into whole-file entries and multipart entries, as
 * Jackson-serialisable beans with value equality. A FileEntry carries path, MD5, modification time
 * and size. A MultipartFileEntry wraps one FileEntry for the whole file, a checksum of its parts'
 * checksums and an ordered list of MultipartItem parts. Both constructors create empty mutable
 * lists, which callers fill through the add methods or change through the getters, since those
 * return the live lists. getEffectivePath turns an absolute path into one relative to a root, and
 * shuffle reorders both lists in place.
 */
package com.oracle.pic.rhino.metadata.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A named manifest holding two lists of files: plain file entries and multipart file entries, each with
 * precomputed MD5 checksums.
 */
public class FileManifest {
    @JsonProperty
    private String name;
    @JsonProperty
    private List<FileEntry> fileEntries;
    @JsonProperty
    private List<MultipartFileEntry> multipartFileEntries;

    /**
     * Appends to the list created by the constructor; duplicates are kept, so adding the same
     * entry twice lists it twice.
     */
    public void addFile(FileManifest.FileEntry e) {
        fileEntries.add(e);
    }

    public void addMultipartEntry(MultipartFileEntry e) {
        multipartFileEntries.add(e);
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this manifest
     * and its equality.
     */
    public List<FileEntry> getFileEntries() {
        return fileEntries;
    }

    public List<MultipartFileEntry> getMultipartFileEntries() {
        return multipartFileEntries;
    }

    /**
     * One file's path, MD5 string, last-modified time and size; size is the only field with a
     * setter, so the rest are fixed after construction or deserialisation.
     */
    public static class FileEntry {
        @JsonProperty
        private String path;
        @JsonProperty
        private String md5;
        @JsonProperty
        private long lastModifiedTime;
        @JsonProperty
        private long size;

        public FileEntry() {
        }

        public String getPath() {
            return path;
        }

        public String getMd5() {
            return md5;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long n) {
            this.size = n;
        }

        public long getLastModifiedTime() {
            return lastModifiedTime;
        }

        public FileEntry(String path, String md5, long lastModifiedTime, long size) {
            this.path = path;
            this.md5 = md5;
            this.lastModifiedTime = lastModifiedTime;
            this.size = size;
        }

        /**
         * All four fields take part, so the same path with a different size or modification time
         * is a different entry.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            final FileEntry fileEntry = (FileEntry) o;
            return lastModifiedTime == fileEntry.lastModifiedTime &&
                    size == fileEntry.size &&
                    Objects.equals(path, fileEntry.path) &&
                    Objects.equals(md5, fileEntry.md5);
        }

        @Override
        public int hashCode() {
            return Objects.hash(path, md5, lastModifiedTime, size);
        }

        @Override
        public String toString() {
            return "FileEntry{" +
                    "path=" + path +
                    ", md5=" + md5 +
                    ", lastModifiedTime=" + lastModifiedTime +
                    ", size='" + size + '\'' +
                    '}';
        }

        /**
         * Builds a new instance from the four field values; they are strings and primitives, so
         * the copy shares no mutable state with this one.
         */
        @Override
        public FileEntry clone() {
            return new FileEntry(path, md5, lastModifiedTime, size);
        }

        public FileEntry clone(String overridePath) {
            return new FileEntry(overridePath, md5, lastModifiedTime, size);
        }
    }

    /**
     * A multipart file: the entry describing the whole file, a checksum of the part checksums and the
     * list of its parts.
     */
    public static class MultipartFileEntry {
        /*
         * The entry describing the multipart file as a whole.
         */
        @JsonProperty
        private FileEntry fileEntry;
        @JsonProperty
        private String checksumOfChecksums;
        /**
         * Parts in insertion order; the order matters because List equality compares position by
         * position.
         */
        @JsonProperty
        private List<MultipartItem> parts;

        public FileEntry getFileEntry() {
            return fileEntry;
        }

        public String getChecksumOfChecksums() {
            return checksumOfChecksums;
        }

        public List<MultipartItem> getParts() {
            return parts;
        }

        /**
         * Starts with an empty parts list so addItem works straight away; fileEntry and
         * checksumOfChecksums stay null.
         */
        public MultipartFileEntry() {
            this.parts = new ArrayList<>();
        }

        public void addItem(MultipartItem e) {
            parts.add(e);
        }

        public void addItems(List<MultipartItem> items) {
            parts.addAll(items);
        }

        /**
         * Creates an instance with no parts for the given whole-file entry and checksum of checksums.
         */
        public MultipartFileEntry(FileEntry fileEntry, String checksumOfChecksums) {
            this();
            this.fileEntry = fileEntry;
            this.checksumOfChecksums = checksumOfChecksums;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            final MultipartFileEntry that = (MultipartFileEntry) o;

            // Two entries with the same parts in a different order are not equal, because the
            // parts lists are compared in order.
            return Objects.equals(fileEntry, that.fileEntry) &&
                    Objects.equals(checksumOfChecksums, that.checksumOfChecksums) &&
                    Objects.equals(parts, that.parts);
        }

        @Override
        public int hashCode() {
            return Objects.hash(fileEntry, checksumOfChecksums, parts);
        }

        @Override
        public String toString() {
            return "MultipartFileEntry{" +
                    "fileEntry='" + fileEntry + '\'' +
                    ", checksumOfChecksums='" + checksumOfChecksums + '\'' +
                    ", parts='" + parts + '\'' +
                    '}';
        }

        /**
         * Deep copy with a new path and checksum. The whole-file entry is copied with
         * overrideFileName as its path, and every part is copied into the new list, so calling
         * setMd5 on a part of the copy leaves this instance untouched. Requires fileEntry to be
         * non-null, as it is after the two-argument constructor; otherwise getFileEntry().clone
         * throws a NullPointerException.
         */
        @VisibleForTesting
        public MultipartFileEntry clone(String overrideFileName, String overrideChecksum) {
            MultipartFileEntry mp = new MultipartFileEntry(getFileEntry().clone(overrideFileName), overrideChecksum);
            getParts().forEach((p) -> mp.addItem(p.clone()));
            return mp;
        }
    }

    /**
     * A single part of a multipart file: its part number and MD5 checksum.
     */
    public static class MultipartItem {
        @JsonProperty
        private int partNum;
        @JsonProperty
        private String partMd5;

        public MultipartItem() {
        }

        public MultipartItem(int partNum, String partMd5) {
            this.partNum = partNum;
            this.partMd5 = partMd5;
        }

        public int getPartNum() {
            return partNum;
        }

        public String getPartMd5() {
            return partMd5;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            final MultipartItem that = (MultipartItem) o;
            return partNum == that.partNum &&
                    Objects.equals(partMd5, that.partMd5);
        }

        @Override
        public int hashCode() {
            return Objects.hash(partNum, partMd5);
        }

        @Override
        public String toString() {
            return "MultipartItem{" +
                    "partNum=" + partNum +
                    ", partMd5='" + partMd5 + '\'' +
                    '}';
        }

        /**
         * The only mutator; changing the MD5 changes equals and hashCode, so an item should not be
         * modified while held in a hash-based collection.
         */
        public void setMd5(String md5) {
            this.partMd5 = md5;
        }

        @Override
        public MultipartItem clone() {
            return new MultipartItem(partNum, partMd5);
        }
    }

    /**
     * Initialises both lists empty so the add methods work; name stays null until the one-argument
     * constructor sets it.
     */
    public FileManifest() {
        this.fileEntries = new ArrayList<>();
        this.multipartFileEntries = new ArrayList<>();
    }

    public FileManifest(String name) {
        this();
        this.name = name;
    }

    /**
     * Returns the file path relative to the given root.
     */
    public static Path getEffectivePath(Path fsRoot, final Path absFilePath) {
        // Strip the root's characters, then any leading separator.
        int numCharsToStrip = fsRoot.toString().length();
        // Works only on character counts and assumes absFilePath begins with fsRoot. For root
        // /data and file /data/a/b.txt it cuts 5 characters, leaving /a/b.txt. A file path shorter
        // than the root throws StringIndexOutOfBoundsException.
        String effectivePath = absFilePath.toString().substring(numCharsToStrip);
        // Only one leading forward slash is removed, so /a/b.txt becomes a/b.txt; a path equal to
        // the root yields an empty relative path.
        if (effectivePath.startsWith("/")) {
            effectivePath = effectivePath.substring(1);
        }

        return Paths.get(effectivePath);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final FileManifest that = (FileManifest) o;
        // Comparison is order-sensitive in both lists, so shuffle can make a previously equal
        // manifest unequal.
        return Objects.equals(name, that.name) &&
                Objects.equals(fileEntries, that.fileEntries) &&
                Objects.equals(multipartFileEntries, that.multipartFileEntries);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, fileEntries, multipartFileEntries);
    }

    @Override
    public String toString() {
        return "FileManifest{" +
                "name='" + name + '\'' +
                ", fileEntries=" + fileEntries +
                ", multipartFileEntries=" + multipartFileEntries +
                '}';
    }

    /**
     * Randomly reorders both live lists in place; no entries are added or lost, but
     * order-sensitive equals and hashCode results may change.
     */
    public void shuffle() {
        Collections.shuffle(getFileEntries());
        Collections.shuffle(getMultipartFileEntries());
    }
}
