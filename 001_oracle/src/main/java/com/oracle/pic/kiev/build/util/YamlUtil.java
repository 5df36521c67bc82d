package com.oracle.pic.kiev.build.util;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;
import org.yaml.snakeyaml.Yaml;

/**
 * Utility functions for merging YAML files.
 *
 * Instances are obtained through the provided static factory functions.
 */
public class YamlUtil {

    /**
     * Shared instances hold only a charset, so one instance can serve all callers. DEFAULT fixes
     * the platform charset when the class loads.
     */
    private static final YamlUtil UTF_8 = new YamlUtil(Charset.forName("UTF-8"));

    private static final YamlUtil DEFAULT = new YamlUtil(Charset.defaultCharset());


    private final Charset charset;

    /**
     * Instantiates a new yaml file merge utility with the given character set for reading and writing YAML content.
     *
     * @param charset The character set to use for reading and writing YAML content.
     */
    private YamlUtil(Charset charset) {
        this.charset = charset;
    }

    /**
     * Factory function to obtain an instance of the YamlUtil using the given character set for reading and writing
     * YAML content.
     *
     * @param charset The character set to use for reading and writing YAML content.
     */
    public static YamlUtil using(
            @NonNull Charset charset) {
        // Always a new instance, unlike the shortcuts below, which return the shared ones.
        return new YamlUtil(charset);
    }

    /**
     * Shortcut method to get an instance of the YamlUtil using the default java character set
     * (see {@link Charset#defaultCharset()}) for reading and writing YAML content.
     */
    public static YamlUtil usingDefaultCharset() {
        return DEFAULT;
    }

    /**
     * Shortcut method to get an instance of the YamlUtil configured for the UTF-8 character set.
     */
    public static YamlUtil usingUtf8() {
        return UTF_8;
    }

    /**
     * Merges the two given yaml objects, with the "right" yaml taking precedence over the "left" yaml.
     *
     * When this merge function encounters YAML mappings (such as maps), it combines the entries defined under the
     * left and right mappings; if the same key is defined in both mappings with non-null values, the two values are
     * merged recursively.
     *
     * When this merge function encounters sequences (such as lists), it combines them using a set union operation so
     * that there are no duplicate sequence elements.
     *
     * Any other pair of values resolves to the right value.
     *
     * @param left      The non-dominant yaml object.
     * @param right     The dominant yaml object.
     */
    public Object merge(
            @NonNull Object left,
            @NonNull Object right) {
        // Recursion happens only when both sides are maps. A map against a list or scalar is
        // replaced wholesale by the right value.
        if (Map.class.isAssignableFrom(left.getClass())
            && Map.class.isAssignableFrom(right.getClass())) {
            return mergeMapping((Map)left, (Map)right);
        } else if (List.class.isAssignableFrom(left.getClass())
                   && List.class.isAssignableFrom(right.getClass())) {
            return mergeSequence((List)left, (List)right);
        } else {
            return right;
        }
    }

    /**
     * Merges the yaml from a series of yaml files.
     *
     * The yaml in files listed later takes precedence over the yaml in files listed earlier.  The contents of
     * the merged yaml will be written to the given output file.
     *
     * @param output    The output file where the merged yaml should be written.
     * @param inputs    The series of yaml files whose contents should be merged.
     * @throws IOException if reading the inputs or writing the output fails.
     */
    public void mergeFiles(
            @NonNull File output,
            @NonNull Collection<File> inputs)
            throws IOException {
        // Opening the output truncates it before any input is read, so the output must not also be
        // one of the inputs.
        try (OutputStream os = new FileOutputStream(output)) {
            // Collecting opens every input before merging starts; a missing input fails here.
            try (InputStream is = mergeInputStreams(inputs.stream()
                    .map(this::toInputStream)
                    .collect(Collectors.toList()))) {
                // A null line ending makes the lines end with the system line separator.
                IOUtils.writeLines(IOUtils.readLines(is, charset), null, os, charset);
            }
        }
    }

    /**
     * Merges the yaml content from the two given input streams.
     *
     * The "right" yaml content will take precedence over the "left" yaml content.
     *
     * @param left  The non-dominant yaml input stream.
     * @param right The dominant yaml input stream.
     */
    public InputStream mergeInputStreams(
            @NonNull InputStream left,
            @NonNull InputStream right) {
        Yaml yaml = new Yaml();
        // An empty document loads as null, which merge rejects through its @NonNull check.
        return IOUtils.toInputStream(yaml.dump(merge(yaml.load(left), yaml.load(right))), charset);
    }

    /**
     * Merges the yaml content from a series of given input streams.
     *
     * The yaml in input streams listed later takes precedence over the yaml in input streams listed earlier.
     *
     * @param inputs    The series of input steams whose contents should be merged.
     */
    public InputStream mergeInputStreams(
            @NonNull Collection<InputStream> inputs) {
        // Folds left to right, ((a+b)+c), so later inputs win. An empty collection throws
        // NoSuchElementException, and a single input is returned unparsed.
        return inputs.stream()
                .reduce(this::mergeInputStreams)
                .get();
    }

    /**
     * Merges two mappings into a new mapping of the left mapping's type; values under keys present in both are
     * merged recursively, and null right values leave the left entry untouched.
     */
    @SneakyThrows
    public Map<?, ?> mergeMapping(
            Map<?, ?> left,
            Map<?, ?> right) {
        // Needs a public no-argument constructor on the left map's class; @SneakyThrows rethrows
        // reflection failures unchecked.
        Map<Object, Object> merged = (Map<Object, Object>)left.getClass().newInstance();
        merged.putAll(left);
        for (Map.Entry<?, ?> entry : right.entrySet()) {
            Object key = entry.getKey();
            Object rightValue = entry.getValue();
            // A null here means either a missing key or a null value. A null right value keeps the
            // left entry, so left {a:1, b:{x:1}} with right {a:2, b:{y:2}, c:null} gives {a:2,
            // b:{x:1, y:2}}.
            Object leftValue = left.get(key);
            if (leftValue != null && rightValue != null) {
                merged.put(key, merge(leftValue, rightValue));
            } else if (rightValue != null) {
                merged.put(key, rightValue);
            }
        }
        return merged;
    }

    /**
     * Combines two sequences into a new sequence of the left sequence's type holding their set union.
     */
    @SneakyThrows
    public Object mergeSequence(
            List<?> left,
            List<?> right) {
        List<Object> merged = (List<Object>)left.getClass().newInstance();
        // Left order comes first, then new right elements, with duplicates dropped: [a,b,a] and
        // [b,c] give [a,b,c]. A null element throws.
        merged.addAll(Sets.union(ImmutableSet.copyOf(left), ImmutableSet.copyOf(right)));
        return merged;
    }

    /**
     * Parses the given input stream as yaml.
     *
     * @param yaml  The input stream whose content is to be parsed as yaml.
     * @return      The yaml object parsed from the given input stream.
     */
    public Object parse(InputStream yaml) {
        // A fresh Yaml per call shares no parser state between calls.
        return new Yaml().load(yaml);
    }

    /**
     * Parses the given string as yaml.
     *
     * @param yaml  The string to be parsed as yaml.
     * @return      The yaml object parsed from the input string.
     */
    public Object parse(String yaml) {
        return new Yaml().load(yaml);
    }

    @SneakyThrows
    private InputStream toInputStream(File file) {
        return new FileInputStream(file);
    }
}
