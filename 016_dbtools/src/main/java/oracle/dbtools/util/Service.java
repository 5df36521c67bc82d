/*
 * Helpers for text processing: file and classpath reads decoded as UTF-8, and packing two ints
 * into one long and unpacking them. It also builds indent strings and normalizes or quotes
 * identifiers. lineMap builds an array of line starts, which charPos2LineNo0 and lineNo2CharPos0
 * use to convert between character offsets and line numbers.
 */
package oracle.dbtools.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers of the parser tools: reading files and resources, packing two ints in a long,
 * line/offset maps, identifier case.
 */
public final class Service {

	private Service() {
	}

	public static String readFile(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	/** A classpath resource, relative to the class's package unless it starts with '/'. */
	public static String readFile(Class<?> c, String resource) throws IOException {
		try (InputStream in = c.getResourceAsStream(resource)) {
			if (in == null) {
				throw new IOException("Resource not found: " + resource);
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** x in the high and y in the low 32 bits. */
	public static long lPair(int x, int y) {
		// The mask stops a negative y from sign-extending over x's half. lPair(1, -1) is
		// 0x00000001FFFFFFFF, and lX and lY give back 1 and -1.
		return ((long) x << 32) | (y & 0xffffffffL);
	}

	public static int lX(long pair) {
		return (int) (pair >> 32);
	}

	public static int lY(long pair) {
		return (int) pair;
	}

	/** level copies of indent after prefix. */
	public static String identln(int level, String prefix, String indent) {
		StringBuilder sb = new StringBuilder(prefix);
		for (int i = 0; i < level; i++) {
			sb.append(indent);
		}
		return sb.toString();
	}

	/**
	 * The name as the database stores it: a "quoted" name without its quotes and with its case,
	 * any other name in upper case.
	 */
	public static String handleMixedCase(String name) {
		// The length check keeps a lone quote character from being stripped to nothing. "Emp"
		// gives Emp and emp gives EMP.
		if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
			return name.substring(1, name.length() - 1);
		}
		return name.toUpperCase();
	}

	/** Quotes a name that would change when unquoted: lower or mixed case, or not a plain word. */
	public static String addDoubleQuote(String name) {
		// Names already quoted and plain upper-case words pass unchanged. EMP_1 stays as it is,
		// emp becomes "emp", and 1ABC becomes "1ABC" because it does not start with a letter.
		if (name.startsWith("\"") || name.matches("[A-Z][A-Z0-9_$#]*")) {
			return name;
		}
		return "\"" + name + "\"";
	}

	/** Character offsets where each line starts. */
	public static int[] lineMap(String input) {
		List<Integer> starts = new ArrayList<Integer>();
		starts.add(0);
		for (int i = 0; i < input.length(); i++) {
			if (input.charAt(i) == '\n') {
				starts.add(i + 1);
			}
		}
		return starts.stream().mapToInt(Integer::intValue).toArray();
	}

	/** Zero-based line of a character offset. */
	public static int charPos2LineNo0(int[] lineMap, int pos) {
		int line = 0;
		while (line + 1 < lineMap.length && lineMap[line + 1] <= pos) {
			line++;
		}
		return line;
	}

	/** Character offset where the zero-based line starts. */
	public static int lineNo2CharPos0(int[] lineMap, int line) {
		// A line past the end is clamped to the start of the last line; a negative line indexes
		// out of bounds.
		return lineMap[Math.min(line, lineMap.length - 1)];
	}
}
