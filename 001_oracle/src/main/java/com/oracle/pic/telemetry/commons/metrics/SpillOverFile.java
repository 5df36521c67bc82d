/*
 * Spills metric key-value records to a local file and reads them back lazily. Writing goes through
 * open, repeated add calls that encode each record with KeyValueWriter, and close, which flushes
 * the buffered bytes. Reading goes through toIterator, which wraps the file in a KeyValueReader
 * that decodes fields in the same order the writer emitted them. Each record is the observation
 * (little-endian timestamp, value bits and count) followed by the metric name and two string maps.
 * Strings end with a 0 byte, 0xFF marks empty and 0xFF 0xFF marks null, and each map ends with a
 * lone 0 byte. Once the iterator reports no more data it closes the stream and tries to delete the
 * file.
 */
package com.oracle.pic.telemetry.commons.metrics;

import com.oracle.pic.telemetry.commons.metrics.model.MetricName;
import com.oracle.pic.telemetry.commons.metrics.model.Observation;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
final class SpillOverFile implements AutoCloseable {

    /**
     * Parent directory under the JVM temp dir; nothing here creates it, and tryCreateFile returns
     * null while it is absent.
     */
    static final File DEFAULT_DIR = new File(System.getProperty("java.io.tmpdir"), "metrics/");

    private final OutputStream outputStream;

    private SpillOverFile(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    static SpillOverFile open(File tmpFile) throws IOException {
        // Bytes from add may sit in the 4096-byte buffer until it fills or close flushes it, so
        // the file should only be read after close.
        OutputStream outputStream = new BufferedOutputStream(Files.newOutputStream(tmpFile.toPath()), 4096);
        return new SpillOverFile(outputStream);
    }

    /**
     * Returns a file only when the directory exists and createNewFile really made a new one; a
     * name already taken or an IOException both give null, so each timestamp must be unique within
     * the directory.
     */
    static File tryCreateFile(File parentPath, String timestamp) {
        if (!parentPath.exists()) {
            log.debug("Directory does not exist: {}", parentPath.getAbsolutePath());
            return null;
        }
        File file = new File(parentPath, timestamp);
        try {
            if (file.createNewFile()) {
                return file;
            }
        } catch (IOException ioe) {
            log.error("Cannot create temp spillover file {}", file.getAbsolutePath());
        }
        return null;
    }

    static Iterator<Metrics.KeyValue> toIterator(File tmpFile) throws IOException {
        FileInputStream inputStream = new FileInputStream(tmpFile);
        // The reader's constructor already reads the first block, so an IOException from an
        // unreadable file surfaces here rather than during iteration.
        KeyValueReader kvReader = new KeyValueReader(inputStream);
        return new Iterator<Metrics.KeyValue>() {

            boolean isClosed = false;

            @Override
            public boolean hasNext() {
                // A failed read sets isClosed, which ends iteration. Every false result closes the
                // input stream and removes the file, so a spill file can be consumed only once.
                boolean hasNext = !isClosed && kvReader.hasNext();
                if (!hasNext) {
                    try {
                        inputStream.close();
                        if (tmpFile.exists() && tmpFile.delete()) {
                            log.info("Deleted temp spillover file {}", tmpFile.getAbsolutePath());
                        }
                    } catch (IOException ioException) {
                        log.error("Cannot close reading buffer for: {}", tmpFile);
                    }
                }
                return hasNext;
            }

            @Override
            public Metrics.KeyValue next() {
                // On a decode error this returns null instead of throwing, so callers must
                // tolerate a null element; the flag then makes the next hasNext end iteration and
                // delete the file.
                Metrics.KeyValue kv = null;
                try {
                    kv = kvReader.readKeyValue();
                } catch (IOException ioException) {
                    log.error("Error deserialize KeyValue: {}", tmpFile, ioException);
                    isClosed = true;
                }
                return kv;
            }
        };
    }

    void add(Metrics.KeyValue kv) throws IOException {
        KeyValueWriter.write(outputStream, kv);
    }

    @Override
    public void close() throws IOException {
        outputStream.flush();
        outputStream.close();
    }

    static final class KeyValueWriter {

        static void write(OutputStream os, Metrics.KeyValue kv) throws IOException {
            // The observation goes first and the metric name second; readKeyValue depends on this
            // exact order.
            write(os, kv.observation);
            write(os, kv.metricName);
        }

        private static void write(OutputStream os, MetricName metricName) throws IOException {
            write(os, metricName.getName());
            write(os, metricName.getDimensions());
            // The map writer emits no terminator, so this 0 byte marks the end of the dimensions;
            // the one after metadata does the same.
            os.write(0);
            write(os, metricName.getMetadata());
            os.write(0);
        }

        private static void write(OutputStream os, Observation obs) throws IOException {
            write(os, obs.getTimestamp());
            write(os, obs.getValue());
            write(os, obs.getCount());
        }

        static void write(OutputStream os, Map<String, String> map) throws IOException {
            // Entries are written back to back with no count, in the map's own iteration order.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                write(os, entry.getKey());
                write(os, entry.getValue());
            }
        }

        static void write(OutputStream os, int val) throws IOException {
            // Little-endian: 258 (0x00000102) is written as 02 01 00 00, which readInt
            // reassembles.
            os.write((byte) (val & 0xFF));
            os.write((byte) ((val >> 8) & 0xFF));
            os.write((byte) ((val >> 16) & 0xFF));
            os.write((byte) ((val >> 24) & 0xFF));
        }

        static void write(OutputStream os, long val) throws IOException {
            os.write((byte) (val & 0xFF));
            os.write((byte) ((val >> 8) & 0xFF));
            os.write((byte) ((val >> 16) & 0xFF));
            os.write((byte) ((val >> 24) & 0xFF));
            os.write((byte) ((val >> 32) & 0xFF));
            os.write((byte) ((val >> 40) & 0xFF));
            os.write((byte) ((val >> 48) & 0xFF));
            os.write((byte) ((val >> 56) & 0xFF));
        }

        static void write(OutputStream os, double val) throws IOException {
            // Raw bits keep every double, NaN payloads included, exact through longBitsToDouble on
            // read.
            long longValue = Double.doubleToRawLongBits(val);
            write(os, longValue);
        }

        static void write(OutputStream os, String str) throws IOException {
            if (str == null) {
                // 0xFF 0xFF stands for null
                os.write(-1);
                os.write(-1);
            } else if (str.isEmpty()) {
                // empty string is represented as 0xFF and no more
                // 0xFF is an invalid char an can be used
                //  to mark empty string
                os.write(-1);
            } else {
                // UTF-8 output never contains a 0xFF byte, so the 0xFF markers cannot clash with
                // text; the 0 that follows ends the string.
                os.write(str.getBytes(StandardCharsets.UTF_8));
                os.write(0);
            }
        }
    }

    /**
     * KeyValueReader iterator that reads KeyValue from inputStream
     * KeyValueReader uses a 1024 byte buffer by default.
     */
    static final class KeyValueReader {

        private final InputStream inputStream;

        /**
         * Bytes from pos up to limit (exclusive) are loaded but not yet decoded.
         */
        final byte[] buffer;

        int pos;

        int limit;

        KeyValueReader(InputStream inputStream, int bufferSize) throws IOException {
            this.inputStream = inputStream;
            buffer = new byte[bufferSize];
            // Pre-filling lets hasNext answer at once; an empty file leaves limit at 0.
            fill(0);
        }

        KeyValueReader(InputStream inputStream) throws IOException {
            this(inputStream, 1024);
        }

        /**
         * Limit only drops to 0 inside ensureCapacity, when the stream has ended with at most one
         * byte left, or when the first fill finds an empty stream.
         */
        boolean hasNext() {
            return limit > 0;
        }

        Metrics.KeyValue readKeyValue() throws IOException {
            Observation obs = readObs();
            MetricName metricName = readMetricName();
            return new Metrics.KeyValue(metricName, obs);
        }

        private MetricName readMetricName() throws IOException {
            String name = readString();
            Map<String, String> dimensions = readStringToMap();
            Map<String, String> metadata = readStringToMap();
            return MetricName.of(name, dimensions, metadata);
        }

        private Observation readObs() throws IOException {
            long timestamp = readLong();
            double value = readDouble();
            int count = readInt();
            return new Observation(timestamp, value, count);
        }

        Map<String, String> readStringToMap() throws IOException {
            Map<String, String> map = new HashMap<>();
            while (true) {
                // Peeking buffer[pos] needs at least one loaded byte. A key cannot start with 0,
                // because an empty key is written as 0xFF, so a 0 here can only be the map's
                // terminator.
                ensureCapacity(2);
                if (buffer[pos] == 0) {
                    // end of string map
                    pos++;
                    return map;
                }
                // key is null is not supported.
                String key = readString();
                // empty string -> 0xFF
                // null         -> 0xFF 0xFF
                ensureCapacity(3);
                String value;
                // Only two 0xFF bytes mean null. For FF 61 00, readString instead returns "" after
                // one byte, and the 61 00 that follows is read as the next key.
                if (buffer[pos] == -1 && buffer[pos + 1] == -1) {
                    // null value e.g. java.util.HashMap.put(k, null)
                    value = null;
                    pos += 2;
                } else {
                    value = readString();
                }
                map.put(key, value);
            }
        }

        String readString() throws IOException {
            // The first 0xFF or 0 ends the string. A 0xFF can only lead an empty string, because
            // valid UTF-8 text never contains that byte.
            for (int idx = pos; idx < limit; idx++) {
                if (buffer[idx] == -1) {
                    // 0xFF represents empty string;
                    pos = idx + 1;
                    return "";
                }
                if (buffer[idx] == 0) {
                    int prevPos = pos;
                    pos = idx + 1;
                    return new String(buffer, prevPos, idx - prevPos, StandardCharsets.UTF_8);
                }
            }
            // With no terminator found and the whole buffer already holding this one string, the
            // string is longer than the buffer. For example, a 1500-byte name with a 1024-byte
            // buffer is assembled chunk by chunk instead.
            if (pos == 0 && limit == buffer.length) {
                return readLongString();
            }
            // Otherwise the partial string is moved to the front, more bytes are read after it,
            // and the scan restarts.
            ensureCapacity(buffer.length);
            return readString();
        }

        private String readLongString() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (true) {
                // No 0xFF check is needed here, since a string this long is never empty.
                for (int idx = pos; idx < limit; idx++) {
                    if (buffer[idx] == 0) {
                        out.write(buffer, pos, idx - pos);
                        pos = idx + 1;
                        return new String(out.toByteArray(), StandardCharsets.UTF_8);
                    }
                }
                out.write(buffer, pos, limit - pos);
                pos = limit;
                // With pos equal to limit, this compacts to nothing and refills. If the stream has
                // ended, limit becomes 0 and the string has no terminator.
                ensureCapacity(1);
                if (!hasNext()) {
                    throw new EOFException("Unterminated string");
                }
            }
        }

        int readInt() throws IOException {
            ensureCapacity(4);
            // The top byte is left unmasked so its sign carries into the result, while the lower
            // bytes are masked to stop sign extension. FF FF FF FF decodes to -1.
            int val = ((buffer[pos + 3]) << 24 |
                    (buffer[pos + 2] & 0xff) << 16 |
                    (buffer[pos + 1] & 0xff) << 8 |
                    (buffer[pos] & 0xff));
            pos += 4;
            return val;
        }

        long readLong() throws IOException {
            ensureCapacity(8);
            // Same scheme as readInt over eight bytes: only the most significant byte keeps its
            // sign.
            long val = (((long) buffer[pos + 7]) << 56 |
                    ((long) buffer[pos + 6] & 0xff) << 48 |
                    ((long) buffer[pos + 5] & 0xff) << 40 |
                    ((long) buffer[pos + 4] & 0xff) << 32 |
                    ((long) buffer[pos + 3] & 0xff) << 24 |
                    ((long) buffer[pos + 2] & 0xff) << 16 |
                    ((long) buffer[pos + 1] & 0xff) << 8 |
                    ((long) buffer[pos] & 0xff));
            pos += 8;
            return val;
        }

        double readDouble() throws IOException {
            return Double.longBitsToDouble(readLong());
        }

        private void ensureCapacity(int len) throws IOException {
            int remainSize = (int) (limit - pos);
            if (remainSize < len) {
                // Moves the undecoded tail to the front so fill can append new bytes right after
                // it.
                System.arraycopy(buffer, pos, buffer, 0, remainSize);
                limit = remainSize;
                // The buffer is cleared only when the stream has ended and at most one byte is
                // left. With two or more leftover bytes, limit stays at remainSize and the caller
                // decodes what is there.
                if (!fill(remainSize) && remainSize <= 1) {
                    // we have reached the end fill was not successful
                    // clear buffer
                    Arrays.fill(buffer, (byte) 0);
                    limit = 0;
                }
                // The tail now starts at index 0 whether or not the refill succeeded.
                pos = 0;
            }
        }

        // read: up to buffer.length - offset bytes if successful
        // or
        // -1 on end of stream.
        private boolean fill(int offset) throws IOException {
            // A single read may return fewer bytes than requested; limit records only what
            // actually arrived after the kept prefix.
            int readInBytes = inputStream.read(buffer, offset, buffer.length - offset);
            if (readInBytes == -1) {
                // we reach end of file, does not need to refill
                return false;
            }
            // readInBytes + offset represents the true buffer capacity
            limit = readInBytes + offset;
            return true;
        }
    }
}
