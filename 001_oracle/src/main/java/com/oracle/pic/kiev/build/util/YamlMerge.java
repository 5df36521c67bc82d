/*
 * Merges YAML files as UTF-8 from the command line. The -h and -v flags are removed from the
 * arguments, the first remaining argument becomes the output file and the rest are inputs, with
 * later inputs winning on conflicts. Any failure prints the message and the usage text, then exits
 * with status 1.
 */
package com.oracle.pic.kiev.build.util;

import com.google.common.collect.ImmutableList;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Main entry point for the YAML file merge utility.
 */
public class YamlMerge {

    private static final String HELP =
            String.format("%s: [-v][-h] OUTPUT_FILE INPUT_FILE_1 INPUT_FILE_2 [INPUT_FILE_3 ...]",
                    YamlMerge.class.getSimpleName());

    public static void main(String[] args) {
        List<String> arguments = ImmutableList.copyOf(args);
        // Read before the try so the catch block can decide whether to print the stack trace.
        boolean verbose = arguments.contains("-v");
        try {
            if (arguments.contains("-h")) {
                System.out.println(HELP);
                System.exit(0);
            }
            List<File> files = arguments.stream()
                    .filter(a -> !a.equals("-h"))
                    .filter(a -> !a.equals("-v"))
                    .map(File::new)
                    .collect(Collectors.toList());
            // Three entries are one output plus at least two inputs; for example, "out.yml a.yml"
            // fails here.
            if (files.size() < 3) {
                throw new Exception("Too few arguments specified.");
            }
            // Java evaluates arguments left to right, so remove(0) takes the output out of files
            // before the list is passed on as the inputs.
            YamlUtil.usingUtf8().mergeFiles(files.remove(0), files);
        } catch (Exception e) {
            System.err.printf("Failed to merge: %s%n", e.getMessage());
            if (verbose) {
                System.err.printf("Stack trace:%n");
                e.printStackTrace(System.err);
            }
            System.out.println(HELP);
            System.exit(1);
        }
    }
}
