/*
 * Writes CLI output to two streams, standard out and standard error by default. tabulate first
 * turns any result into plain maps, lists and scalars through Jackson, then picks a layout. A list
 * of flat maps goes to table. Anything else goes to render, which recurses through nested maps and
 * lists, indents two more spaces per level, and falls back to table for any nested list of flat
 * maps. text, pad and repeat format single cells. formatNullableDate and SpaceUnit are standalone
 * static formatters.
 */
package com.oracle.pic.rhino.common.cli;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Console output of the CLI: messages, errors, and results as a table or as JSON.
 */
public class Display {

    /**
     * One shared mapper with pretty printing, used both to print JSON and to convert results into
     * trees.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);

    private final PrintStream out;
    private final PrintStream err;

    public Display() {
        this(System.out, System.err);
    }

    /**
     * Package-private, so code in this package can pass other streams, e.g. to capture output.
     */
    Display(PrintStream out, PrintStream err) {
        this.out = out;
        this.err = err;
    }

    public void info(String message) {
        out.println(message);
    }

    public void error(String message) {
        // Every error line starts with "Error: ". CommandProcessor sends exception messages here.
        err.println("Error: " + message);
    }

    /**
     * Prints a result under a title. With json the result is printed as JSON. Otherwise a list of objects
     * becomes a table with one row per item, a list of plain values one value per line, and an object one
     * "name : value" line per property, with nested objects and lists indented below their name.
     */
    public void tabulate(String title, Object result, boolean json) {
        try {
            if (json) {
                out.println(MAPPER.writeValueAsString(result));
                return;
            }
            // Converting to Object gives maps for objects, lists for arrays, and boxed scalars or
            // null for the rest. The layout code therefore only tests for Map and List.
            Object tree = MAPPER.convertValue(result, Object.class);
            StringBuilder sb = new StringBuilder();
            sb.append(title).append('\n');
            if (tree instanceof List && isRows((List<?>) tree)) {
                table(sb, (List<?>) tree, "  ");
            } else {
                render(sb, tree, "  ");
            }
            out.print(sb);
        } catch (Exception e) {
            // Any conversion or write failure becomes an unchecked exception that names the title
            // and keeps the cause.
            throw new RuntimeException("Unable to display " + title + ": " + e.getMessage(), e);
        }
    }

    /**
     * True only for a non-empty list whose items are all maps with scalar values. An empty list
     * gives false, so it is rendered as nothing instead of a header-only table.
     */
    private static boolean isRows(List<?> list) {
        if (list.isEmpty()) {
            return false;
        }
        for (Object o : list) {
            if (!(o instanceof Map)) {
                return false;
            }
            for (Object v : ((Map<?, ?>) o).values()) {
                if (v instanceof Map || v instanceof List) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void table(StringBuilder sb, List<?> rows, String indent) {
        // Columns are the union of keys over all rows, in first-seen order. A row that lacks a key
        // gets an empty cell.
        Set<String> columns = new LinkedHashSet<>();
        for (Object row : rows) {
            for (Object k : ((Map<?, ?>) row).keySet()) {
                columns.add(String.valueOf(k));
            }
        }
        Map<String, Integer> widths = new LinkedHashMap<>();
        for (String c : columns) {
            // A column's width is the longest of its header and every cell, e.g. column "id" with
            // values "7" and "1234" gets width 4.
            int w = c.length();
            for (Object row : rows) {
                w = Math.max(w, text(((Map<?, ?>) row).get(c)).length());
            }
            widths.put(c, w);
        }
        List<String> header = new ArrayList<>();
        List<String> rule = new ArrayList<>();
        for (String c : columns) {
            header.add(pad(c, widths.get(c)));
            rule.add(repeat('-', widths.get(c)));
        }
        // Padding of the last column leaves trailing spaces, which are stripped. The rule line is
        // all dashes, so it needs no stripping.
        sb.append(indent).append(String.join("  ", header).replaceAll("\\s+$", "")).append('\n');
        sb.append(indent).append(String.join("  ", rule)).append('\n');
        for (Object row : rows) {
            List<String> cells = new ArrayList<>();
            for (String c : columns) {
                cells.add(pad(text(((Map<?, ?>) row).get(c)), widths.get(c)));
            }
            sb.append(indent).append(String.join("  ", cells).replaceAll("\\s+$", "")).append('\n');
        }
    }

    private static void render(StringBuilder sb, Object node, String indent) {
        if (node instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) node;
            // Keys are padded to the longest key so the colons line up, e.g. keys "id" and "state"
            // print as "id    : ..." and "state : ...".
            int w = 0;
            for (Object k : map.keySet()) {
                w = Math.max(w, String.valueOf(k).length());
            }
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object v = e.getValue();
                String name = pad(String.valueOf(e.getKey()), w);
                // && binds tighter than ||, so each emptiness test pairs with its own type check.
                // Only non-empty containers open a nested block. Empty ones print as a blank value
                // on the same line.
                if (v instanceof Map && !((Map<?, ?>) v).isEmpty() || v instanceof List && !((List<?>) v).isEmpty()) {
                    sb.append(indent).append(name).append(" :\n");
                    render(sb, v, indent + "  ");
                } else {
                    sb.append(indent).append(name).append(" : ").append(text(v)).append('\n');
                }
            }
        } else if (node instanceof List) {
            List<?> list = (List<?>) node;
            // A nested list of flat maps is shown as a table at the current indent instead of
            // numbered items.
            if (isRows(list)) {
                table(sb, list, indent);
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                Object v = list.get(i);
                if (v instanceof Map || v instanceof List) {
                    // Container items are numbered from 1 and rendered one level deeper under
                    // their number. Scalars print bare.
                    sb.append(indent).append('[').append(i + 1).append("]\n");
                    render(sb, v, indent + "  ");
                } else {
                    sb.append(indent).append(text(v)).append('\n');
                }
            }
        } else {
            sb.append(indent).append(text(node)).append('\n');
        }
    }

    private static String text(Object v) {
        // Null and empty containers become blank cells. Everything else uses String.valueOf, so a
        // non-empty container would print in its toString form, which isRows keeps out of tables.
        if (v == null) {
            return "";
        }
        if (v instanceof Map && ((Map<?, ?>) v).isEmpty() || v instanceof List && ((List<?>) v).isEmpty()) {
            return "";
        }
        return String.valueOf(v);
    }

    private static String pad(String s, int width) {
        StringBuilder sb = new StringBuilder(s);
        // Never truncates. A string longer than width comes back unchanged, which is why table
        // widths take the maximum first.
        while (sb.length() < width) {
            sb.append(' ');
        }
        return sb.toString();
    }

    private static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * The date as "yyyy/MM/dd HH:mm:ss z" in the local zone, or "-" when there is none.
     */
    public static String formatNullableDate(Date date) {
        if (date == null) {
            return "-";
        }
        // A new formatter is made per call, so no SimpleDateFormat, which is not thread-safe, is
        // shared. The zone is the JVM default, and the fixed en-US locale keeps the zone names in
        // English.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z", new Locale("en", "US")).format(date);
    }

    /**
     * Binary units of storage space (1 KB = 1024 B).
     */
    public enum SpaceUnit {
        B, KB, MB, GB, TB, PB;

        public long bytes() {
            // Each step multiplies by 1024: B is 1, KB is 1024, MB is 1048576, and PB is 2^50,
            // which fits in a long.
            return 1L << (10 * ordinal());
        }

        /**
         * The byte count in the largest unit that keeps the value at 1 or more, with two decimals, e.g.
         * 1536 gives "1.50 KB" and 512 gives "512.00 B".
         */
        public static String toBestFit(long bytes) {
            SpaceUnit unit = B;
            // values() run from small to large, so the last unit the count reaches wins. abs lets
            // negative counts choose too, e.g. -2048 gives "-2.00 KB". Zero stays in B.
            for (SpaceUnit u : values()) {
                if (Math.abs(bytes) >= u.bytes()) {
                    unit = u;
                }
            }
            // Locale.ROOT keeps the decimal separator a dot whatever the default locale.
            return String.format(Locale.ROOT, "%.2f %s", (double) bytes / unit.bytes(), unit.name());
        }
    }
}
